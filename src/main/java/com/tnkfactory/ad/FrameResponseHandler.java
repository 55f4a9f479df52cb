/*
 * Reduces a frame ad reply to one displayable row for requestVerify. The first row that passes
 * checkInstallCondition gets its ad image, the frame and close images, and the reply's frame
 * settings set on it. It runs in HandledServiceTask's background step, so the bitmaps are loaded
 * before the callback sees the row.
 */
package com.tnkfactory.ad;

import android.content.Context;
import android.graphics.Bitmap;

import com.tnkfactory.framework.vo.ValueObject;

class FrameResponseHandler implements ResultCallback {
	
	final AdRequester owner;

	FrameResponseHandler(AdRequester p) { this.owner = p; }
	
	@Override
	public Object onResult(Context context, Object result) {
		// Null and empty replies give null; a Throwable passes through unchanged.
		if(result == null) {
			return null;
		} else if(result instanceof Throwable) {
			return result;
		}
		
		ValueObject frameVo = (ValueObject) result;
		if(frameVo != null) {
			if(frameVo.size() <= 0) { return null; }
		} else {
			return null;
		}

		int frame_id = frameVo.getInt("frame_id");
		int scale_factor = frameVo.getInt("scale_factor");
		int fad_in_eff = frameVo.getInt("fad_in_eff");
		int fad_out_eff = frameVo.getInt("fad_out_eff");
		long fimg_dt = frameVo.getLong("fimg_dt");
		String fimg_url = frameVo.getString("fimg_url");
		String cimg_url = frameVo.getString("cimg_url");
		
		// logic_id defaults to 1 when the reply lacks it.
		int logic_id = frameVo.getInt("logic_id", 1);
		String logic_nm = frameVo.getString("logic_nm");
		long fad_nsec = frameVo.getLong("fad_nsec");
		int clck_dly = frameVo.getInt("clck_dly");

		ValueObject vo = null;
		// Stops at the first qualifying row; vo is reset after each rejected row, so null
		// afterwards means no row qualified.
		for(int i=0, size=frameVo.size(); i<size; i++) {
			vo = frameVo.getRowAsVo(i);
			if(owner.checkInstallCondition(context, vo)) { break; }
			vo = null;
		}
		
		if(vo != null && vo.size() > 0) {
			String imgUrl = vo.getString("img_url");
			long imgDt = vo.getLong("img_dt");
			
			if(imgUrl != null) {
				// Unlike the banner and native handlers, a failed load does not drop the row; the
				// null bitmap is stored as is.
				Bitmap bitmap = ImageLoader.loadImageAndPurge(context, imgUrl, imgDt);
				vo.set("fad_img", bitmap);
			}
			if(fimg_url != null) {
				Bitmap bitmap = ImageLoader.loadImage(context, fimg_url, fimg_dt);
				vo.set("frame_img", bitmap);
			}
			if(cimg_url != null) {
				// The close image is loaded with fimg_dt as well; no separate date is read for it.
				Bitmap bitmap = ImageLoader.loadImage(context, cimg_url, fimg_dt);
				vo.set("close_img", bitmap);
			}
			vo.set("frame_id", frame_id);
			vo.set("scale_factor", scale_factor);
			vo.set("fad_in_eff", fad_in_eff);
			vo.set("fad_out_eff", fad_out_eff);
			vo.set("fad_nsec", fad_nsec);
			vo.set("logic_id", logic_id);
			vo.set("logic_nm", logic_nm);
			vo.set("clck_dly", clck_dly);
		}
		
		return vo;
	}
	
}
