/*
 * Claims install rewards for the rows of a returned list, one row at a time. A row qualifies when
 * its app has a paid record, its action id is 0 and its package is installed. A reward counts only
 * when the service answers with a non-empty result whose ret_cd is 0, and that success also stores
 * the install action locally. The handler returns an int array holding the reward count and the
 * total points.
 */
package com.tnkfactory.ad;

import android.content.Context;

import com.tnkfactory.framework.vo.ValueObject;

class InstallRewardHandler implements ResultCallback {
	
	final AdRequester parent;
	
	public InstallRewardHandler(AdRequester parent) {
		this.parent = parent;
	}
	
	@Override
	public Object onResult(Context context, Object retObj) {
		
		// A null or Throwable result skips the loop, so the handler returns {0, 0}.
		int rewardCount = 0;
		int totalReward = 0;
		
    	if (retObj != null && !(retObj instanceof Throwable)) {
    		
    		ValueObject vo = (ValueObject)retObj;
    		
    		StringBuilder appnmBuffer = new StringBuilder();
    		
    		for (int i=0; i<vo.size(); i++) {
    			
    			long appId = vo.getLong(i, "app_id");
    			String appnm = vo.getString(i, "app_nm");
    			String pkgnm = vo.getString(i, "app_pkg");
    			int actnId = vo.getInt(i, "actn_id");
    			
    			if (AdIntervalChecker.getPaidRecord(context, appId) != null && actnId == 0 && ViewUtils.isPackageInstalled(context, pkgnm)) {
    				
    				try {
    					ValueObject reqObj = parent.params.buildBaseRequest(context);
    					
    					ValueObject retVo = (ValueObject)parent.invokeService(UrlConstants.decode(UrlConstants.INSTALL_SERVICE),
										UrlConstants.decode(UrlConstants.INSTALL_REWARD),
										new Object[] { reqObj, appId });
	    					
						if (retVo != null && retVo.size() > 0) {
							if (retVo.getInt("ret_cd") == 0) {
								AdIntervalChecker.saveAction(context, String.valueOf(appId), 0, "__tnk_install_", pkgnm);
								// A comma comes before every name but the first: rewards for apps
								// A and B build "A,B".
								if (rewardCount > 0) appnmBuffer.append(",");
								appnmBuffer.append(appnm);
								// Points are summed only for successful claims; a missing pay_pnt
								// adds 0.
								totalReward += retVo.getInt("pay_pnt", 0);
								rewardCount++;
							}
						}
	    					
    				} catch (Exception e) {
    					Logger.e(e.toString());
    				}
    			}
    		}
    	}
    	
    	return new int[] { rewardCount, totalReward };
	}
	
}
