/*
 * Full-screen translucent frame added directly to the WindowManager. show attaches the overlay as
 * an application window and places the given view inside it, and dismiss detaches it, so dismiss
 * must follow a show.
 */
package com.tnkfactory.ad;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

class WindowOverlay extends FrameLayout {

	final AdBaseView host;
	
	public WindowOverlay(AdBaseView host, Context context) {
		super(context);
		this.host = host;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * Field initializers run before the constructor body, so this null does not undo the
	 * constructor's assignment.
	 */
	private WindowManager windowManager = null;

	public void dismiss() {
		windowManager.removeView(this);
	}

	public void show(View view) {
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		lp.format = PixelFormat.TRANSLUCENT;
		lp.flags = WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
				| WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		lp.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		
		if (Build.VERSION.SDK_INT >= 11) {
			// Low-profile mode dims the system bars while the overlay is up.
			lp.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
		}
		
		windowManager.addView(this, lp);
		this.addView(view);
	}
	
}
