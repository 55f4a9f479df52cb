/*
 * Filters a native ad reply into at most maxCount rows for requestAdDownload and requestAdOpen,
 * attaching the ad image, the app icon or both depending on the flag bits. It runs in
 * HandledServiceTask's background step, so bitmaps and icons are loaded before the callback sees
 * the list.
 */
package com.tnkfactory.ad;

import android.content.Context;
import android.graphics.Bitmap;

import com.tnkfactory.framework.vo.ValueObject;

class NativeResponseHandler implements ResultCallback {
	
	final AdRequester owner;
	private int flags = 0;
	/**
	 * Row limit; the two-argument constructor keeps it at 1. It is checked only after a row is
	 * added, so 0 or a negative value still yields one row.
	 */
	private int maxCount = 1;
	
	public NativeResponseHandler(AdRequester p, int flag, int count) {
		this.owner = p;
		this.flags = flag;
		this.maxCount = count;
	}
	
	public NativeResponseHandler(AdRequester p, int flag) {
		this.owner = p;
		this.flags = flag;
		maxCount = 1;
	}

	@Override
	public Object onResult(Context context, Object result) {
		
		if(result == null) {
			return null;
		} else if(result instanceof Throwable) {
			return result;
		}
		
		ValueObject nativeAdsVo = (ValueObject) result;
		
		if(nativeAdsVo != null) {
			if(nativeAdsVo.size() == 0) { return null; }
		} else {
			return null;
		}

		int logic_id = nativeAdsVo.getInt("logic_id", 1);
		String logic_nm = nativeAdsVo.getString("logic_nm");
		int ntv_clck_dly = nativeAdsVo.getInt("ntv_clck_dly");
		if(!ViewUtils.isEmpty(logic_nm)) {
			// Records fad_nsec as the native interval, only when logic_nm is non-empty.
			AdIntervalChecker.setNativeInterval(context, logic_nm, nativeAdsVo.getLong("fad_nsec"));
			AdIntervalChecker.setNativeLogic(context, logic_nm);
		}
		
		ValueObject multiVo = new ValueObject();
		for(int i=0, size=nativeAdsVo.size(); i<size; i++) {
			ValueObject vo = nativeAdsVo.getRowAsVo(i);
			
			if(owner.checkInstallCondition(context, vo)) {
				// With either of the two low flag bits set (mask 3), a row needs img_url and a
				// loaded bitmap, or it is skipped.
				if((flags&3) != 0) {			
					String imgUrl = vo.getString("img_url");
					long imgDt = vo.getLong("img_dt");
					if(imgUrl == null) { continue; }
					Bitmap bitmap = ImageLoader.loadImageAndPurge(context, imgUrl, imgDt);
					if(bitmap == null) { continue; }
					vo.set("fad_img", bitmap);
				}
				if((flags&4) != 0) {
					// 아이콘 이미지를 위한 처리
					String iconUrl = vo.getString("icon_url");
					long updtDt = vo.getLong("updt_dt");
					long app_id = vo.getLong("app_id");
					
					// The cache is tried first, by app_id and updt_dt; a row that gets no icon
					// from either source is skipped, even if its image already loaded.
					Bitmap iconBitmap = IconCache.getInstance().getCachedIcon(context, app_id, updtDt);
					if(iconBitmap == null && iconUrl != null) {
						iconBitmap = IconCache.getInstance().loadIcon(context, app_id, iconUrl);
					}
					if(iconBitmap == null) { continue; }
					vo.set("icon_img", iconBitmap);
				}
				vo.set("logic_id", logic_id);
				vo.set("logic_nm", logic_nm);
				vo.set("ntv_clck_dly", ntv_clck_dly);

				multiVo.add(vo);
				// Skipped rows don't count toward the limit: with maxCount 2 and three qualifying
				// rows where the first lacks a bitmap, rows two and three are returned.
				if(multiVo.size() >= maxCount) {
					break;
				}
			}
		}
		
		return multiVo;
	}
}
