package com.tnkfactory.ad;

import com.tnkfactory.framework.vo.ValueObject;

/**
 * An ad shown by its image (the image ad list of AdListFactory).
 */
public class ImageAdItem extends AdItem {

	ImageAdItem(ValueObject row) {
		super(row);
	}
}
