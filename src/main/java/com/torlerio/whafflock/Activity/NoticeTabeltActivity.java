/*
 * Shows the server's notice list in a dialog-styled window. onCreate builds the views, then
 * getData posts the auth parameters and the device region to User/NotificationData. The callback
 * keeps only entries of TYPE 1, fills the list and hides the progress bar. Tapping a row shows its
 * openLayout, and touches outside the window's bounds are dropped.
 */
package com.torlerio.whafflock.Activity;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.torlerio.whafflock.Adapter.NoticeAdapter;
import com.torlerio.whafflock.Auth.LoginInfo;
import com.torlerio.whafflock.Auth.ReslutCode;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.util.CommonUtil;
import com.torlerio.whafflock.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeTabeltActivity extends Activity {
    Button btnClose;
    String url;
    ListView listView;
    NoticeAdapter listAdapter;
    ArrayList<ContentValues> listData;

    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_dialog_notice);
        initUI();

        getData();
    }

    public void getData(){
        Map<String, Object> params = new HashMap<>();
        LoginInfo.AutoAuth(getApplicationContext(), params);
        Locale locale = Locale.getDefault();
        // The value sent as "lang" is the region of the default locale, not its language: a locale
        // of en_US sends US.
        String lang = locale.getCountry().toUpperCase();
        params.put("lang", lang);

        HttpUtil.getHttpJson(getApplicationContext().getString(R.string.host) + "User/NotificationData", params, JSONObject.class, new HttpUtil.OnResultListener<JSONObject>() {
            @Override
            public void onResult(JSONObject httpResult, int statusCode) {
                // Anything but a 200 with a body shows error 1; on this path the progress bar is
                // not hidden.
                if (statusCode == 200 && httpResult != null) {
                    try {
                        JSONObject data = httpResult.getJSONObject("data");
                        listData = CommonUtil.getListDic(data, "NOTICE_LIST");

                        ArrayList<Integer> deleteIndex = new ArrayList<Integer>();
                        for(int i = 0; i < listData.size(); i++){
                            // Every entry needs an integer TYPE, because the comparison unboxes
                            // it. Only entries of TYPE 1 stay in the list, as on the phone.
                            if(listData.get(i).getAsInteger("TYPE") != 1){
                                deleteIndex.add(i);
                            }
                        }

                        // Removing from the highest index down keeps the indices still pending
                        // valid: to delete indices 1 and 3 of five items, 3 goes first and then 1.
                        // intValue() selects remove(int) rather than remove(Object).
                        for (int i = deleteIndex.size()-1; i >= 0; i--){
                            listData.remove(deleteIndex.get(i).intValue());
                        }

                        // A new adapter is built for each response, holding the filtered list.
                        listAdapter = new NoticeAdapter(getApplicationContext(), R.layout.notice_item, listData);
                        listView.setAdapter(listAdapter);

                        progressBar.setVisibility(View.GONE);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                        ReslutCode.showErrorMSG(getApplicationContext(), 1);
                    }
                } else {
                    ReslutCode.showErrorMSG(getApplicationContext(), 1);
                }
            }
        });
    }

    private void initUI() {
        btnClose = (Button) findViewById(R.id.btnClose);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        listView = (ListView) findViewById(R.id.listView);
        setListener();
    }

    private void setListener() {
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // openView is the last row expanded. If it is still visible, any tap only hides it
                // and the tapped row stays closed; if it is already hidden, or nothing was
                // expanded yet, the tapped row's panel is shown and remembered.
                if (openView != null) {
                    if(openView.getVisibility() == View.VISIBLE) {
                        openView.setVisibility(View.GONE);
                    } else  {
                        openView = view.findViewById(R.id.openLayout);
                        openView.setVisibility(View.VISIBLE);
                    }
                } else {
                    openView = view.findViewById(R.id.openLayout);
                    openView.setVisibility(view.VISIBLE);
                }
            }
        });


    }

    View openView;
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches outside the decor view's hit rectangle return false without dispatch, so they
        // never reach the window's views or the activity's own onTouchEvent.
        Rect dialogBounds = new Rect();
        getWindow().getDecorView().getHitRect(dialogBounds);
        if (!dialogBounds.contains((int) ev.getX(), (int) ev.getY())) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
