/*
 * Stores a premium-postback flag and the time it was saved in the app's private SharedPreferences,
 * and treats that pair as a cache that stays valid for 14 days. setConfigCache writes the flag and
 * the current time together. getConfigCacheModel reads both back through the two private getters,
 * parses the time and marks the returned model valid only while the current time is before the
 * saved time plus 14 days. One shared instance comes from getInstance.
 */
package com.igaworks.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.igaworks.dao.AdbrixDB_v2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CommerceConfig {

	private static CommerceConfig commerceConfig = null;
	private static String COMMERCE_CONFIG_SP = "commerceConfig";
    private static String IS_PREMIUM_KEY = "isPremiumPostBack";
	private static String LAST_GET_CONFIG_TIME_KEY = "lastGetConfigTime";
    
    private CommerceConfig(){}
	
    public static synchronized CommerceConfig getInstance()
    {
    	// The method is synchronized, so two threads calling at once cannot each create an
    	// instance.
    	if(commerceConfig == null){
    		commerceConfig = new CommerceConfig();	
    	}
		return commerceConfig;
    }
    
    /**
     * This is a non-static inner class, so each model is tied to the CommerceConfig instance that
     * built it.
     */
    public class CommerceConfigCacheModel{
    	public boolean isPremiumPostBack;
    	public String lastLoginTimeStr;
    	public boolean isValidCache;
    	
    	public CommerceConfigCacheModel(boolean isPremiumPostBack, String lastLoginTimeStr, boolean isValidCache){
    		this.isPremiumPostBack = isPremiumPostBack;
    		this.lastLoginTimeStr = lastLoginTimeStr;
    		this.isValidCache = isValidCache;
    	}
    }
    
    
    public CommerceConfigCacheModel getConfigCacheModel(Context context){
    	// The model starts invalid, and only the 14-day check below can set it valid.
    	CommerceConfigCacheModel configCacheModel = new CommerceConfigCacheModel(getConfigCache(context), getLastLoginTime(context), false);
    	String lastLoginTimeStr = configCacheModel.lastLoginTimeStr;
    	
    	try {
    		// An empty string is the getter's default when nothing has been saved, so a cache that
    		// was never written stays invalid.
    		if(!lastLoginTimeStr.equals("")){
    			Calendar today = Calendar.getInstance();
                today.setTime(new Date());
        
                Calendar lastLoginTime = Calendar.getInstance();
                // No milliseconds count
    			lastLoginTime.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA).parse(lastLoginTimeStr));
    			
    			// Cache stays valid for 14 days after the last fetch
    			lastLoginTime.add(Calendar.DAY_OF_YEAR, 14);
    			// The comparison is strict: saved 10 days ago gives a limit 4 days ahead, so the
    			// cache is valid; saved exactly 14 days ago gives a limit equal to now, so it is
    			// invalid.
    			if(today.getTimeInMillis() < lastLoginTime.getTimeInMillis())
    				configCacheModel.isValidCache = true;
    		}
		} catch (Exception e) {
			// A stored time that does not parse with the pattern above ends here and leaves the
			// cache invalid.
			IgawLogger.Logging(context, "IGAW_QA", "CommerceConfigCacheModel Error: " + e.getMessage(), 0, true);
			configCacheModel.isValidCache = false;
		}
		return configCacheModel;
    }

	
    public void setConfigCache(Context context, boolean isPremiumPostBack){
		SharedPreferences sp = context.getSharedPreferences(COMMERCE_CONFIG_SP, Context.MODE_PRIVATE);     	
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(IS_PREMIUM_KEY, isPremiumPostBack);
		// The timestamp is written with the flag, so each write restarts the 14-day window.
		editor.putString(LAST_GET_CONFIG_TIME_KEY, AdbrixDB_v2.DB_DATE_FORMAT.format(new Date()));
		editor.apply();
	}
	
	private boolean getConfigCache(Context context){
		SharedPreferences sp = context.getSharedPreferences(COMMERCE_CONFIG_SP, Context.MODE_PRIVATE);  
		// This returns false when no flag has been saved.
		return sp.getBoolean(IS_PREMIUM_KEY, false);
	}	

	private String getLastLoginTime(Context context){
		SharedPreferences sp = context.getSharedPreferences(COMMERCE_CONFIG_SP, Context.MODE_PRIVATE);  
		return sp.getString(LAST_GET_CONFIG_TIME_KEY, "");
	}
    
	
}
