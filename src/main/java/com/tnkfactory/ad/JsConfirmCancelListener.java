/*
 * Cancel handler for a JavaScript confirm dialog: cancelling the JsResult makes the page's
 * confirm() call return false.
 */
package com.tnkfactory.ad;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsConfirmCancelListener
    implements DialogInterface.OnClickListener
{
	final JsDialogChromeClient    chromeClient;
	final JsResult                result;

	JsConfirmCancelListener(JsDialogChromeClient jsdialogchromeclient, JsResult jsresult)
	{
        chromeClient = jsdialogchromeclient;
		result = jsresult;
	}

	public void onClick(DialogInterface dialogInterface, int i)
	{
		// Cancelling ends the confirm dialog, so the page script continues with the result false.
		result.cancel();
	}
}
