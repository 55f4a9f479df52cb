/*
 * Shows the user's notices in an expandable list fetched from the server. onCreateView inflates
 * the layout, initUI finds the list and spinner and shows the spinner, and getData then sends an
 * asynchronous request carrying the device country. The callback keeps only TYPE 1 rows, builds a
 * new adapter and hides the spinner. Item clicks toggle a single expanded detail view, tracked in
 * openView across clicks.
 */
package com.torlerio.whafflock.Fragment;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torlerio.whafflock.Auth.LoginInfo;
import com.torlerio.whafflock.Auth.ReslutCode;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.RecyclerAdapter.NoticeRecyclerAdapter;
import com.torlerio.whafflock.RecyclerData.NoticeRecycleritem;
import com.torlerio.whafflock.util.CommonUtil;
import com.torlerio.whafflock.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeFragment extends Fragment {
    /**
     * Holds the inflated layout, so initUI can only run after onCreateView has assigned it.
     */
    View mainView;
    RecyclerView recyclerView;
    NoticeRecyclerAdapter recyclerAdapter;
    ProgressBar progressBar;
    /**
     * Holds every row from the last successful response, including those whose TYPE is not 1 and
     * so are not shown.
     */
    ArrayList<ContentValues> listData;
    /**
     * The one detail layout currently expanded, kept between clicks so the next click can collapse
     * it.
     */
    View openView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.notice, container, false);
        // initUI must run before getData, because the response callback uses progressBar and
        // recyclerView and would fail on null fields.
        initUI();
        getData();
        return  mainView;
    }

    public void getData(){
        Map<String,Object> param = new HashMap<>();
        // Lets LoginInfo.AutoAuth add its entries to the same map before lang is added and the map
        // is sent.
        LoginInfo.AutoAuth(this.getActivity(),param);
        // Sends the upper-cased country part of the default locale, e.g. "US" for en_US, or an
        // empty string when the locale has no country.
        param.put("lang", Locale.getDefault().getCountry().toUpperCase());
        HttpUtil.getHttpJson(getActivity().getString(R.string.host)+"User/NotificationData",param,JSONObject.class,new HttpUtil.OnResultListener<JSONObject>(){

            @Override
            public void onResult(JSONObject result, int errorCode) {
                // The response can arrive after the fragment has left its activity; returning here
                // avoids the getActivity calls below on a null or finishing activity.
                if(NoticeFragment.this.getActivity() == null || NoticeFragment.this.getActivity().isFinishing()){
                    return;
                }
                // Only a 200 code with a non-null body is parsed; anything else shows message code
                // 1.
                if(errorCode == 200 && result != null){
                    JSONObject data = null;
                    try {
                        data = result.getJSONObject("data");
                        listData = CommonUtil.getListDic(data,"NOTICE_LIST");
                        ArrayList<NoticeRecycleritem> reycleData = new ArrayList<>();
                        // Filters by TYPE, e.g. rows with types 1, 2, 1 give two list items, both
                        // built with item type 1.
                        for(int i = 0; i < listData.size(); i++){
                            int type = listData.get(i).getAsInteger("TYPE");
                            if(type == 1){
                                reycleData.add(new NoticeRecycleritem(1, listData.get(i)));
                            }
                        }
                        // A new adapter is built on each getData call, replacing any earlier one
                        // along with its click listener.
                        recyclerAdapter = new NoticeRecyclerAdapter(getActivity().getApplicationContext(),reycleData);
                        progressBar.setVisibility(View.GONE);
                        recyclerView.setAdapter(recyclerAdapter);
                        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
                        recyclerAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                // Toggle rule: when an expanded view is visible, any click, even
                                // on a different row, only collapses it. So clicking row A opens
                                // A, clicking row B closes A, and clicking B again opens B.
                                if(openView != null && openView.getVisibility()== View.VISIBLE){
                                    openView.setVisibility(View.GONE);
                                }else{
                                    openView = view.findViewById(R.id.openLayout);
                                    openView.setVisibility(View.VISIBLE);

                                }
                            }
                        });


                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                        // Reports a malformed response with the same message code 1 as a failed
                        // request.
                        ReslutCode.showErrorMSG(getActivity(),1);
                    }
                }else{
                    ReslutCode.showErrorMSG(getActivity(),1);
                }
            }


        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initUI(){
        /** init RecyclerView*/
        recyclerView = (RecyclerView) mainView.findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) mainView.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
    }

}
