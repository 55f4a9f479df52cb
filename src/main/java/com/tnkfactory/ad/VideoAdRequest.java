/*
 * Request entry for one video zone; when run, it removes itself from the manager's active set and
 * reports -3 to its listener, if one is set.
 */
package com.tnkfactory.ad;

public class VideoAdRequest extends AdRequestItem {

    final VideoAdManager manager;

    public VideoAdItem adItem = null;

    public VideoAdRequest(VideoAdManager manager, String key) {
        super(key);
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.requestManager.removeActive(this);
        if (listener != null) {
            listener.onFailure(-3);
        }
    }
    
}
