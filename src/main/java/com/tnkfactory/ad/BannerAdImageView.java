/*
 * Shows one banner ad image filling its RelativeLayout parent and opens the ad on click. A click
 * is dropped if it comes within the item's click delay after attach, or while clickLocked is set.
 * The lock is set before gotoMarket and cleared only when CompleteHandlerListener posts to
 * resetHandler, whose ClickResetCallback resets it. Detaching the view recycles its bitmap.
 */
package com.tnkfactory.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

class BannerAdImageView extends ImageView implements View.OnClickListener {
	private BannerAdItem item = null;
	private BannerAdListener listener = null;
	private long lastAttachTime = 0;
	boolean clickLocked = false;
	Handler resetHandler = new Handler(new ClickResetCallback(this));
	private AdLayout.OnCompleteListener completeListener;
	
	public BannerAdImageView(Context context, BannerAdItem item, BannerAdListener listener) {
		super(context);
		this.item = item;
		this.listener = listener;
		this.completeListener = new CompleteHandlerListener(this);
		initView();
	}
	
	private void recycleImage() {
		clearAnimation();
		if (getDrawable() != null) {
			// The drawable is cast to BitmapDrawable, its bitmap is recycled unless already
			// recycled, and its callback is cleared.
			BitmapDrawable bd = (BitmapDrawable)getDrawable(); 
			Bitmap bm = bd.getBitmap();
			if (bm != null && !bm.isRecycled())
				bm.recycle();
			bd.setCallback(null);
		}
    }
	
	private void initView() {
		setId(R.id.container);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		this.setLayoutParams(params);

		this.setOnClickListener(this);
		this.clickLocked = false;
	}
	
	
	public BannerAdItem getItem() {
		return item;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		this.lastAttachTime = System.currentTimeMillis();
	}

	@Override
	public void onClick(View v) {
		if (item != null) {
			//최소 dly 시간을 둔다. 
			if (System.currentTimeMillis() - lastAttachTime < item.getClickDelay())
				return;
			
			//클릭 후처리시 중복으로 들어오는 것을 막기 위한 것이다. 
			if (this.clickLocked) {
				return;
			}
			this.clickLocked = true;
			try {
				// The grandparent is passed as the container. If that lookup or cast throws, the
				// ad is opened again with no container.
				item.gotoMarket(this.getContext(), (ViewGroup) this.getParent().getParent(), this.completeListener);
			} catch (Exception e) {
				item.gotoMarket(this.getContext(), null, this.completeListener);
			}
		}
		
		// With no item, the outer listener still gets every click; with an item, clicks dropped by
		// the delay or lock return before reaching it.
		if (listener != null)
			listener.onClick();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
        this.recycleImage(); // animation 을 제거하고 이미지도 해제한다.
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
	}
	
}
