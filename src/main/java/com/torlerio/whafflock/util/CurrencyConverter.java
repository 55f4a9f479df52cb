/*
 * Formats a price in the stored currency: each call reloads symbol, rate and decimal count from
 * the "myPrifle" preferences into static fields, multiplies price by rate and formats with
 * thousands grouping. With setHundred, users in US, CA, AU or NZ whose symbol is "$" see cents
 * instead: price 1.5, rate 1, 0 digits gives "150¢"; otherwise 1234.5 with 2 digits gives
 * "$1,234.50".
 */
package com.torlerio.whafflock.util;

import android.content.Context;
import android.content.SharedPreferences;

public class CurrencyConverter {

    static String currencyChar;
    static Float currencyRate;
    static int decimalDigit = -1;

    public static String ConvertString(Context context, float price) {
        return ConvertString(context, price, false);
    }

    public static String ConvertString(Context context, float price, boolean setHundred) {
        initData(context);
        float dblVal = price*currencyRate;
        CommonUtil.getDecimal(price*currencyRate, decimalDigit, "F");

        String strRet;
        if (setHundred) {
            String[] centCountryArr = {"us", "ca", "au", "nz"};
            // Uses the device locale's country, lowercased, not anything from the stored currency.
            String strUserCountry = context.getResources().getConfiguration().locale.getCountry().toLowerCase();

            boolean bIsConverted = false;
            for (String centCountry : centCountryArr) {
                if (centCountry.equals(strUserCountry)) {
                    bIsConverted = true;
                    break;
                }
            }

            if (bIsConverted && "$".equals(currencyChar)) {
                dblVal = currencyRate * price * 100f;
                strRet = String.format("%,." + String.valueOf(decimalDigit) + "f", dblVal) + "\u00A2";
            } else {
                strRet = currencyChar + String.format("%,." + String.valueOf(decimalDigit) + "f", dblVal);
            }
        } else {
            strRet = currencyChar + String.format("%,." + String.valueOf(decimalDigit) + "f", dblVal);
        }

        return strRet;
    }

    /**
     * Missing keys give an empty symbol, a rate of 0 (so every price formats as zero) and 0
     * decimals.
     */
    private static void initData(Context context) {
        SharedPreferences pref = context.getSharedPreferences("myPrifle", Context.MODE_PRIVATE);
        currencyChar = pref.getString("currency_char", "");
        currencyRate = pref.getFloat("currency_rate", 0f);
        decimalDigit = pref.getInt("decimail_digit", 0);
    }
}
