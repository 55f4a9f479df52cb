/*
 * OK handler for a JavaScript alert dialog: confirming the JsResult lets the page script continue
 * after alert().
 */
package com.tnkfactory.ad;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsAlertOkListener
    implements DialogInterface.OnClickListener
{
	final JsDialogChromeClient        chromeClient;
	final JsResult                    result;

	JsAlertOkListener(JsDialogChromeClient jsdialogchromeclient, JsResult jsresult)
	{
	    chromeClient = jsdialogchromeclient;
		result = jsresult;
	}

	public void onClick(DialogInterface dialoginterface, int i)
	{
		// The JsResult must be confirmed or cancelled, or the page stays blocked on the alert.
		result.confirm();
	}
}
