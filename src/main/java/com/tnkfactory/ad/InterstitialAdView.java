/*
 * Builds an interstitial ad popup over a translucent black backdrop, then supplies its banner and
 * close-button bitmaps. The constructor calls setupLayout. setupLayout picks one of four styles
 * from flags: 0 is compact, 2048 and up full-bleed, 1200 and up cropped, anything else free-form.
 * It then gets every size from computeLayoutSizes as a twelve-slot int array and creates child
 * views with numeric view ids. Later calls find those children through findView by the same ids.
 * setAdImage and setAdBitmaps fill the images and resize them to each bitmap's aspect ratio, and
 * setTopView and setBottomView add content to the cropped style's frames. recycle empties the
 * views and releases the stored bitmaps.
 */
package com.tnkfactory.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

public abstract class InterstitialAdView extends InterstitialAdView2
{	
	// 전면 팝업 종류.
	private boolean isCompact = false;
	/**
	 * Together with isCompact, at most one of these is set, chosen in setupLayout; with none set
	 * the popup is free-form.
	 */
	private boolean isFullBleed = false;
	private boolean isCropped = false;
	
	/**
	 * Stored only by setAdBitmaps so recycle can release them.
	 */
	private Bitmap adImageBitmap = null;
	private Bitmap closeButtonBitmap = null;

	// 생성자.
	InterstitialAdView(Context context, int width, int height, int flags)
	{		
		super(context);
		// The layout is built once, during construction, and flags is not kept in a field of this
		// class.
		setupLayout(context, width, height, flags);
	}

