/*
 * Carries one notice row for NoticeRecyclerAdapter. getItemType returns the constructor's type,
 * which must be NOTICE to match the adapter's only registered layout, and getContentValue supplies
 * TITLE, CONTENT and EPOCH_REGDATE.
 */
package com.torlerio.whafflock.RecyclerData;

import android.content.ContentValues;

import com.appnext.appnextsdk.API.AppnextAd;
import com.chad.library.adapter.base.entity.MultiItemEntity;

public class NoticeRecycleritem implements MultiItemEntity {
    public static final int NOTICE = 1;
    private int itemType;
    ContentValues contentValues;
    AppnextAd appnext;

    /**
     * With this constructor contentValues stays null, and NoticeRecyclerAdapter.convert would then
     * fail when it reads the values.
     */
    public NoticeRecycleritem(int itemType) {
        this.itemType = itemType;
    }

    public NoticeRecycleritem(int itemType, ContentValues contentValues) {
        this.itemType = itemType;
        this.contentValues = contentValues;
    }

    public ContentValues getContentValue(){
        return contentValues;
    }

    public AppnextAd getAppnext(){return appnext;}
    @Override
    public int getItemType() {
        return itemType;
    }
}
