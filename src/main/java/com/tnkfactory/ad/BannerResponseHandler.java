/*
 * Turns a banner list reply into rows ready to show. Each row that passes
 * AdRequester.checkInstallCondition and whose image loads gets the reply's shared display settings
 * copied into it. It runs inside HandledServiceTask's background step for requestNativeAd, so
 * images are loaded there and the ServiceCallback sees only the finished list.
 */
package com.tnkfactory.ad;

import android.content.Context;
import android.graphics.Bitmap;

import com.tnkfactory.framework.vo.ValueObject;

class BannerResponseHandler implements ResultCallback {
	
	final AdRequester owner;
	/**
	 * The constructor replaces this value; it is copied into every kept row as bnr_ad_type.
	 */
	private int adType = 26;

	public BannerResponseHandler(AdRequester p, int adType) {
		this.owner = p;
		this.adType = adType;
	}
	@Override
	public Object onResult(Context context, Object result) {
		
		// A null or empty reply gives null, while a Throwable passes through unchanged so the
		// error still reaches the task.
		if(result == null) {
			return null;
		} else if(result instanceof Throwable) {
			return result;
		}
		
		ValueObject banners = (ValueObject) result;
		
		if(banners != null) {
			if(banners.size() == 0) { return null; }
		} else {
			return null;
		}

		// Shared settings are read from the reply itself rather than from a row; logic_id defaults
		// to 3 and bnr_abz_yn to "N" when absent.
		int logic_id = banners.getInt("logic_id", 3);
		String logic_nm = banners.getString("logic_nm");
		long bnr_nsec = banners.getLong("bnr_nsec");
		int bnr_in_eff = banners.getInt("bnr_in_eff");
		String actn_desc = banners.getString("actn_desc");
		String bnr_abz_yn = banners.getString("bnr_abz_yn", "N");
		long bnr_rsec = banners.getLong("bnr_rsec");
		int bnr_clck_dly = banners.getInt("bnr_clck_dly");
		
		// The interval and logic name are recorded only when logic_nm is non-empty, before any row
		// is filtered.
		if(!ViewUtils.isEmpty(logic_nm)) {
			AdIntervalChecker.setBannerInterval(context, logic_nm, banners.getLong("bnr_isec"));
			AdIntervalChecker.setBannerLogic(context, logic_nm);
		}

		ValueObject multiVo = new ValueObject();
		for(int i=0, size=banners.size(); i<size; i++) {
			ValueObject vo = banners.getRowAsVo(i);
			
			if(owner.checkInstallCondition(context, vo)) {
				String imgUrl = vo.getString("img_url");
				long imgDt = vo.getLong("img_dt");
				
				// Rows without img_url, or whose bitmap fails to load, are dropped, so the result
				// can be an empty ValueObject rather than null.
				if(imgUrl != null) {
					Bitmap bitmap = ImageLoader.loadImageAndPurge(context, imgUrl, imgDt);
					if(bitmap != null) {
						vo.set("bnr_img", bitmap);
						vo.set("logic_id", logic_id);
						vo.set("logic_nm", logic_nm);
						vo.set("bnr_nsec", bnr_nsec);
						vo.set("bnr_in_eff", bnr_in_eff);
						vo.set("actn_desc", actn_desc);
						vo.set("bnr_abz_yn", bnr_abz_yn);
						vo.set("bnr_rsec", bnr_rsec);
						vo.set("bnr_clck_dly", bnr_clck_dly);
						vo.set("bnr_ad_type", adType);
						multiVo.add(vo);
					}
				}
			}
		}
		
		return multiVo;
	}
	
}
