/*
 * Forwards key events from the overlay's web view to AdOverlayView.onKeyDown, so Back navigates
 * the page history or closes the overlay.
 */
package com.tnkfactory.ad;

import android.view.KeyEvent;
import android.view.View;

class AdWebKeyListener
  implements View.OnKeyListener
{
	final AdOverlayView owner;

	AdWebKeyListener(AdOverlayView adoverlayview)
	{
		owner = adoverlayview;
	}

	public boolean onKey(View view, int i, KeyEvent keyevent)
	{
		return owner.onKeyDown(i, keyevent);
	}
}
