/*
 * View click listener with an empty onClick, so clicks on a view carrying it do nothing.
 */
package com.tnkfactory.ad;

import android.view.View;

final class NoOpClickListener implements View.OnClickListener {
	public NoOpClickListener() {
	}

	public void onClick(View paramView) {
	}
}
