/*
 * When run, inflates an AdListView on the activity and shows it with the captured title and
 * listener.
 */
package com.tnkfactory.ad;

import android.app.Activity;

final class AdListShowTask implements Runnable {

    final Activity activity;

    final TnkLayout layout;
    final String title;
    final TnkAdListener listener;

    AdListShowTask(Activity activity, TnkLayout layout, String title, TnkAdListener listener) {
        this.activity = activity;
        this.layout = layout;
        this.title = title;
        this.listener = listener;
    }

    @Override
    public void run() {
        final boolean isDefaultLayout = AdSettings.getInstance(activity).isDefaultLayout();
        TnkLayout l = layout;
        // A layout passed by the caller is always used; the default layout is looked up only when
        // none was passed and isDefaultLayout is true, otherwise l stays null.
        if (l == null && isDefaultLayout) {
            l = ViewUtils.getDefaultLayout(activity);
        }
        final AdListView listView;
        if (l != null) {
            listView = AdListView.inflate(activity, l);
        } else {
            listView = AdListView.inflate(activity, true);
        }
        // A null title skips setTitle, so the inflated view keeps its own title.
        if (title != null) {
            listView.setTitle(title);
        }
        listView.setListener(listener);
        listView.show(activity);
    }
    
}
