/*
 * Closes the overlay when its close button is clicked.
 */
package com.tnkfactory.ad;

import android.view.View;

class CloseClickListener2
  implements View.OnClickListener
{
	final AdOverlayView owner;

	CloseClickListener2(AdOverlayView adoverlayview)
	{
		owner = adoverlayview;
	}

	public void onClick(View view)
	{
		owner.close();
	}
}
