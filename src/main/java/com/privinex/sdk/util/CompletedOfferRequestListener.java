package com.privinex.sdk.util;

import java.util.ArrayList;
import java.util.Map;

/**
 * Listener for PriviNexWrapper.getCompletedTransactions.
 */
public interface CompletedOfferRequestListener {
    /**
     * One map per completed transaction not reported before, with the keys "CurrencyAdjustment",
     * "OfferName" and "TransactionID ".
     * @param completedOffers
     */
    void onSuccess(ArrayList<Map<String, String>> completedOffers);

    /**
     * The status code of the failed request
     * @param error
     */
    void onFailure(Object error);
}
