/*
 * Counts the ads in a list reply that are still worth showing and sums their points, returning
 * int[] {count, point}; null or Throwable replies give {0, 0}. fetchBannerCounts uses it
 * synchronously, and requestBanners and requestBannerList use it in the background.
 */
package com.tnkfactory.ad;

import android.content.Context;

import com.tnkfactory.framework.vo.ValueObject;

class PendingCountParser implements ResultCallback {
		
		final AdRequester owner;
	
	PendingCountParser(AdRequester owner) {
			this.owner = owner;
		}
	
		@Override
		public Object onResult(Context context, Object result) {
			int count = 0;
			int point = 0;
			if(result == null || result instanceof Throwable) {
				;
			} else {
				ValueObject vo = (ValueObject) result;
				
				for(int i=0; i<vo.size(); i++) {
					long app_id = vo.getLong(i, "app_id");
					String app_pkg = vo.getString(i, "app_pkg");
					String bannerTrack = AdIntervalChecker.getBannerTrack(context, app_id);
					int pnt_amt = vo.getInt(i, "pnt_amt");
					// A row is skipped only when it has no banner track and either its package is
					// installed or an app record exists. Example: rows worth 100 and 50 points,
					// where the second is installed and untracked, give {1, 100}.
					if(bannerTrack == null && (ViewUtils.isInstalled(context, app_pkg) || AdIntervalChecker.hasAppRecord(context, String.valueOf(app_id), 0))) {
						;
					} else {
						count++;
						point += pnt_amt;
					}
				}
			}
			return new int[]{count, point};
		}
		
	}
