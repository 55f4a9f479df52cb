package com.igaworks.adpopcorn.activity.layout;

import android.content.Context;

/**
 * The offerwall's title bar as ApOfferWallLayout names it: TopBarView (id 0 the close button,
 * id 1 the slot over it).
 */
class WallView extends TopBarView {

	WallView(Context context, double widthRatio, double heightRatio) {
		super(context, widthRatio, heightRatio);
	}
}
