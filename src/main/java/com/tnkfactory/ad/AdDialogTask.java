/*
 * When run, shows a dialog-style AdWallView on the activity using the values captured at
 * construction. The screen size is read first and passed to AdWallView.create, then the listener,
 * title and button labels are applied before show.
 */
package com.tnkfactory.ad;

import android.app.Activity;

final class AdDialogTask implements Runnable {

    final Activity activity;
    final boolean twoButtons;

    final TnkAdListener listener;
    final String title;
    final String rightButtonText;
    final String leftButtonText;

    AdDialogTask(Activity activity, boolean twoButtons, TnkAdListener listener, String title, String rightButtonText, String leftButtonText) {
        this.activity = activity;
        this.twoButtons = twoButtons;
        this.listener = listener;
        this.title = title;
        this.rightButtonText = rightButtonText;
        this.leftButtonText = leftButtonText;
    }

    @Override
    public void run() {
        // Index 0 is read as width and index 1 as height, and create is given height before width.
        int[] sizes = ViewUtils.getScreenSize(activity);
        int width = sizes[0];
        int height = sizes[1];
        AdWallView dialogView = AdWallView.create(activity, height, width, twoButtons);
        dialogView.setListener(listener);
        dialogView.setTitle(title);
        if (twoButtons) {
            dialogView.setRightButtonText(rightButtonText);
            dialogView.setLeftButtonText(leftButtonText);
        } else {
            dialogView.setRightButtonText(AdConfig.getInstance().defaultButtonText);
        }
        dialogView.setAnimationType(3, 3);
        dialogView.show(activity);
    }
    
}
