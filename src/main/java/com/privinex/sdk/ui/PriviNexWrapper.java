/*
 * Static entry points that call AdscendAPI and turn its status-coded callbacks into the simpler
 * listeners the host app supplies. Each method builds an anonymous listener that maps 204 to an
 * empty result and forwards other successful payloads; the list requests also treat 404 as a
 * failure. getCompletedTransactions also filters the returned transactions against IDs saved
 * through AppPrefClass and clears that storage after one pass.
 */
package com.privinex.sdk.ui;

import android.content.Context;
import android.util.Log;

import com.privinex.sdk.rest.AdscendAPI;
import com.privinex.sdk.rest.model.Offer;
import com.privinex.sdk.rest.model.Transaction;
import com.privinex.sdk.rest.video.ADRequestListener;
import com.privinex.sdk.rest.video.ADWrapperListener;
import com.privinex.sdk.util.ADOfferRequestListener;
import com.privinex.sdk.util.AppPrefClass;
import com.privinex.sdk.util.CompletedOfferRequestListener;
import com.privinex.sdk.util.JsonArrayRequestListener;
import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PriviNexWrapper {

    private static Map<String, Offer> completedOffer;

    /**
     * Returns the completed transactions (offers) not yet notified, as a list of maps, to provide reward for completed offers.
     * @param context
     * @param pubId
     * @param pubName
     * @param subId
     * @param callback
     */
    public static void getCompletedTransactions(final Context context, String pubId, String pubName, String subId, final CompletedOfferRequestListener callback) {

        ADRequestListener listener = new ADRequestListener() {
            @Override
            public void onSuccess(int status, Object object) {
                // A 204 means there is nothing new, so the caller gets an empty list rather than a
                // failure.
                if (status == 204) {
                    Log.d("PriviNexWrapper", "204 Received, Offers Complete");
                    callback.onSuccess(new ArrayList<Map<String, String>>());
                } else {
                    Log.d("PriviNexWrapper", "200 Ok Received, Completed offers");
                    // Any other success status is expected to deliver an ArrayList of Transaction.
                    // A null object leaves array empty and still calls onSuccess.
                    ArrayList<Transaction> response = (ArrayList<Transaction>) object;
                    ArrayList<Map<String, String>> array = new ArrayList<>();

                    if (object != null) {

                        // The stored value is a comma-separated list of transaction IDs; for
                        // example, "A1,B2" splits into "A1" and "B2".
                        String transactionAppString = AppPrefClass.loadCompletedTransactionOfferFromStorage(context, "Transaction");
                        String[] transactionAppArray = transactionAppString.split(",");
                        boolean f = false;

                        for (Transaction transaction : response) {
                            Map<String, String> map = new HashMap<>();

                            // With nothing stored, only the notification flag decides:
                            // transactions whose notification is 0 are reported.
                            if (transactionAppString.isEmpty() && transaction.notification == 0) {
                                map.put("CurrencyAdjustment", transaction.getCurrencyAdjustment());
                                map.put("OfferName", transaction.getOfferName());
                                map.put("TransactionID ", transaction.transactionId);
                                array.add(map);
                            }
                            else if (!transactionAppString.isEmpty()) {

                                // skip transactions already saved in storage
                                for (String s : transactionAppArray) {
                                    // Case-insensitive comparison that stops at the first stored
                                    // ID equal to this transaction's ID.
                                    if (s.equalsIgnoreCase(transaction.transactionId)) {
                                        f = true;
                                        break;
                                    } else {
                                        f = false;
                                    }
                                }

                                // For example, stored "A1,B2" with transactions A1 and C3
                                // (notification 0) and D4 (notification 1) yields only C3.
                                if (!f && transaction.notification == 0) {
                                    map.put("CurrencyAdjustment", transaction.getCurrencyAdjustment());
                                    map.put("OfferName", transaction.getOfferName());
                                    map.put("TransactionID ", transaction.transactionId);
                                    array.add(map);
                                }
                            }
                        }

                        // The saved IDs are cleared after this pass, so they filter one result set
                        // and later calls rely on the notification flag alone.
                        if (!transactionAppString.isEmpty()) {
                            AppPrefClass.clearTransactionAppPrefData(context);
                        }
                    }
                    callback.onSuccess(array);
                }
            }

            @Override
            public void onFailure(int status, Object object) {
                Log.d("PriviNexWrapper", "response code of getCompletedTransactions " + status);
                // The failure status is passed on; the object is dropped.
                callback.onFailure(status);
            }
        };

        AdscendAPI.getAdscendAPI().getCompletedTransactions(context, pubId, pubName, subId, listener);
    }

    /**
     * Fetches the offers JSON; on success the cancaller flag from AdscendAPI is passed through
     * unchanged.
     */
    public static void getOffersList(Context context, String pubId, String pubName, String subId, String refId, final ADOfferRequestListener callback) {

        ADWrapperListener listener = new ADWrapperListener() {
            @Override
            public void onSuccess(int status, JsonArray object, boolean cancaller) {

                if (status == 204) {
                    Log.d("PriviNexWrapper", "204 Received, getSurveysList");
                    callback.onSuccess(new JsonArray(), cancaller);
                }else if(status == 404){
                    Log.d("PriviNexWrapper", "response code of getSurveysList " + status);
                    // A 404 goes to the String overload of onFailure, while the failure path below
                    // passes the numeric status.
                    callback.onFailure("404 Not found");
                }else {
                    Log.d("PriviNexWrapper", "200 Ok Received, Completed offers");

                    // For other statuses, a null array produces no callback at all.
                    if (object != null) {
                        Log.d("PriviNexWrapper", " response code of getSurveysList " + status);
                        if (object instanceof JsonArray) {
                            JsonArray jsonArray = object;
                            callback.onSuccess(jsonArray, cancaller);
                        }
                    }
                }

            }

            @Override
            public void onFailure(int status, Object object) {
                Log.d("PriviNexWrapper", "response code of getOffersList " + status);
                callback.onFailure(status);
            }
        };
        // String concatenation turns a null refId into the text "null" before it reaches
        // getOffersJson.
        AdscendAPI.getAdscendAPI().getOffersJson(context, pubId, pubName, subId, "" + refId, listener);
    }

    /**
     * Maps results the same way as getOffersList, but for the surveys JSON and without the
     * cancaller flag. The object arrives as an Object and is forwarded only when it is a
     * JsonArray.
     */
    public static void getSurveysList(Context context, String pubId, String pubName, String subId, String refId, final JsonArrayRequestListener callback) {

        ADRequestListener listener = new ADRequestListener() {

            @Override
            public void onSuccess(int status, Object object) {

                if (status == 204) {
                    Log.d("PriviNexWrapper", "204 Received, getSurveysList");
                    callback.onSuccess(new JsonArray());
                }else if(status == 404){
                    Log.d("PriviNexWrapper", "response code of getSurveysList " + status);
                    callback.onFailure("404 Not found");
                }else {
                    Log.d("PriviNexWrapper", "200 Ok Received, Completed offers");

                    if (object != null) {
                        Log.d("PriviNexWrapper", " response code of getSurveysList " + status);
                        if (object instanceof JsonArray) {
                            JsonArray jsonArray = (JsonArray) object;
                            callback.onSuccess(jsonArray);
                        }
                    }
                }

            }

            @Override
            public void onFailure(int status, Object object) {
                Log.d("PriviNexWrapper", "response code of getSurveysList " + status);
                callback.onFailure(status);
            }
        };
        AdscendAPI.getAdscendAPI().getSurveysJson(context, pubId, pubName, subId, refId, listener);
    }

    /**
     * Returns the list of all transactions.
     * @param pubId
     * @param pubName
     * @param subId
     * @param callback
     */
    public static void getTransactionList(String pubId, String pubName, String subId, final JsonArrayRequestListener callback) {

        // Unlike the two list methods above, a 404 here reaches the numeric onFailure overload.
        ADRequestListener listener = new ADRequestListener() {

            @Override
            public void onSuccess(int status, Object object) {
                if (status == 204) {
                    Log.d("PriviNexWrapper", "204 Received, getTransactionList");
                    callback.onSuccess(new JsonArray());
                } else if (status == 404) {
                    Log.d("PriviNexWrapper", "response code of getTransactionList " + status);
                    callback.onFailure(status);
                } else {
                    if (object != null) {
                        Log.d("PriviNexWrapper", "response code of getTransactionList " + status);
                        if (object instanceof JsonArray) {
                            JsonArray jsonArray = (JsonArray) object;
                            callback.onSuccess(jsonArray);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int status, Object object) {
                Log.d("PriviNexWrapper", "response code of getTransactionList " + status);
                callback.onFailure(status);
            }
        };
        // getHistoryJson takes no Context, so this method can be called without one.
        AdscendAPI.getAdscendAPI().getHistoryJson(pubId, pubName, subId, listener);
    }
}
