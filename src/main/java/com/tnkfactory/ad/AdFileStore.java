package com.tnkfactory.ad;

import android.content.Context;

import java.io.File;

/**
 * The SDK's stored files (the ad videos VideoCache keeps).
 */
class AdFileStore {

	/** The file at the path when it is there and not empty, else null. */
	static File findFile(Context context, String path) {
		if (ViewUtils.isEmpty(path)) {
			return null;
		}
		File file = new File(path);
		return file.isFile() && file.length() > 0 ? file : null;
	}
}
