/*
 * Builds ad lists from server responses. Each loader wraps every response row in an AdItem or
 * ImageAdItem and then calls refresh on the list. Any error, including a null response, is logged
 * and the items gathered so far are returned. Callers therefore always get a list, though it may
 * be empty or not yet refreshed.
 */
package com.tnkfactory.ad;

import android.content.Context;

import com.tnkfactory.framework.vo.ValueObject;

public class AdListFactory {
	
	protected static AdItemList loadItemList(Context context) {
		AdItemList list = new AdItemList();
		try {
			AdRequester server = AdSettings.getInstance(context).getRequester();
			ValueObject vo = server.requestAdList(context);
			ValueObject item = null;
			
			for (int i = 0 ; i < vo.size(); i++) {
				item = vo.getRowAsVo(i);
				list.add(new AdItem(item));
			}
			list.refresh(context);
		} catch (Throwable e) {
			Logger.e(e.toString());
		}
		return list;
	}

	protected static AdItemList loadHeaderedList(Context context, int msgType, int appType) {
		AdItemList list = new AdItemList();
		try {
			AdRequester server = AdSettings.getInstance(context).getRequester();
			ValueObject vo = server.requestAdImages(context, msgType, appType);
			
			// Only this loader checks for a null or empty response, and it reads hdr_msg as the
			// list header before adding rows. Refresh still runs when the response is empty.
			if (vo != null && vo.size() > 0) {
				list.setHeaderMessage(vo.getString("hdr_msg"));
				
				ValueObject item = null;
				for (int i = 0 ; i < vo.size(); i++) {
					item = vo.getRowAsVo(i);
					list.add(new AdItem(item));
				}
			}
			list.refresh(context);
		} catch (Throwable e) {
			Logger.e(e.toString());
		}
		return list;
	}

	protected static AdItemList loadImageList(Context context, int msgType, String appType) {
		AdItemList list = new AdItemList();
		try {
			AdRequester server = AdSettings.getInstance(context).getRequester();
			ValueObject vo = server.requestImageAdList(context, msgType, appType);
			
			for (int i = 0 ; i < vo.size(); i++) {
				ValueObject item = vo.getRowAsVo(i);
				list.add(new ImageAdItem(item));
			}
			list.refresh(context);
		} catch (Throwable e) {
			Logger.e(e.toString());
		}
		return list;
	}
	
}
