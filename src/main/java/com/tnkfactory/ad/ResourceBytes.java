package com.tnkfactory.ad;

/**
 * The banner's close button image as PNG bytes: a plain placeholder, a solid dark grey bar.
 */
class ResourceBytes {

	static final byte[] CLOSE_BUTTON = {
		-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 40,
		0, 0, 0, 18, 8, 6, 0, 0, 0, 41, 31, -100, -90, 0, 0, 0, 39, 73, 68, 65,
		84, 120, -38, -19, -50, 33, 1, 0, 0, 12, 2, 48, 114, -110, -8, -79, 94, 3, 49, 49,
		-65, -76, -67, 101, 17, 20, 20, 20, 20, 20, 20, 20, 20, 20, 92, -10, -10, 121, 42, 44,
		104, 42, 35, -29, 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126,
	};
}
