package com.tnkfactory.ad;

/**
 * Sizes of the ad list last laid out, in pixels, shared by its views: the list's own size, the
 * view's size, the row height and the divider, and the counts. SpacerView sizes the space after
 * the last row from them.
 */
class ListMetrics {
	static int listWidth = 0;
	static int listHeight = 0;
	static int width = 0;
	static int height = 0;
	static int rowHeight = 0;
	static int rowSpacing = 0;
	static int headerHeight = 0;
	static int itemHeight = 0;
	static int rowCount = 0;
	static int dividerHeight = 0;
	static int footerCount = 0;
}
