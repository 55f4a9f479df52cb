/*
 * A dialog click listener with an empty body, for buttons that need a listener but no action.
 */
package com.tnkfactory.ad;

import android.content.DialogInterface;

final class NoOpClickListener3 implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        //do nothing.
    }
}
