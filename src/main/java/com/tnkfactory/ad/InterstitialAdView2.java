/*
 * Base class for image interstitial views. It holds the ad item and its bitmap and ignores clicks
 * that come too early or repeat. A click leads either to image loading with tracking (openType 1)
 * or to the market through adItem.gotoMarket. The bitmap is shown in the ImageView with id 2, and
 * recycle clears and frees it. setAdItem must be called before any click or getLogicName.
 */
package com.tnkfactory.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

@SuppressWarnings({"AbstractClassNeverImplemented"})
public abstract class InterstitialAdView2 extends AdBaseView
        implements View.OnClickListener {

    protected Bitmap adImage = null;

    protected ImageAdItem adItem = null;


    InterstitialAdView2(Context context) {
        super(context);
    }


    @Override
    protected void recycle() {
        // The view is cleared before the bitmap is recycled so it is not left drawing a recycled
        // bitmap.
        ImageView imageView = (ImageView) findView(2);
        if (imageView != null) {
            imageView.setImageBitmap(null);
        }
        if (adImage != null) {
            adImage.recycle();
            adImage = null;
        }
    }


    public void startAdLoad() {
        // With no item, or an adId of 0, nothing is started.
        if (adItem == null) return;
        if (adItem.adId == 0) {
            return;
        }

        new AdStartTask(this).start();
    }


    protected void openAd() {
        if (adItem.openType == 1) {
            startImageLoad();
        } else {
            openMarket();
        }
    }


    public String getLogicName() {
        return adItem.logicName;
    }


    private void openMarket() {
        adItem.gotoMarket(context, this, new OpenMarketCallback(this));
    }


    final void tryOpenMarket() {
        prepareAd();
        // If the item reports an error message after prepareAd, the message is shown and the
        // market is not opened.
        String dialogText = adItem.getErrorMessage();
        if (dialogText != null) {
            ViewUtils.showMessage(context, dialogText);
            return;
        }

        adItem.gotoMarket(context, this, new TryMarketCallback(this));
    }

    
    @Override
    public void onClick(View v) {
        // A click less than clickDelay ms after clickTime is dropped, and once clickState is 1
        // later clicks do nothing, so openAd runs once per click state.
        long duration = System.currentTimeMillis() - clickTime;
        if (duration < adItem.clickDelay) {
            return;
        }
        if (clickState == 1) {
            return;
        }
        clickState = 1;

        openAd();
    }


    private void startImageLoad() {

        // tracking start...
        startTracking(context);

        ImageLoadCallback callback = new ImageLoadCallback(this);
        new ImageLoadTask(this, callback).start();
    }


    public void setAdImage(Bitmap image) {
        ImageView imageView = (ImageView) findView(2);
        if (imageView != null) {
            imageView.setImageBitmap(image);
        }
        this.adImage = image;
    }


    public void setAdItem(InterstitialAdItem adItem) {
        this.adItem = adItem;
    }
    
}
