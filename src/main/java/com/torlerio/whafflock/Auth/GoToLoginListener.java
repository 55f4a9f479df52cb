/*
 * Dialog button handler that returns to MainActivity with a "relogin" extra.
 * FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing MainActivity in the task.
 */
package com.torlerio.whafflock.Auth;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.torlerio.whafflock.Activity.MainActivity;

public class GoToLoginListener implements DialogInterface.OnClickListener {

    private Context mContext;

    public GoToLoginListener(Context context) {
        mContext = context;
    }

    /**
     * Both the dialog and the pressed button are ignored, so every button that uses this listener
     * does the same thing.
     */
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.putExtra("relogin", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(intent);
    }

}
