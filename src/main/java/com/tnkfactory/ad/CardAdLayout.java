package com.tnkfactory.ad;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 앱 카드 광고 레이아웃.
 */
public abstract class CardAdLayout extends AdLayout {

    /**
     * Package-private, so only classes in this package can subclass it.
     */
    CardAdLayout(Context context) {
        super(context);
    }

    // card-ad는 parentLayout 없음.
    @Override
    public AdLayout parentLayout() {
        return null;
    }

    // card-ad는 삭제 없음.
    @Override
    public void removeFromParent() {
    }

    /**
     * 앱 카드 이미지 설정
     *
     * @param image 이미지
     */
    public abstract void setCardImage(Bitmap image);
}
