/*
 * Orders a caller's list of source names by the priority order held in a static list of
 * ContentValues set through SetSort. getCompanyName maps each entry's COMPANY_CODE to a name. The
 * names found in the caller's list come first, in that order, and the remaining caller names
 * follow in their own order. getSorted and getSortedTablet run the same steps, one on an array and
 * one on a List.
 */
package com.torlerio.whafflock.util;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

public class Sort {
	public static final int VUNGLE_CODE = 18;
	public static final int METAPS_CODE = 19;
	public static final int TAPJOY_CODE = 20;
	
	public static final int ADCOLONY_Code = 7;
	public static final int T_AD_Code = 8;
	
	public static final int TOKENADS_Code = 10;
	public static final int RadioumOne_Code = 11;
	public static final int SuperSonicAds_Code = 12;
	public static final int TrialPay_Code = 13;
	public static final int Daily_Code = 14;
	public static final int Lucky_Code = 15;
	
	public static final int Flurry_Code = 4;
	public static final String Flurry="FLURRY";
	public static final String TAPJOY = "TAPJOY";
	public static final String VUNGLE = "VUNGLE";
	public static final String METAPS = "METAPS";
	public static final String ADCOLONY = "ADCOLONY";
	public static final String T_AD = "T_AD";
	public static final String TokenAds = "TokenAds";
	public static final String RADIUM_ONE = "RADIUM ONE";
	public static final String SupersonicAds ="SupersonicAds"; 
	public static final String TrialPay = "TrialPay";
	public static final String DAILY_PLAY = "DAILY PLAY";
	public static final String LUCKY = "LUCKY PICKS";

	/**
	 * The list starts empty, so until SetSort is called both sorters return the caller's names in
	 * their own order, with duplicates removed.
	 */
	private static ArrayList<ContentValues> value = new ArrayList<ContentValues>(); 
	public static void SetSort(ArrayList<ContentValues> values)
	{
		// Stores the caller's list itself, so later changes to that list change the order.
		value = values;
	}
	
	public static ArrayList<String> getSortedTablet(List<String> companyList){
		ArrayList<String> result = new ArrayList<String>();
		
		for(int i=0;i<value.size();i++)
		{
			// Every entry must carry COMPANY_CODE. A code that getCompanyName does not know gives
			// null, which matches no name and adds nothing.
			String company=getCompanyName(value.get(i).getAsInteger("COMPANY_CODE"));
			for(int j=0;j<companyList.size();j++)
			{
				if(companyList.get(j).equals(company))
				{
					result.add(company);
					break;
				}
			}
		}
		// Example: codes 15 then 14 with input {T_AD, DAILY_PLAY, LUCKY} give {LUCKY, DAILY_PLAY}
		// above, then this step appends T_AD. The step runs only when the input has more entries
		// than the result.
		if(companyList.size()>result.size()) {
			for(int i=0;i<companyList.size();i++){
				if(!result.contains(companyList.get(i))){
					result.add(companyList.get(i));
				}
			}
		}
		return result;
	}
	
	
	public static ArrayList<String> getSorted(String companyList[]){
		ArrayList<String> result = new ArrayList<String>();
		for(int i=0;i<value.size();i++)
		{
			String company=getCompanyName(value.get(i).getAsInteger("COMPANY_CODE"));
			for(int j=0;j<companyList.length;j++)
			{
				if(companyList[j].equals(company))
				{
					result.add(company);
					break;
				}
			}
		}
		if(companyList.length>result.size()) {
			for(int i=0;i<companyList.length;i++){
				if(!result.contains(companyList[i])){
					result.add(companyList[i]);
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns null for any code without a case, such as 9.
	 */
	private static String getCompanyName(int code){
		
		String data=null;
		switch(code){
		case Flurry_Code:
			data=Flurry;
			break;
		case ADCOLONY_Code:
			data=ADCOLONY;
			break;
		case T_AD_Code :
			data=T_AD;
			break;
		case Lucky_Code :
			data=LUCKY;
			break;
		case Daily_Code :
			data=DAILY_PLAY;
			break;
		case TOKENADS_Code :
			data=TokenAds;
			break;
		case RadioumOne_Code :
			data=RADIUM_ONE;
			break;
		case SuperSonicAds_Code :
			data=SupersonicAds;
			break;		
		case TrialPay_Code :
			data=TrialPay;
			break;
		case VUNGLE_CODE :
			data=VUNGLE;
			break;
		case METAPS_CODE :
			data=METAPS;
			break;
		case TAPJOY_CODE :
			data=TAPJOY;
			break;
		}
		
		return data;
	}
	

}
