/*
 * Builds Android widgets and layouts in code and finds existing views by id. Each newX method
 * creates one view on the given context and then passes it through applyParams, so every created
 * view handles its layout params and id the same way. The findView helpers return null when the
 * root is null instead of throwing.
 */
package com.tnkfactory.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdViewFactory {
	/**
	 * Returns null for a null activity. Otherwise it returns whatever findViewById gives, which is
	 * also null when no view has that id.
	 */
	public static View findView(Activity activity, int viewId) {
		if (activity != null) {
			return activity.findViewById(viewId);
		}
		return null;
	}

	public static View findView(View view, int viewId) {
		if (view != null) {
			return view.findViewById(viewId);
		}
		return null;
	}

	public static ImageView newImageView(Context activity, ViewGroup.LayoutParams param, int id) {
		ImageView image = new ImageView(activity);
		AdViewFactory.applyParams(image, param, id);
		return image;
	}

	/**
	 * Every factory method calls this. A null param keeps the view's current layout params. An id
	 * of zero or below leaves the id unset, so callers pass 0 to skip it: id 5 sets 5, while 0 or
	 * -1 sets nothing. A null view is ignored.
	 */
	public static void applyParams(View view, ViewGroup.LayoutParams param, int id) {
		if (view == null)
			return;
		if (param != null)
			view.setLayoutParams(param);
		if (id > 0)
			view.setId(id);
	}

	public static TextView newTextView(Context activity, ViewGroup.LayoutParams param, int id) {

		TextView view = new TextView(activity);
		AdViewFactory.applyParams(view, param, id);

		return view;
	}

	public static Button newButton(Context activity, ViewGroup.LayoutParams param, int id) {

		Button view = new Button(activity);
		AdViewFactory.applyParams(view, param, id);

		return view;
	}

	public static ImageButton newImageButton(Context activity, ViewGroup.LayoutParams param, int id) {

		ImageButton view = new ImageButton(activity);
		AdViewFactory.applyParams(view, param, id);

		return view;
	}

	public static ListView newListView(Context activity, ViewGroup.LayoutParams param, int id) {

		ListView view = new ListView(activity);
		AdViewFactory.applyParams(view, param, id);

		return view;
	}

	public static GridView newGridView(Context activity, ViewGroup.LayoutParams param, int id) {

		GridView view = new GridView(activity);
		AdViewFactory.applyParams(view, param, id);

		return view;
	}

	public static ProgressBar newProgressBar(Context activity, ViewGroup.LayoutParams param, int id) {

		// Uses the platform inverse progress style attribute with a null attribute set, in place
		// of the default spinner style.
		ProgressBar view = new ProgressBar(activity, null,
				android.R.attr.progressBarStyleInverse);
		AdViewFactory.applyParams(view, param, id);

		return view;
	}

	public static WebView newWebView(Context activity, ViewGroup.LayoutParams param, int id) {

		WebView view = new WebView(activity);
		AdViewFactory.applyParams(view, param, id);

		return view;
	}

	/**
	 * VideoPlayerView registers itself as its surface callback in its constructor, so its player
	 * is created only once the surface exists.
	 */
	public static VideoPlayerView newVideoPlayer(Context activity, ViewGroup.LayoutParams param, int id) {

		VideoPlayerView view = new VideoPlayerView(activity);
		AdViewFactory.applyParams(view, param, id);

		return view;
	}

	// Layout

	public static RelativeLayout newRelativeLayout(Context activity,
			ViewGroup.LayoutParams param, int id) {
		RelativeLayout layout = new RelativeLayout(activity);
		AdViewFactory.applyParams(layout, param, id);
		return layout;
	}

	public static LinearLayout newLinearLayout(Context activity, ViewGroup.LayoutParams params,
			int id) {
		LinearLayout subLayout = new LinearLayout(activity);
		AdViewFactory.applyParams(subLayout, params, id);
		return subLayout;
	}

	/**
	 * Creates a view with no content, useful as a spacer or divider once params and id are
	 * applied.
	 */
	public static View newView(Context activity, ViewGroup.LayoutParams param, int id) {
		View view = new View(activity);
		AdViewFactory.applyParams(view, param, id);
		return view;
	}

}
