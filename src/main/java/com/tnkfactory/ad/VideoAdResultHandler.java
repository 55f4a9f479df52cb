/*
 * Picks the first row of a video ad response that has a video URL and passes the requester's
 * install check. It preloads that row's thumbnail and icon and replaces its video URL with a
 * cached or downloaded path, chosen by the response-wide vdo_wifi mode. Response-level settings
 * are copied onto the chosen row, which is returned. Null comes back when no row qualifies, and a
 * Throwable result is passed back unchanged.
 */
package com.tnkfactory.ad;

import android.content.Context;

import com.tnkfactory.framework.vo.ValueObject;

class VideoAdResultHandler implements ResultCallback {
	
	final AdRequester parent;
	
	VideoAdResultHandler(AdRequester parent) {
		this.parent = parent;
	}
	
	@Override
	public Object onResult(Context context, Object retObj) {
		
        if (retObj == null) return null;
        if (retObj instanceof Throwable) return retObj;

        ValueObject resultVo = (ValueObject)retObj;
        if (resultVo == null || resultVo.size() == 0) return null;

        // These are response-level values: logic_id defaults to 1 and vdo_wifi to "N" when
        // missing.
        int vdoLogicId = resultVo.getInt("logic_id", 1);
        String vdoLogicName = resultVo.getString("logic_nm");
        long vdoNoSkipSecond = resultVo.getLong("vdo_nsec");
        String vdoWifiYn = resultVo.getString("vdo_wifi", "N");
        
        // 영상 URL이 있고 조건을 만족하는 첫 번째 광고를 고른다
        ValueObject vo = null;
        for (int i=0; i<resultVo.size(); i++) {
        	vo = resultVo.getRowAsVo(i);
			if (!ViewUtils.isEmpty(vo.getString("vdo_url")) &&
				parent.checkInstallCondition(context, vo)) {
				break;
			}
			// Resetting vo here leaves it null after the loop when no row qualified, rather than
			// holding the last row examined.
			vo = null;
        }
        
		if (vo != null && vo.size() > 0) {
			
    		// Thumbnail Image
    		String imgUrl = vo.getString("img_url");
            long imgUrlDt = vo.getLong("img_dt");
            if (imgUrl != null) {
            	ImageLoader.loadImageAndPurge(context, imgUrl, imgUrlDt);
            }
            
            // app icon image
            long appid = vo.getLong("app_id");
            long appUpdateDt = vo.getLong("updt_dt");
            String appIcon = vo.getString("icon_url");
            
            // An icon is fetched only when the cache has none for this app id and update time;
            // without an icon URL, a default icon is loaded instead.
            if (IconCache.getInstance().getIcon(context, appid, appUpdateDt) == null) {
            	if (appIcon != null) {
            		IconCache.getInstance().loadIcon(context, appid, appIcon);
            	}
            	else {
            		IconCache.getInstance().loadDefaultIcon(context, appid);
            	}
            }
            
    		// Video Ad
            String vdo_url = vo.getString("vdo_url");
            long vdoSize = vo.getLong("vdo_size");
            
            String vdm_url = vo.getString("vdm_url");
            long vdmSize = vo.getLong("vdm_size");
            if (vdo_url != null) {
            	// Mode "N" always downloads the main video. Mode "Y" downloads it on Wi-Fi;
            	// otherwise it takes only a cached file, first the main one and then the vdm one.
            	// Mode "M" downloads the main video on Wi-Fi; otherwise it downloads vdm_url or,
            	// without one, gives null. Mode "L" takes the cached main file and otherwise
            	// downloads vdm_url. Any other mode clears the URL.
            	if ("N".equals(vdoWifiYn)) {
            		vdo_url = VideoCache.download(context, vdo_url, vdoSize);
            	}
            	else if ("Y".equals(vdoWifiYn)) {
            		if (!ViewUtils.isWifiConnected(context)) {
		            	vdo_url = VideoCache.getCachedPath(context, vdo_url);
		            	if (vdo_url == null) {
		            		if (vdm_url != null) {
		            			vdo_url = VideoCache.getCachedPath(context, vdm_url);
		            		}
		            	}
            		}
            		else {
            			vdo_url = VideoCache.download(context, vdo_url, vdoSize);
            		}
            	}
            	else if ("M".equals(vdoWifiYn)) {
            		if (ViewUtils.isWifiConnected(context)) {
            			vdo_url = VideoCache.download(context, vdo_url, vdoSize);
            		}
            		else {
	            		if (vdm_url == null) {
	            			vdo_url = null;
	            		}
	            		else {
		            		vdo_url = VideoCache.download(context, vdm_url, vdmSize);
	            		}
            		}
            	}
            	else if ("L".equals(vdoWifiYn)) {
	            	vdo_url = VideoCache.getCachedPath(context, vdo_url);
	            	if (vdo_url == null && vdm_url != null) {
	            		vdo_url = VideoCache.download(context, vdm_url, vdmSize);
	            	}
            	}
            	else {
            		vdo_url = null;
            	}
            	
            	// The resolved path replaces the remote URL in the row. It can be null, for
            	// example in mode "M" off Wi-Fi when vdm_url is missing.
            	vo.set("vdo_url", vdo_url);
            }
            
            // Copying the response-level settings onto the row lets callers read everything from
            // the single row that is returned.
            vo.set("vdo_nsec", vdoNoSkipSecond);
            vo.set("logic_id", vdoLogicId);
            vo.set("logic_nm", vdoLogicName);
            vo.set("vdo_wifi",vdoWifiYn);
		}
		
		return vo;
	}
	
}
