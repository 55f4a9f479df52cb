/*
 * Extends the sliding menu so every constructor runs one setup step. On Lollipop and later it lays
 * content out behind the navigation bar, then replaces the private above-view's page listener with
 * one that reports scrolls, opens and closes to a single OnPageListener. That listener field is
 * read at each event, so it may be set at any time after construction; while it is null, events
 * are dropped.
 */
package com.torlerio.whafflock.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.CustomViewAbove;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.lang.reflect.Field;

public class FullSlidingMenu  extends SlidingMenu {

	public FullSlidingMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	
		init();
	}

	public FullSlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	
		init();
	}

	public FullSlidingMenu(Activity act, int slideStyle) {
		super(act, slideStyle);
		
		init();
	}

	public FullSlidingMenu(Context context) {
		super(context);
		
		init();
	}
	
	/**
	 * The open percentage is ignored, so no layer work happens while the menu slides.
	 */
	@Override
	public void manageLayers(float percentOpen) {
		// do nothing
	}
	

	@SuppressLint("NewApi")
	private void init() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			setSystemUiVisibility (View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
		}
		
		// If the field lookup, access or cast fails, the exception is swallowed and no
		// OnPageListener callback will ever fire.
		try {
			// the page listener of the private above-view is reached via reflection
			Field field = this.getClass().getSuperclass().getDeclaredField("mViewAbove");		
			field.setAccessible(true);;
			Object obj = field.get(this);
			CustomViewAbove mViewAbove = (CustomViewAbove) obj;
			
			mViewAbove.setOnPageChangeListener(new CustomViewAbove.OnPageChangeListener() {
				
				public static final int POSITION_OPEN = 0;
				public static final int POSITION_CLOSE = 1;
				public static final int POSITION_SECONDARY_OPEN = 2;

				@Override
				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {
					
					if( mOnPageListener != null ) {
						mOnPageListener.onScrolled(position, positionOffset);
					}
				}
				
				@Override
				public void onPageSelected(int position) {
					// Only position 2 reports an open and only position 1 a close; position 0
					// triggers neither callback.
					if ( position == POSITION_SECONDARY_OPEN)  {					
						if( mOnPageListener != null ) {
							mOnPageListener.onOpen();
						}
					} else if  (position == POSITION_CLOSE ){
						if( mOnPageListener != null ) {
							mOnPageListener.onClose();
						}
					}
				}
			});
		} catch (Exception e) {
		}
		
		
	}
	
	public interface OnPageListener {
		public void onScrolled(int position,float positionOffset);
		public void onClose();
		public void onOpen();
	}
	
	/**
	 * Null until setOnPageListener is called; replacing it redirects later events without
	 * reinstalling the reflection hook.
	 */
	private OnPageListener mOnPageListener;
	
	public void setOnPageListener(OnPageListener pageListener) { 
		mOnPageListener = pageListener;
	}
}