	// 전면팝업 레이아웃 크기 계산.
	// flags:
	//		전면팝업 스타일.
	//		0(컴팩트), 2048 이상(전체화면), 1200 이상(사각형 팝업창), 그 외(자유형태, 배율 flags / 1000)
	// =====================================================================================================
	// 반환값:
	//		전면팝업 크기 및 버튼 계산값
	//		[0]:이미지 폭, [1]:이미지 높이, [2]:배경 이미지 폭, [3]:배경 이미지 높이,
	//		[4]:팝업창 폭, [5]:팝업창 높이, [6]:닫기버튼 폭, [7]:닫기버튼 높이,
	//		[8]:닫기버튼 마진, [9]:닫기버튼 바깥쪽 여백, [10]:닫기버튼 안쪽 여백, [11]:상하 프레임 높이
	// =====================================================================================================
	private int[] computeLayoutSizes(int width, int height, int flags)
	{
		int[] info = new int[12]; // 초기값 0.
		
		// Cropped and free-form popups get explicit popup sizes in this block; compact and
		// full-bleed skip it and are sized below.
		if (!isCompact && !isFullBleed)
		{
			float img_w;
			float img_h;
			float fcf_w;
			float fcf_h;
			float pop_w;
			float pop_h;
			
			float close_button_size;
			
			int close_margin;
			
			if (isCropped)
			{	// 사각형 팝업창
				if (width <= height)
				{ // 세로형
					float initWidth = width;
					float initHeight = height;
					
					// ratio and wratio cancel out in the image height: viewWidth / ratio * wratio
					// equals viewWidth * width / 640, so width 720 with the default 856 gives 963
					// before rounding.
					float ratio = 1320.0f / initHeight;
					float wratio = initWidth / (640.0f / ratio);
					
					float viewWidth = 856.0f;
					float viewRatio = 0.666f;
					
					// Flags of 1300 and up shrink the view slightly; the low two bits then pick a
					// width/aspect pair, and values 0 and 3 keep the default pair.
					if (flags >= 1300)
					{
						viewWidth = 776.0f;
						viewRatio = 0.668f;
					}
					
					switch (flags & 0x03)
					{
						case 1: 
							viewWidth = 962.0f;
							viewRatio = 0.593f;
							
							if (flags >= 1300)
							{
								viewWidth = 872.0f;
								viewRatio = 0.594f;
							}
							break;
						case 2:
							viewWidth = 1068.0f;
							viewRatio = 0.534f;
							
							if (flags >= 1300)
							{
								viewWidth = 968.0f;
								viewRatio = 0.535f;
							}
							break;
						default:
							break;
					}
					
					// Example, 720×1280 at flags 1200: img_h = 963 × 1.0015 ≈ 964.4 and img_w ≈
					// 642.3, leaving about 157.8 px above and below the image.
					img_h = Math.round(viewWidth / ratio * wratio) * 1.0015f;
					img_w = img_h * viewRatio;
					
					close_button_size = 1.2f * (0.085f * initWidth);
					
					float fullsize = (initHeight - img_h) / 2.0f;
					float halfButton = close_button_size / 2.0f;
					
					if (flags >= 1300)
					{
						// Centers the button in the gap above the image after removing a band of
						// 33 or 16 × wratio; for 720×1280, wratio ≈ 1.160 and the button is 73.44,
						// so (157.8 − 18.6) / 2 − 36.7 ≈ 32; a small gap can make this negative.
						close_margin = (int) ((fullsize - 33.0f * wratio) / 2.0f - halfButton);
					}
					else
					{
						close_margin = (int) ((fullsize - 16.0f * wratio) / 2.0f - halfButton);
					}
					
					// Frame height is the gap minus 3 × wratio, about 154 in the same example;
					// setupLayout adds the frames only when this is positive.
					info[11] = (int) (fullsize - wratio * 3.0f);
					
					fcf_w = initWidth;
					fcf_h = initHeight;
					pop_w = initWidth;
					pop_h = initHeight;
				}
				else
				{ // 가로형
					float initWidth = width;
					float initHeight = height;
					
					float ratio = 1320.0f / initWidth;
					float wratio = initHeight / (640.0f / ratio);
					
					// This likewise reduces to round(975 × height / 640): height 720 gives 1097,
					// and flags 1300+ then trim 9.24% off.
					img_w = Math.round(975.0f / ratio * wratio);
					
					if (flags >= 1300)
					{
						img_w -= 0.0924f * img_w;
					}
					
					img_h = 0.563f * img_w;	// 실제 배너 이미지 비율
					
					close_button_size = 0.046f * initWidth * 1.2f;
					
					// Example, 1280×720 at flags 1200: img_h ≈ 617.6, so (720 − 617.6) / 2 − 3.48
					// ≈ 47.
					info[11] = (int) ((initHeight - img_h) / 2.0f - wratio * 3.0f);
					
					fcf_w = initWidth;
					fcf_h = initHeight;
					pop_w = initWidth;
					pop_h = initHeight;
					close_margin = 0;
				}
			}
			else
			{ // 자유형태
				// The scale applies only to the ad image, not to the popup or background sizes;
				// flags 1000 leaves the image at its base size.
				float scale = flags / 1000.0f;
				
				if (width > height)
				{ // 가로형
					float initWidth = width;
					img_w = 0.641f * initWidth * 1.1f * scale;
					img_h = 0.563f * img_w;
					fcf_w = 0.734f * initWidth * 1.1f;
					fcf_h = 0.631f * fcf_w;
					close_button_size = 0.046f * initWidth * 1.2f;
					pop_w = initWidth * 0.75f * 1.1f;
					pop_h = 0.667f * pop_w;
				}
				else
				{ // 세로형
					pop_w = width * 1.0f;
					pop_h = 1.5f * pop_w;
					
					// 크기 조절용
					float initHeight = height;
					// The portrait popup is 2:3; when 1.5 × width exceeds the screen height, the
					// height is clamped and the width re-derived, so 1080×1500 becomes about
					// 1000×1500.
					if (pop_h > initHeight)
					{
						pop_h = initHeight * 1.0f;
						pop_w = 0.6667f * pop_h;
					}
					
					fcf_w = 0.963f * pop_w;
					fcf_h = 1.394f * fcf_w;
					img_w = 0.782f * pop_w * scale;
					img_h = 1.501f * img_w;
					close_button_size = 0.085f * pop_w * 1.2f;
				}
				
				// With a frame height of 0 and no margin, free-form popups get no top/bottom
				// frames and a flush close button.
				info[11] = 0;
				close_margin = 0;
			}
			
			// The square base size is stretched on each axis by the TnkStyle scales.
			float close_button_width = TnkStyle.AdInterstitial.closeButtonWidthScale * close_button_size;
			float close_button_height = close_button_size * TnkStyle.AdInterstitial.closeButtonHeightScale;
			
			// 이미지 크기.
			info[0] = (int) (img_w + 0.5f);
			info[1] = (int) (img_h + 0.5f);

			// 배경 이미지 크기.
			info[2] = (int) (fcf_w + 0.5f);
			info[3] = (int) (fcf_h + 0.5f);
			
			// 팝업 윈도우 크기.
			info[4] = (int) (pop_w + 0.5f);
			info[5] = (int) (pop_h + 0.5f);
			
			// 닫기버튼 크기와 마진.
			info[6] = (int) (close_button_width + 0.5f);
			info[7] = (int) (close_button_height + 0.5f);
			info[8] = close_margin;

			// 닫기버튼 이미지 여백.
			info[9] = 0;
			// The button image gets no padding toward the edge and padding of 60% of the button
			// width toward the inside; setupLayout adds both paddings to the button's layout size.
			info[10] = (int) (close_button_width * 0.6f);
			return info;
		}
		
		float img_w;
		float img_h;
		float close_button_size;
		
		// Compact and full-bleed images span the width (85% on portrait tablets) at 16:9 in
		// landscape or 2:3 in portrait.
		if (width > height)
		{ // 가로형
			img_w = width;
			img_h = 0.5625f * img_w;
			close_button_size = 0.0516f * img_w;
		}
		else // 세로형
		{
			if (ViewUtils.isTablet(context))
			{
				img_w = width * 0.85f;
			}
			else
			{
				img_w = width;
			}
			img_h = 1.5f * img_w;
			close_button_size = width * 0.0833f;
		}
		
		close_button_size = close_button_size * 1.2f;
		float close_button_width = TnkStyle.AdInterstitial.closeButtonWidthScale * close_button_size;
		float close_button_height = close_button_size * TnkStyle.AdInterstitial.closeButtonHeightScale;
		
		// 이미지 크기.
		info[0] = (int) (img_w + 0.5f);
		info[1] = (int) (img_h + 0.5f);
		
		if (isCompact)
		{
			// -1 is ViewGroup.LayoutParams.MATCH_PARENT; info[3] is half the height left over
			// around the image.
			info[2] = -1;
			info[3] = (int) ((height - img_h) * 0.5f);
		}
		else
		{
			// Bits 4–10 of flags give the background width in 128ths of the width, plus one: flags
			// 3056 (2048 + 63 << 4) yields 64/128, half the width. setAdBitmaps later replaces the
			// equal height with one taken from the bitmap.
			info[2] = (int) ((((flags >> 4) & 0x7f) + 1.0f) * width / 128.0f);
			info[3] = info[2];
		}
		
		// 팝업 윈도우 크기.
		info[4] = width;
		// The popup takes the full width, and -1 makes its height MATCH_PARENT.
		info[5] = -1;
		
		// 닫기버튼 크기와 마진.
		info[6] = (int) (close_button_width + 0.5f);
		info[7] = (int) (close_button_height + 0.5f);
		info[8] = 0;
		
		// 닫기버튼 이미지 여백.
		info[9] = (int) (0.1f * close_button_width);
		// The edge padding is 10% of the button width and the inner padding 50%.
		info[10] = (int) (close_button_width * 0.5f);
		
		info[11] = 0;
		return info;
	}
	
