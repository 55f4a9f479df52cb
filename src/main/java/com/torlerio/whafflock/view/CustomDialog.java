/*
 * Wraps an AlertDialog.Builder: the setup methods fill in title, message and buttons, and
 * showDialog creates and shows a new AlertDialog from it. The Dialog base is not shown by these
 * methods; it holds the builder and the optional View click listeners. Those listeners are put on
 * the buttons after show, replacing the builder's handlers for that button.
 */
package com.torlerio.whafflock.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.torlerio.whafflock.R;

@SuppressLint("NewApi")
public class CustomDialog extends Dialog {

    Button btnOk;
    Button btnCancle;
    View.OnClickListener okListener, cancelListener;
    String strTitle, strDescription;
    int selectIndex = 0;
    Context context;
    LayoutInflater inflater;
    AlertDialog.Builder builder;



    public CustomDialog(Context context) {

        super(context);

        builder = new AlertDialog.Builder(context);

        this.context = context;
        inflater = LayoutInflater.from(context);

    }

    /**
     * stringId 0 falls back to the cancel string, and a null listener becomes one that only
     * dismisses.
     */
    private void setNegativeButton(int stringId, OnClickListener l) {
        if(stringId == 0){
            stringId = R.string.cancel;
        }
        if (l != null) {
            builder.setNegativeButton(stringId, l);
        } else {
            builder.setNegativeButton(stringId, new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Call before showDialog. The builder keeps only the last title, message and buttons given, so
     * later setup calls replace earlier ones.
     */
    public void setupDialog(int titleId , int msgId, int posStringId, int negStringId,  OnClickListener pl, OnClickListener nl) {
        strTitle = context.getString(titleId);
        strDescription = context.getString(msgId);

        builder.setMessage(msgId);
        builder.setTitle(strTitle);
        setPositiveButton(posStringId, pl);
        setNegativeButton(negStringId, nl);
    }

    public void setupDialog(int titleId , String msg, int posStringId, int negStringId,   OnClickListener pl, OnClickListener nl) {
        strTitle = context.getString(titleId);
        strDescription = msg;

        builder.setMessage(msg);
        builder.setTitle(strTitle);
        setPositiveButton(posStringId, pl);
        setNegativeButton(negStringId, nl);
    }

    /**
     * Sets only the positive button; a negative button from an earlier setup on this instance
     * stays in the builder.
     */
    public void setupinfoDialog(int titleId, int msgId,  int posStringId, OnClickListener pl) {
        strTitle = context.getString(titleId);
        strDescription = context.getString(msgId);

        builder.setMessage(msgId);
        builder.setTitle(strTitle);
        setPositiveButton(posStringId, pl);
    }

    /**
     * Each call builds a fresh AlertDialog. The buttons are fetched after show because they exist
     * only once the dialog's views are created; a View listener set on one replaces its built-in
     * handler, so that click no longer dismisses the dialog by itself.
     */
    public void showDialog() {


        AlertDialog dialog = builder.create();

        dialog.show();

        btnOk = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btnCancle = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (btnOk != null && okListener != null) {
            btnOk.setOnClickListener(okListener);
        }
        if (btnCancle != null && cancelListener != null) {
            btnCancle.setOnClickListener(cancelListener);
        }

    }

    private void setPositiveButton(int stringId, OnClickListener l) {
        if(stringId == 0){
            stringId = R.string.ok;
        }
        if (l != null) {
            builder.setPositiveButton(stringId, l);
        } else {
            builder.setPositiveButton(stringId, new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Kept for later showDialog calls and, if a dialog was already shown, applied to its current
     * positive button at once.
     */
    public void setPositiveButton( View.OnClickListener listener) {
        okListener = listener;
        if (btnOk != null) {
            btnOk.setOnClickListener(listener);
        }
    }

    public void setNegativeButton( View.OnClickListener listener) {
        cancelListener = listener;
        if (btnCancle != null) {
            btnCancle.setOnClickListener(listener);
        }
    }

}
