/*
 * Shows earned-reward rows in a RecyclerView. onCreateView inflates the layout with a spinner on,
 * and the host later passes rows to create, which either shows the empty-state image and text or
 * hands the rows to setListAdapter to build one item per row. Both methods use views looked up in
 * onCreateView, so they must only run after the view is created.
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

import com.torlerio.whafflock.R;
import com.torlerio.whafflock.RecyclerAdapter.EarndRecyclerAdapter;
import com.torlerio.whafflock.RecyclerData.EarnedRecyclerItem;

import java.util.ArrayList;
import java.util.List;

public class EarnedFragment extends BaseFragment {

    View mainView;

    RecyclerView recyclerView;
    EarndRecyclerAdapter recyclerAdapter;

    TextView txtNone;
    ImageView imgNone;

    private ProgressBar loadingBar;

    /**
     * Empty input is handled here, and the spinner is hidden; setListAdapter repeats the same
     * check, so it also holds when that public method is called directly.
     */
    public void create(ArrayList<ContentValues> earndList) {
        if(earndList.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            txtNone.setVisibility(View.VISIBLE);
            imgNone.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        }
        else {
            setListAdapter(earndList);
        }
    }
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

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    public static EarnedFragment newInstance() {
        EarnedFragment fragment = new EarnedFragment();
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.earned, container, false);

        txtNone = (TextView) mainView.findViewById(R.id.noneTxt);
        imgNone = (ImageView) mainView.findViewById(R.id.noneImg);

        recyclerView = (RecyclerView) mainView.findViewById(R.id.recyclerView);

        loadingBar = (ProgressBar)mainView.findViewById(R.id.progressBar);
        // Stays visible until create or setListAdapter runs; nothing else hides it.
        loadingBar.setVisibility(View.VISIBLE);

        super.onCreateView(inflater, container, savedInstanceState);
        return mainView;
    }

    /**
     * Builds a fresh adapter on each call, so a second call replaces the shown rows rather than
     * appending to them.
     */
    public void setListAdapter(ArrayList<ContentValues> earndList) {
        loadingBar.setVisibility(View.GONE);

        if(earndList.size() == 0) {
            imgNone.setVisibility(View.VISIBLE);
            txtNone.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

        } else {

            List<EarnedRecyclerItem> listArr = new ArrayList<EarnedRecyclerItem>();
            for(ContentValues cv : earndList) {

                // All rows share view type 1 and keep their ContentValues unchanged, in input
                // order.
                EarnedRecyclerItem item = new EarnedRecyclerItem(1 ,cv);
                listArr.add(item);
            }

            recyclerAdapter = new EarndRecyclerAdapter(getActivity().getApplicationContext(),listArr);
            recyclerView.setAdapter(recyclerAdapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));

            // Visibility is switched only after the adapter is set, so the list appears with its
            // data already bound.
            txtNone.setVisibility(View.GONE);
            imgNone.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }


}
