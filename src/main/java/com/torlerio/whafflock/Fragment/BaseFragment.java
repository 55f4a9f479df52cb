/*
 * Base fragment that runs a caller's callback once the fragment is added: setOnAddedListener fires
 * it at once if the fragment is already added, and otherwise stores it for onCreateView to fire.
 */
package com.torlerio.whafflock.Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BaseFragment extends Fragment {

    OnAddedListener mOnAddedListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // fragment added ok
        if (mOnAddedListener != null) {
            mOnAddedListener.onComplete();
        }

        // Returns no view; subclasses inflate their own and call super only to trigger the
        // callback.
        return null;
    }

    public void setOnAddedListener(OnAddedListener onAddedListener) {

        if (isAdded()) {
            onAddedListener.onComplete();
        } else {
            mOnAddedListener = onAddedListener;
        }
    }

    public interface OnAddedListener {
        void onComplete();
    }
}
