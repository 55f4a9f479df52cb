/*
 * Keeps tags and an app token in two private SharedPreferences files, reached through one lazily
 * created shared instance. init must run before the tag methods, which use mTagPrefs without
 * checking it; getAppToken calls init itself when needed. getTagKeys moves tags named in the
 * predefined set into tagKeyMap with their values and returns the remaining tag names as one
 * comma-joined string.
 */
package com.valdedex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class R1PrefStorage {

	private static final String TAGS_PREFERENCE_NAME = "TagsPrefs";
	private static final String GEOFENCE_PREF = "GeofencePrefs";
	public static final String KEY_APP_TOKEN = "Key_App_Token";
	private SharedPreferences mTagPrefs;
	private SharedPreferences mGeofencePrefs;
	private static R1PrefStorage sInstance;
	private Set<String> preDefinedKeyValTags;
	private HashMap<String,String> tagKeyMap = new HashMap<String,String>();
	private R1PrefStorage() {
		
	}

	public synchronized static R1PrefStorage getInstance() {
		if (sInstance == null) {
			sInstance = new R1PrefStorage();
		}
		return sInstance;
	}

	public void init(Context context) {
		mTagPrefs = context.getSharedPreferences(TAGS_PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		mGeofencePrefs = context.getSharedPreferences(GEOFENCE_PREF,
				Context.MODE_PRIVATE);
	}

	// adding tag if value of tag is null
	public synchronized void storeTag(String tag) {
		SharedPreferences.Editor editor = mTagPrefs.edit();
		// A tag stored without a value is recorded as the string "true", so isTagAvailable and
		// getTagValue treat it like any key-value tag.
		editor.putString(tag, "true");
		// commit writes synchronously before returning.
		editor.commit();
	}

	// adding key value tag
	public synchronized void storeTag(String tag, String value) {
		SharedPreferences.Editor editor = mTagPrefs.edit();
		editor.putString(tag, value);
		editor.commit();
	}
	public void storeAppToken(String token) {
		SharedPreferences.Editor editor = mGeofencePrefs.edit();
		editor.putString(KEY_APP_TOKEN, token);
		editor.commit();
	}

	public String getAppToken(Context context) {
		if(mGeofencePrefs==null) {
			init(context);
		}
		// Gives an empty string when no token has been stored.
		return mGeofencePrefs.getString(KEY_APP_TOKEN, "");
	}
	// gets true if tag is there
	public boolean isTagAvailable(String tag) {
		return mTagPrefs.contains(tag);
	}
	//gets value by tag
	public String getTagValue(String tag) {
		return mTagPrefs.getString(tag, "");
	}

	private Map<String, ?> getTags() {
		return mTagPrefs.getAll();
	}
	
	//add tag to predefined set
	public void updatePredefinedKeyValTags(String tag) {
		// setPredefinedKeyValTags must be called first, and this adds to the very set passed
		// there.
		preDefinedKeyValTags.add(tag);
	}
	
	//set predefined dem tags
	public void setPredefinedKeyValTags(Set<String> preDefinedSet) {
		preDefinedKeyValTags = preDefinedSet;
	}

	//separate demograph tags and custom tags
	public synchronized String getTagKeys() {
		StringBuilder sb = new StringBuilder();
		if (mTagPrefs != null) {
			Map<String, ?> allTags = getTags();
			if(preDefinedKeyValTags!=null) {
			for(String preDefinedTag: preDefinedKeyValTags){
				if(allTags.containsKey(preDefinedTag)){
					// Entries stay in tagKeyMap across calls, and later calls overwrite a key's
					// earlier value.
					tagKeyMap.put(preDefinedTag, allTags.get(preDefinedTag).toString());
					allTags.remove(preDefinedTag);
				}
			}
			}
			Map<String, ?> tags = allTags;
			ArrayList<String> tagsArray = new ArrayList<String>(tags.keySet());
			for (int i = 0; i < tagsArray.size(); i++) {
				sb.append(tagsArray.get(i));
				// A comma follows every name except the last, so keys a, b, c give "a,b,c".
				if (tagsArray.size() - i != 1) {
					sb.append(",");
				}
			}
		}
		// Empty if init never ran or no non-predefined tags exist.
		return sb.toString();
	}
	
	public HashMap<String,String> getTagKeyMap() {
		// Returns the field itself, filled only by getTagKeys.
		return tagKeyMap;
	}
	

	

}
