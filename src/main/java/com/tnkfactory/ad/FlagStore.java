/*
 * Boolean flags keyed by key and subkey concatenated. Only registered keys can be set or reset,
 * unregistered keys read false, and registering a key again keeps its current value.
 */
package com.tnkfactory.ad;

import java.util.HashMap;
import java.util.Map;

class FlagStore {
	private Map flags = new HashMap();
	
	public void registerFlag(String key, String subkey) {
		// Because the parts are simply concatenated, ("ab","c") and ("a","bc") share one flag.
		String k = key + subkey;
		if (!flags.containsKey(k))
			flags.put(k, false);
	}
	
	public boolean getFlag(String key, String subkey) {
		String k = key + subkey;
		if (!flags.containsKey(k))
			return false;
		return (Boolean)flags.get(k);
	}
	
	public void setFlag(String key, String subkey) {
		String k = key + subkey;
		if (flags.containsKey(k))
			flags.put(k, true);
	}
	
	public void resetFlag(String key, String subkey) {
		String k = key + subkey;
		if (flags.containsKey(k))
			flags.put(k, false);
	}
}