	// 자원 해제와 메모리 반납.
	@Override
	protected void recycle()
	{	
		// Each image view is cleared before its bitmap is recycled, so no view keeps a recycled
		// bitmap, which Android cannot draw; the frames also lose views added by setTopView and
		// setBottomView.
		super.recycle();		
		
		ImageView adImage = (ImageView) findView(4);
		if (adImage != null)
		{
			adImage.setImageBitmap(null);
		}
		if (adImageBitmap != null)
		{
			adImageBitmap.recycle();
			adImageBitmap = null;
		}
		
		ImageButton closeButton = (ImageButton) findView(3);
		if (closeButton != null)
		{
			closeButton.setImageBitmap(null);
		}
		if (closeButtonBitmap != null)
		{
			closeButtonBitmap.recycle();
			closeButtonBitmap = null;
		}
		
		RelativeLayout frameTop = (RelativeLayout) findView(9);
		if (frameTop != null)
		{
			frameTop.removeAllViews();
		}
		
		RelativeLayout frameBottom = (RelativeLayout) findView(10);
		if (frameBottom != null)
		{
			frameBottom.removeAllViews();
		}
	}

	// 전면팝업 레이아웃 구성.
	protected void setupLayout(Context context, int width, int height, int flags)
	{
		// Alpha 160 black dims whatever lies behind the popup.
		setBackgroundColor(Color.argb(160, 0, 0, 0));
		
		// computeLayoutSizes reads these booleans, so they must be set first; because 2048 is
		// tested before 1200, any value of 2048 or more is full-bleed.
		if (flags == 0)
		{
			isCompact = true;
		}
		else if (flags >= 2048)
		{
			isFullBleed = true;
		}
		else if (flags >= 1200)
		{
			isCropped = true;
		}

		// 최상위레이아웃의 직계 자식뷰는 Z-Order 순서로 추가한다.
		int[] fit = this.computeLayoutSizes(width, height, flags);
		
		// In compact and full-bleed H is -1, so the popup fills the parent's height.
		int W = fit[4];
		int H = fit[5];
		int imgWidth = fit[0];
		int imgHeight = fit[1];

		int closeButtonWidth = fit[6];
		int closeButtonHeight = fit[7];
		int closeButtonMargin = fit[8];
		int closePadEdge = fit[9];
		int closePadInner = fit[10];
		
		// 팝업창 뷰 생성.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(W, H);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		// The popup frame is id 1 and the ad image id 2; the ABOVE/BELOW rules and findView calls
		// refer to these numbers.
		RelativeLayout popUpFrame = AdViewFactory.newRelativeLayout(context, params, 1);
		
		// 최상위 컨테이너 View 에 추가,
		// 팝업창을 화면 정중앙에 배치.
		addView(popUpFrame);

		// 팝업 윈도우에 광고 이미지 뷰 추가.
		params = new RelativeLayout.LayoutParams(imgWidth, imgHeight);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		ImageView adImage = AdViewFactory.newImageView(context, params, 2);
		adImage.setScaleType(ScaleType.CENTER_CROP);
		
		// This view is the click listener for the ad image and, in full-bleed, for the background
		// image.
		adImage.setOnClickListener(this);
		popUpFrame.addView(adImage);

		// On tablets the popup is filled black. On phones, strips with ids 16 and 17 fill the
		// space above and below the image, and setAdImage later colors them.
		if (isCompact | isFullBleed)
		{
			if (ViewUtils.isTablet(context))
			{
				popUpFrame.setBackgroundColor(Color.BLACK);
			}
			else
			{
				// 광고 이미지 위아래 영역.
				params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				params.addRule(RelativeLayout.ABOVE, 2);
				popUpFrame.addView(AdViewFactory.newRelativeLayout(context, params, 16));

				params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.addRule(RelativeLayout.BELOW, 2);
				popUpFrame.addView(AdViewFactory.newRelativeLayout(context, params, 17));
			}
		
			// 전체화면형
			if (isFullBleed)
			{
				// Bits 2–3 set vertical alignment (0 top, 2 center, 1 or 3 bottom) and bits 0–1
				// horizontal alignment (1 right, 2 center, 0 or 3 left).
				int settings = (flags >> 2) & 0x03;	// 세로 정렬.
				imgWidth = fit[2];
				imgHeight = fit[3];
				
				params = new RelativeLayout.LayoutParams(imgWidth, imgHeight);
				
				switch(flags & 0x03)
				{
					case 1: params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT); break;
					case 2: params.addRule(RelativeLayout.CENTER_HORIZONTAL); break;
					default: params.addRule(RelativeLayout.ALIGN_PARENT_LEFT); break;
				}
				switch(settings)
				{
					case 0: params.addRule(RelativeLayout.ALIGN_PARENT_TOP); break;
					case 2: params.addRule(RelativeLayout.CENTER_VERTICAL); break;
					default: params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM); break;
				}
				
				ImageView fullScreenView = AdViewFactory.newImageView(context, params, 4);
				fullScreenView.setScaleType(ScaleType.FIT_XY);
				fullScreenView.setOnClickListener(this);
				popUpFrame.addView(fullScreenView);
			}
		}
		else // 팝업 윈도우에 배경색 채우기.
		{			
			if (isCropped)
			{
				// A backgroundColor of 0 leaves the popup background unset.
				if (TnkStyle.AdInterstitial.backgroundColor != 0)
				{
					popUpFrame.setBackgroundColor(TnkStyle.AdInterstitial.backgroundColor);
				}
			}

			// 배경 이미지.
			imgWidth = fit[2];
			imgHeight = fit[3];
			params = new RelativeLayout.LayoutParams(imgWidth, imgHeight);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			ImageView frontView = AdViewFactory.newImageView(context, params, 4);
			// View 4 is the one setAdBitmaps fills with the banner; cropped popups crop it,
			// free-form ones stretch it to the background size.
			frontView.setScaleType(isCropped? ScaleType.CENTER_CROP : ScaleType.FIT_XY);
			popUpFrame.addView(frontView);

			// 어뷰징 방지용 레이아웃 추가.
			int viewHeight = fit[11];
			// The frames get ids 9 and 10 and are filled by setTopView and setBottomView; when no
			// frames are added, those setters do nothing.
			if (isCropped && viewHeight > 0)
			{
				// 레이아웃 예정크기.
				RelativeLayout.LayoutParams paramsFrameTop = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, viewHeight);
				paramsFrameTop.addRule(RelativeLayout.ALIGN_PARENT_TOP);

				RelativeLayout tnkFrame3 = AdViewFactory.newRelativeLayout(context, paramsFrameTop, 9);
				
				tnkFrame3.setBackgroundColor(0);
				popUpFrame.addView(tnkFrame3);

				RelativeLayout.LayoutParams paramsFrameBottom = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, viewHeight);
				paramsFrameBottom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

				RelativeLayout tnkFrame4 = AdViewFactory.newRelativeLayout(context, paramsFrameBottom, 10);

				tnkFrame4.setBackgroundColor(0);
				popUpFrame.addView(tnkFrame4);
			}
		}

		// 닫기 버튼.
		params = new RelativeLayout.LayoutParams(closeButtonWidth + closePadEdge + closePadInner, closeButtonHeight + closePadEdge + closePadInner);
		
		// The paddings are split so the edge padding faces the popup side the button is aligned to
		// and the inner padding faces the center.
		int bottomPadding;
		int leftPadding;
		int topPadding;
		int rightPadding;
		if (TnkStyle.AdInterstitial.closeButtonAlignTop)
		{
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			topPadding = closePadEdge;
			bottomPadding = closePadInner;
		}
		else
		{
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			bottomPadding = closePadEdge;
			topPadding = closePadInner;
		}

		if (TnkStyle.AdInterstitial.closeButtonAlignRight)
		{
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rightPadding = closePadEdge;
			leftPadding = closePadInner;
		}
		else
		{
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			leftPadding = closePadEdge;
			rightPadding = closePadInner;
		}

		// Compact and full-bleed only change placement for a top-aligned button; otherwise the
		// alignment and padding above stand.
		if (isCompact | isFullBleed)
		{
			if (TnkStyle.AdInterstitial.closeButtonAlignTop)
			{
				// The button drops below the top by 0.75 of the ad icon size, sits 9 dp from its
				// side edge, and all padding moves below the image.
				int adiconSize = ViewUtils.getAdIconSize(context, true);
				float marginTop = adiconSize * 0.75f;

				params.topMargin = (int) marginTop;

				float positionDp = 9.0f;
				int resultLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, positionDp, getResources().getDisplayMetrics());

				if (TnkStyle.AdInterstitial.closeButtonAlignRight)
				{
					params.rightMargin = resultLeft;
					params.leftMargin = 0;
				}
				else
				{
					params.leftMargin = resultLeft;
					params.rightMargin = 0;
				}

				// padding 설정부분.
				bottomPadding = closePadEdge + closePadInner;
				topPadding = 0;
			}
		}
		else
		{
			// Only cropped portrait popups can have a positive margin; there only the top margin
			// is used, because the right margin is 0 for cropped.
			if (closeButtonMargin > 0)
			{
				params.rightMargin = isCropped? 0 : closeButtonMargin;
				params.topMargin = closeButtonMargin;
			}
		}

		// The close button is id 3, which setAdBitmaps and recycle look up.
		ImageButton closeButton = AdViewFactory.newImageButton(context, params, 3);
		closeButton.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
		
		closeButton.setOnClickListener(new PopupDismissListener(this));		
		popUpFrame.addView(closeButton);		
	}

	// 전면팝업 배너와 닫기버튼 지정.
	public void setAdBitmaps(Bitmap adImage, Bitmap closeButtonImage)
	{
		// 광고 배너 이미지.
		ImageView v = (ImageView) findView(4);
		// In full-bleed the banner's height is reset to keep the bitmap's aspect at the width set
		// in setupLayout: width 540 with a 1080×1920 bitmap gives 960.
		if (v != null)
		{
			v.setImageBitmap(adImage);
			if (isFullBleed)
			{
				float widthf = adImage.getWidth();
				float heightf = adImage.getHeight();
				float ratio = heightf / widthf;
				int imageHeight = (int) (v.getLayoutParams().width * ratio);
				v.getLayoutParams().height = imageHeight;
			}
		}

		// 닫기버튼 이미지.
		ImageButton closeButton = (ImageButton) findView(3);
		if (closeButton != null)
		{
			closeButton.setBackgroundColor(0);
			closeButton.setImageBitmap(closeButtonImage);
			closeButton.setScaleType(ScaleType.FIT_XY);
		}

		// recycle releases these, so both bitmaps belong to this view after the call.
		this.adImageBitmap = adImage;
		this.closeButtonBitmap = closeButtonImage;
	}

	// 전면 팝업 광고 이미지 뷰.
	public ImageView getAdImageView()
	{
		// Returns view 2, the centered ad image that setAdImage resizes, not view 4, which
		// setAdBitmaps fills.
		return (ImageView) findView(2);
	}

	/**
	 * After the superclass handles the bitmap, compact and full-bleed popups resize view 2 to the
	 * bitmap's aspect at its set width: a 1080-wide view with a 720×1280 bitmap becomes 1920 high.
	 */
	@Override
	public void setAdImage(Bitmap bitmap)
	{
		super.setAdImage(bitmap);
		
		if (isCompact || isFullBleed)
		{
			ImageView v = (ImageView) findView(2);
			if (v != null)
			{
				float widthf = bitmap.getWidth();
				float heightf = bitmap.getHeight();
				float ratio = heightf / widthf;
				int imageHeight = (int) (v.getLayoutParams().width * ratio);
				v.getLayoutParams().height = imageHeight;
			}
			
			ViewGroup frameTop = (ViewGroup) findView(16);
			if (frameTop != null)
			{
				// The strips exist only on phones; the top strip passes 0 to getEdgeColor and the
				// bottom strip 1.
				int backgroundColor = ViewUtils.getEdgeColor(bitmap, 0, 10);
				frameTop.setBackgroundColor(backgroundColor);
			}

			ViewGroup frameBottom = (ViewGroup) findView(17);
			if (frameBottom != null)
			{
				int backgroundColor = ViewUtils.getEdgeColor(bitmap, 1, 10);
				frameBottom.setBackgroundColor(backgroundColor);
			}
		}
	}
	
	/**
	 * Adds the view to frame 10, which exists only in cropped popups with a positive frame height;
	 * a null view or a missing frame is ignored.
	 */
	public void setBottomView(View view)
	{
		RelativeLayout v = (RelativeLayout) findView(10);
		if (view != null && v != null)
		{
			v.addView(view);
		}		
	}
	
	/**
	 * Adds the view to frame 9 under the same conditions as setBottomView.
	 */
	public void setTopView(View view)
	{
		RelativeLayout v = (RelativeLayout) findView(9);
		if (view != null && v != null)
		{
			v.addView(view);
		}		
	}
}
