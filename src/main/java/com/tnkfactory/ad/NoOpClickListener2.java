/*
 * Click listener that does nothing; attaching it makes a view clickable, so it takes taps without
 * acting on them.
 */
package com.tnkfactory.ad;

import android.view.View;

final class NoOpClickListener2
  implements View.OnClickListener
{
	NoOpClickListener2() { }

	public void onClick(View view) { }
}
