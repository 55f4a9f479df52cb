/*
 * Shows the user's profile header above a list of payout options. onCreateView inflates the
 * layout, attaches a header and footer to the ListView and fills the header from the "myPrifle"
 * preferences, while the list stays invisible behind a spinner. The host later calls create with
 * the payout rows, which builds an ExchangeAdapter using the Glide RequestManager made in onCreate
 * and reveals the list. create needs initUI to have run, since it uses listView and progressBar.
 */
package com.torlerio.whafflock.Fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.torlerio.whafflock.Adapter.ExchangeAdapter;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.util.CommonUtil;
import com.torlerio.whafflock.util.CurrencyConverter;
import com.torlerio.whafflock.view.ImageViewRounded;

import java.util.ArrayList;

public class ExchageFragment extends BaseFragment {
    View mainView;
    View header, footer;
    ArrayList<ContentValues> payoutList;

    ListView listView;
    ExchangeAdapter exchangeAdapter;
    SharedPreferences myPrefs;
    ImageViewRounded imgIcon;
    TextView txtName, txtEarn;
    ProgressBar progressBar;

    RequestManager requestManager;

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

    /**
     * Keeps the rows for the adapter; a later call builds a new adapter and so replaces the shown
     * rows.
     */
    public void create(ArrayList<ContentValues> payoutList) {
        this.payoutList = payoutList;
        setAdapter();
    }

    public static ExchageFragment newInstance() {
        ExchageFragment fragment = new ExchageFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.exchage, container, false);

        // initUI must come first because setUserData writes into header views that initUI looks
        // up.
        initUI();
        setUserData();
        return mainView;
    }

    private void setUserData() {
        myPrefs= getActivity().getSharedPreferences("myPrifle", Context.MODE_PRIVATE);
        String fb_photo=myPrefs.getString("profile_url","");
        // A non-empty photo URL without "?type=large" gets it appended; a URL already containing
        // it, or an empty one, is left as it is.
        if(!fb_photo.equals("") && fb_photo.contains("?type=large") == false)
            fb_photo+="?type=large";

        // An empty stored URL shows a bundled placeholder drawable instead of loading an image.
        if(fb_photo.equals(""))
            imgIcon.setImageResource(R.drawable.menu_photo);
        else
            CommonUtil.LoadImage(getContext(), imgIcon, fb_photo);

        txtName.setText(myPrefs.getString("name",""));
        txtName.setSelected(true);
        // Defaults to 0 when no reserve was stored, so the header then shows the converted zero
        // amount.
        Float temp = myPrefs.getFloat("CURRENT_USER_RESERVE",0);

        txtEarn.setText(CurrencyConverter.ConvertString(getActivity(), temp));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void setAdapter() {
        // Glide.with(fragment) ties the RequestManager to this fragment's lifecycle, so image
        // loads made by the rows follow it.
        exchangeAdapter= new ExchangeAdapter(getActivity(),R.layout.exchage_item,payoutList, requestManager);
        listView.setAdapter(exchangeAdapter);
        listView.setDivider(null);
        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    private void initUI() {

        listView = (ListView) mainView.findViewById(R.id.listView);
        header = getActivity().getLayoutInflater().inflate(R.layout.exchage_header, null, false);
        footer = getActivity().getLayoutInflater().inflate(R.layout.exchage_foot, null, false);

        txtName = (TextView) header.findViewById(R.id.txtName);
        txtEarn = (TextView) header.findViewById(R.id.txtEarn);
        imgIcon = (ImageViewRounded) header.findViewById(R.id.imgIcon);
        progressBar = (ProgressBar) mainView.findViewById(R.id.progressBar);

        // Header and footer are added as non-selectable rows before any adapter is set, which
        // older ListView versions require; they also shift adapter positions by one in item
        // callbacks.
        listView.addHeaderView(header, null, false );
        listView.addFooterView(footer , null, false);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        imgIcon.setBorderColor(Color.TRANSPARENT);
        imgIcon.setBorderColor(Color.TRANSPARENT);
        // INVISIBLE rather than GONE keeps the list's space in the layout while the spinner shows;
        // setAdapter later makes it visible.
        listView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

}
