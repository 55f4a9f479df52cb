package com.torlerio.whafflock.Activity;

import com.torlerio.whafflock.Auth.LoginInfo;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.util.CommonUtil;

/**
 * The Kazoolink offer wall: the page at R.string.kazoolink_url with the user's id appended.
 */
public class KazoolinkActivity extends LinkWebViewActivity {

    @Override
    protected String getUrl() {
        return getString(R.string.kazoolink_url) + CommonUtil.urlencode(LoginInfo.getIdForCallBack(this));
    }
}
