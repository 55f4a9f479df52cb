/*
 * Callback interface that gets back a list of feed entries with a result message, or the details
 * of one post with its liked and shared flags.
 */
package com.torlerio.whafflock.Interface;

import android.content.ContentValues;

import java.util.List;

public interface IFacebookList {
    public void returnOfResult(List<ContentValues> facebookFeeds, String resultMsg);

    public void returnOfResultPost(String post_msg, String post_id, boolean liked, boolean shared);

}
