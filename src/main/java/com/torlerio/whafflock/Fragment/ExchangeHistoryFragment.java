/*
 * Shows past exchange rows in a RecyclerView. onCreateView inflates the layout with a spinner on,
 * and create, called by the host once the data arrives, either shows the empty state or passes the
 * rows to setListAdapter. create must run before setListAdapter, because it allocates the item
 * list that setListAdapter appends to.
 */
package com.torlerio.whafflock.Fragment;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.RecyclerAdapter.ExchangeHistoryRecyclerAdapter;
import com.torlerio.whafflock.RecyclerData.ExchangeHistoryRecyclerItem;

import java.util.ArrayList;

public class ExchangeHistoryFragment extends BaseFragment {

    View mainView;
    RecyclerView recyclerView;
    ExchangeHistoryRecyclerAdapter recyclerAdapter;
    /**
     * Holds the wrapped items given to the adapter; it stays null until create runs.
     */
    ArrayList<ExchangeHistoryRecyclerItem> exchangeHistoryList;
    ProgressBar progressBar;
    ImageView noneImg;
    TextView noneTxt;

    RequestManager requestManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void create(ArrayList<ContentValues> exchangeHistoryList) {
        // Glide.with(this) needs the fragment to be attached to an activity, so create must not be
        // called before that.
        requestManager = Glide.with(this);
        // A new list on each create means repeated calls show only the latest rows instead of
        // piling them up.
        this.exchangeHistoryList = new ArrayList<>();
        // Empty input hides the spinner and shows the empty image and text; no adapter is set in
        // that case.
        if(exchangeHistoryList.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            noneTxt.setVisibility(View.VISIBLE);
            noneImg.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
        else {
            setListAdapter(exchangeHistoryList);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.exchangehistory, container, false);

        noneImg = (ImageView) mainView.findViewById(R.id.noneImg);
        noneTxt = (TextView) mainView.findViewById(R.id.noneTxt);

        recyclerView = (RecyclerView) mainView.findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) mainView.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        super.onCreateView(inflater, container, savedInstanceState);
        return mainView;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    public static ExchangeHistoryFragment newInstance() {
        ExchangeHistoryFragment fragment = new ExchangeHistoryFragment();
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Appends one view-type-1 item per row, in input order, and then binds a new adapter; calling
     * it twice without create in between would show the first rows twice.
     */
    public void setListAdapter(ArrayList<ContentValues> exchangeHistoryList) {
        for(int i = 0 ; i<exchangeHistoryList.size() ; i++) {
            ContentValues cv = exchangeHistoryList.get(i);
            ExchangeHistoryRecyclerItem item = new ExchangeHistoryRecyclerItem(1 ,cv);
            this.exchangeHistoryList.add(item);
        }
        recyclerAdapter = new ExchangeHistoryRecyclerAdapter(getActivity().getApplicationContext() , this.exchangeHistoryList);
        recyclerView.setAdapter(recyclerAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));

        // Views are switched only after the adapter is bound.
        noneTxt.setVisibility(View.GONE);
        noneImg.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

}
