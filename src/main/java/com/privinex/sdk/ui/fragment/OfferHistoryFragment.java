/*
 * Lists the user's transaction history in a ListView. Each time the view is created,
 * loadTransactionHistory shows a progress bar and requests the history from AdscendAPI.getHistory
 * using the static pubId, adwallId and subId1 values. Either callback hides the bar. A non-empty
 * result is wrapped in an adapter that renders each Transaction in a recycled TransactionView row.
 */
package com.privinex.sdk.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.privinex.sdk.R;
import com.privinex.sdk.rest.AdscendAPI;
import com.privinex.sdk.rest.model.Transaction;
import com.privinex.sdk.rest.video.ADRequestListener;
import com.privinex.sdk.ui.TransactionView;
import com.privinex.sdk.util.Util;

import java.util.List;

public class OfferHistoryFragment extends Fragment {

    private final String TAG = Util.tag(getClass().getSimpleName());

    private ListView mListView;
    private ProgressBar mProgressBar;
    
    public static OfferHistoryFragment newInstance() {
        return new OfferHistoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.adscend_fragment_offer_history, container, false);
        mListView = (ListView) v.findViewById(R.id.fragment_offer_history_list);
        mProgressBar = (ProgressBar) v.findViewById(R.id.fragment_offer_history_progressbar);
        Log.d(TAG, "onCreateView");

        // Called only after the list and progress bar are bound, because the request and its
        // callbacks use both.
        loadTransactionHistory();

        return v;
    }

    public void loadTransactionHistory() {

        mProgressBar.setVisibility(View.VISIBLE);
        AdscendAPI.getAdscendAPI().getHistory(AdscendAPI.pubId, AdscendAPI.adwallId, AdscendAPI.subId1, new ADRequestListener() {

            @Override
            public void onSuccess(int statusCode, Object object) {
                // The callback's Object is cast to a list of transactions without a type check.
                List<Transaction> transactions = (List<Transaction>) object;
                // A null or empty result, or a fragment no longer attached to an activity, leaves
                // the list unchanged. getActivity supplies the adapter's context.
                if (transactions != null && transactions.size() > 0 && getActivity() != null) {
                    TransactionsAdapter adapter = new TransactionsAdapter(getActivity(), 0, transactions);
                    mListView.setAdapter(adapter);
                }
                // The bar is hidden whether or not any rows were shown.
                mProgressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Object object) {
                Log.d(TAG, "loadTransactionHistory onFailure()");
                mProgressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    private class TransactionsAdapter extends ArrayAdapter<Transaction> {

        /**
         * Resource 0 is passed because getView inflates its own row layout.
         */
        public TransactionsAdapter(Context context, int resource, List<Transaction> transactions) {
            super(context, resource, transactions);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row is reused. The row layout's root must be a TransactionView for either
            // cast to succeed.
            TransactionView txView = (TransactionView) convertView;
            if (txView == null) {
                txView = (TransactionView) LayoutInflater.from(getContext()).inflate(R.layout.adscend_list_item_transaction, parent, false);
            }
            txView.setModel(getItem(position));
            return txView;
        }
    }
}
