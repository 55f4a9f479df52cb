/*
 * Shows a list of coupon rows handed in by the host. onCreateView inflates the layout with the
 * spinner showing; create then stores the rows, and setData filters them and either binds a
 * RecyclerView or reveals the empty-state image and text. create touches views looked up in
 * onCreateView, so it must only be called after the view exists.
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
import com.torlerio.whafflock.RecyclerAdapter.CouponRecyclerAdapter;
import com.torlerio.whafflock.RecyclerData.CouponRecyclerItem;

import java.util.ArrayList;
import java.util.List;

public class CouponFragment extends BaseFragment {

    View mainView;
    /**
     * refundList holds every row passed to create; sortList is rebuilt on each setData call and
     * keeps only the rows that pass the filter.
     */
    ArrayList<ContentValues> refundList , sortList;

    RecyclerView recyclerView;
    CouponRecyclerAdapter recyclerAdapter;
    ProgressBar progressBar;
    ImageView noneImg;
    TextView noneTxt;

    RequestManager requestManager;

    /**
     * Replaces the stored rows and redraws at once; called before onCreateView, progressBar is
     * still null and setData throws.
     */
    public void create(ArrayList<ContentValues> refundList) {
        this.refundList = refundList;
        setData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestManager = Glide.with(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    public static CouponFragment newInstance() {
        CouponFragment fragment = new CouponFragment();
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.coupon, container, false);

        recyclerView = (RecyclerView) mainView.findViewById(R.id.recyclerView);

        noneImg = (ImageView) mainView.findViewById(R.id.noneImg);
        noneTxt = (TextView) mainView.findViewById(R.id.noneTxt);

        progressBar = (ProgressBar) mainView.findViewById(R.id.progressBar);
        // The spinner stays up until create runs, since setData is the only place that hides it.
        progressBar.setVisibility(View.VISIBLE);

        super.onCreateView(inflater, container, savedInstanceState);
        return mainView;
    }

    private void setData() {

        progressBar.setVisibility(View.GONE);
        sortList = new ArrayList<>();

        for(int i = 0 ; i < refundList.size() ; i++) {
            ContentValues cv = refundList.get(i);
            // Every row must carry an integer "type"; getAsInteger returns null for a missing key,
            // and unboxing that null throws.
            int type = cv.getAsInteger("type");

            // Keeps only types 3 and 5 whose STATUS is 1. For example, rows (type 3, status 1),
            // (type 5, status 0) and (type 4) yield one item, and the type-4 row is dropped
            // without its STATUS being read.
            if(type == 3 || type == 5) {

                int status = cv.getAsInteger("STATUS");
                if(status == 1) {
                    sortList.add(cv);
                }
            }
        }

        // Both an empty input list and a list where no row passes the filter end up here.
        if(sortList.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            noneTxt.setVisibility(View.VISIBLE);
            noneImg.setVisibility(View.VISIBLE);
        } else {


            recyclerView.setVisibility(View.VISIBLE);
            noneTxt.setVisibility(View.GONE);
            noneImg.setVisibility(View.GONE);

            List<CouponRecyclerItem> recyclerList = new ArrayList<>();
            for(ContentValues cv : sortList) {

                // Every row is wrapped with the same view type 1, so the adapter sees a
                // single-layout list in input order.
                CouponRecyclerItem item = new CouponRecyclerItem(1 ,cv);
                recyclerList.add(item);

            }

            // A new adapter and layout manager are made on each call, so a second create replaces
            // the shown rows rather than adding to them.
            recyclerAdapter = new CouponRecyclerAdapter(getActivity().getApplicationContext(), recyclerList);
            recyclerView.setAdapter(recyclerAdapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        }

    }
}
