/*
 * Plain holder for a currency name and two profile display flags.
 */
package com.privinex.sdk.rest.response;

public class ADProfileResponse {

        public String currencyName;

        public boolean isProfileSurveys;

        public boolean showCurrency;
}
