package com.torlerio.whafflock.Fragment;

import android.support.v4.app.Fragment;

/**
 * Empty fragment that adds nothing to Fragment.
 */
public class LockMobFoxFragment extends Fragment {
}
