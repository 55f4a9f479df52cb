package com.igaworks.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Releases a view tree that is no longer shown, so its drawables and children can be collected.
 */
public class RecycleUtils {

	/**
	 * Unbinds the background and image drawables of root and every view under it, then removes
	 * the children (an AdapterView's come from its adapter and stay). Bitmaps are not recycled:
	 * the SDK's image caches may still show them elsewhere.
	 */
	public static void recursiveRecycle(View root) {
		if (root == null)
			return;
		if (root.getBackground() != null) {
			root.getBackground().setCallback(null);
			root.setBackgroundDrawable(null);
		}
		if (root instanceof ImageView) {
			((ImageView) root).setImageDrawable(null);
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++)
				recursiveRecycle(group.getChildAt(i));
			if (!(root instanceof AdapterView))
				group.removeAllViews();
		}
	}
}
