/*
 * Wraps one pick entry read from a JSON object. The constructor copies title, description, price,
 * icon URL and link URL out of orgData using key names the caller passes, so one class can read
 * differently shaped objects. A null or empty key leaves its field at the default, and the raw
 * object stays in orgData.
 */
package com.torlerio.whafflock.data;

import org.json.JSONObject;

public class TorlerioPicksData {
    public int type;
    public String title;
    public String simpleTitle;
    public String description;
    public float price;
    public String iconUrl;
    public String linkUrl;
    public JSONObject orgData;

    public boolean isAdded;

    public String getSimpleTitle() {
        if( simpleTitle == null ) return "";
        else return simpleTitle;
    }

    public float sort;
    /**
     * Torlerio 에서 요구하는 기준 소팅 값
     */
    public float getSort(){
        return sort;
    }


    public TorlerioPicksData(){}

    public TorlerioPicksData(JSONObject orgData, int type, String titleKey, String descriptionKey, String priceKey, String iconKey, String linkKey){

        this.orgData = orgData;
        this.type = type;

        if( isNotNullNotEmpty(titleKey) )           this.title = orgData.optString(titleKey);
        if( isNotNullNotEmpty(descriptionKey) )     this.description = orgData.optString(descriptionKey);
        // optString gives an empty string for a missing key, so parseFloat throws and price stays
        // 0. Any unparseable text, such as "free", also leaves 0.
        if( isNotNullNotEmpty(priceKey) )           try{ this.price = Float.parseFloat(orgData.optString(priceKey));} catch(Exception ex){}
        if( isNotNullNotEmpty(iconKey) )            this.iconUrl = orgData.optString(iconKey);
        if( isNotNullNotEmpty(linkKey) )            this.linkUrl = orgData.optString(linkKey);
    }

    private boolean isNotNullNotEmpty(String key){
        return key != null && !"".equals(key);
    }
}
