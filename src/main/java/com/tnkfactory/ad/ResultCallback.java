/*
 * Converts a raw service result, for a given context, into a handler-specific value.
 */
package com.tnkfactory.ad;

import android.content.Context;

interface ResultCallback
{
	public Object onResult(Context context, Object retObj);
}
