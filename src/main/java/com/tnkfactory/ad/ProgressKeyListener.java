/*
 * Forwards key events from the overlay's progress bar to AdOverlayView.onKeyDown, so Back still
 * works while the spinner has focus.
 */
package com.tnkfactory.ad;

import android.view.KeyEvent;
import android.view.View;

class ProgressKeyListener
  implements View.OnKeyListener
{
	final AdOverlayView owner;

	ProgressKeyListener(AdOverlayView adoverlayview)
	{
		owner = adoverlayview;
	}

	public boolean onKey(View view, int i, KeyEvent keyevent)
	{
		return owner.onKeyDown(i, keyevent);
	}
}
