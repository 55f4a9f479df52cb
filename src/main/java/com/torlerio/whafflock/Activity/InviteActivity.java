/*
 * Invitation screen that shares the main layout: a custom action bar, a side drawer menu and a
 * tabbed ViewPager. onCreate binds the views, builds the pager, requests the first page of invited
 * users and installs the listeners. The server's list goes to the pager fragment at index 1 once
 * that fragment reports it has been added. Every resume re-reads login state and the cached
 * profile from SharedPreferences. Drawer menu taps either start another screen or call static
 * MainActivity methods, and most of these also finish this activity.
 */
package com.torlerio.whafflock.Activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlerio.whafflock.Adapter.MenuListAdapter;
import com.torlerio.whafflock.Auth.LoginInfo;
import com.torlerio.whafflock.Auth.LoginPopup;
import com.torlerio.whafflock.Auth.ReslutCode;
import com.torlerio.whafflock.Fragment.BaseFragment;
import com.torlerio.whafflock.Fragment.InviteListFragment;
import com.torlerio.whafflock.PagerAdapter.InvitePagerAdapter;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.util.CommonUtil;
import com.torlerio.whafflock.util.CurrencyConverter;
import com.torlerio.whafflock.util.HttpUtil;
import com.torlerio.whafflock.util.OnSwipeTouchListener;
import com.torlerio.whafflock.view.ImageViewRounded;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteActivity extends AppCompatActivity
{
    ActionBar ab = null;

    View customActionbar = null;
    FragmentManager fm;
    PagerTabStrip indicator;
    ViewPager pager;
    OnSwipeTouchListener swipeTouchListener;

    /**
     * Public handle to this instance. It is set in onCreate and cleared in onDestroy, so it is
     * null once the activity is destroyed.
     */
    public Activity activity;

    TextView txtTotalEarn;
    RelativeLayout btnClose, btnMenu;
    ImageViewRounded imgFacebookIcon;
    TextView txtLogout, txtId;
    DrawerLayout drawerLayout;

    InvitePagerAdapter pagerAdapter;

    private RelativeLayout drawerView;
    private ListView menuList;
    MenuListAdapter menuAdapter;

    TextView txtIcon;
    ImageView imgIcon;


    ArrayList<ContentValues> inviteList;

    /**
     * Sent as pageSize with lastUserInviteSeq -1. This class only ever makes that single request,
     * so at most this many entries are asked for.
     */
    final int PageSize = 20;

    /**
     * The order matters: initUI binds the views that setAdapter and setListener use, and
     * setListener builds the swipe listener that dispatchTouchEvent reads.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        activity = this;

        initUI();
        setAdapter();
        getInviteData();
        setListener();
    }

    private void initUI()
    {
        ab = getSupportActionBar();

        // The action bar shows only the inflated custom layout. Title and home icon are turned
        // off.
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowCustomEnabled(true);
        customActionbar = LayoutInflater.from(this).inflate(R.layout.custom_actionbar, null);
        ab.setCustomView(customActionbar, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        ((Toolbar) customActionbar.getParent()).setContentInsetsAbsolute(0, 0);
        ab.show();

        txtTotalEarn = (TextView) findViewById(R.id.txtTotalEarn);
        btnClose = (RelativeLayout) findViewById(R.id.btnClose);
        btnMenu = (RelativeLayout) customActionbar.findViewById(R.id.btnMenu);

        imgFacebookIcon = (ImageViewRounded) findViewById(R.id.imgFacebookIcon);
        imgFacebookIcon.setBorderColor(Color.TRANSPARENT);
        txtLogout = (TextView) findViewById(R.id.txtLogout);
        txtId = (TextView) findViewById(R.id.txtId);
        // Selecting the TextView lets a marquee ellipsize setting from the layout scroll a long
        // name.
        txtId.setSelected(true);


        txtIcon = (TextView)customActionbar.findViewById(R.id.txtIcon);
        imgIcon = (ImageView) customActionbar.findViewById(R.id.imgIcon);

        // One array feeds both the drawer menu and the bar title. Index 5 is the title shown here,
        // and tapping menu position 5 does nothing.
        String strArray[] = getResources().getStringArray(R.array.menu_list);

        txtIcon.setVisibility(View.VISIBLE);
        imgIcon.setVisibility(View.INVISIBLE);
        txtIcon.setText(strArray[5]);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerView = (RelativeLayout) findViewById(R.id.drawerView);
        // The drawer starts locked closed. The pager's scroll-state callback unlocks it only while
        // page 0 is current.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerView);
        drawerLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back is consumed only while the drawer is open, and it closes the drawer.
                // Otherwise the key passes on.
                if (keyCode == KeyEvent.KEYCODE_BACK && drawerLayout.isDrawerOpen(drawerView)) {
                    drawerLayout.closeDrawer(drawerView);
                    return true;
                } else {
                    return false;
                }
            }
        });

        menuList = (ListView) findViewById(R.id.listView);
        menuList.setDivider(null);

        menuAdapter = new MenuListAdapter(getApplicationContext(), R.layout.menu_item, strArray);
        menuList.setAdapter(menuAdapter);
    }

    private void setAdapter()
    {
        pager = (ViewPager) findViewById(R.id.pager);
        // Up to 7 pages on each side of the current one are kept alive, so swiping does not
        // destroy fragments such as the one that receives the invite list.
        pager.setOffscreenPageLimit(7);
        fm = getSupportFragmentManager();

        pagerAdapter = new InvitePagerAdapter(fm, this);
        indicator = (PagerTabStrip) findViewById(R.id.indicator);
        ViewPager.LayoutParams params = (ViewPager.LayoutParams) indicator.getLayoutParams();
        // Marking the tab strip as a decor view makes the ViewPager lay it out as a fixed header
        // rather than treat it as a page.
        params.isDecor = true;
        indicator.setDrawFullUnderline(true);
        indicator.setTabIndicatorColorResource(R.color.PagerTabStrip_footter);

        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(0);
        pager.setOnTouchListener(swipeTouchListener);
    }

    private void getInviteData()
    {
        String strURI = getString(R.string.host) + "invite/ListInviteUser";

        // LoginInfo.AutoAuth gets the map before the paging keys are added, and all of these keys
        // go out as the query.
        Map<String, Object> queryMap = new HashMap();

        LoginInfo.AutoAuth(getApplicationContext(), queryMap);
        queryMap.put("lastUserInviteSeq", -1);
        queryMap.put("pageSize", PageSize);

        HttpUtil.getHttpJson(strURI, queryMap, JSONObject.class, new HttpUtil.OnResultListener<JSONObject>() {
            public void onResult(JSONObject json, int statusCode) {
                // A null response leaves the list unset and shows no message.
                if (json == null)
                    return;
                try
                {
                    // Only errorCode 0 is treated as success. Any other code is passed to
                    // ReslutCode.showErrorMSG for the user message.
                    if(json.getInt("errorCode") == 0)
                    {
                        JSONObject data = json.getJSONObject("data");

                        // Kept in a field so the nested callbacks below can reach it later.
                        inviteList = CommonUtil.getListDic(data, "InviteList");

                        // The request targets pager index 1. f.create is called from the
                        // fragment's OnAddedListener, so the list is applied when that callback
                        // fires rather than immediately.
                        pagerAdapter.getFragment(new InvitePagerAdapter.OnFragmentCreate<InviteListFragment>(1) {
                            @Override
                            public void getFragment(final InviteListFragment f) {
                                f.setOnAddedListener(new BaseFragment.OnAddedListener() {
                                    @Override
                                    public void onComplete() {
                                        f.create(inviteList);
                                    }
                                });
                            }
                        });

                    }
                    else
                    {
                        ReslutCode.showErrorMSG(getApplicationContext(), json.getInt("errorCode"));
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Each touch reaching the activity goes to the swipe gesture detector first, then normal
     * dispatch carries on. Swipes are therefore seen anywhere on screen while child views still
     * receive events. This relies on setListener having already created swipeTouchListener.
     */
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        swipeTouchListener.getGestureDetector().onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        activity = null;
    }

    @Override
    public void onBackPressed()
    {
        // Back closes an open drawer first. Only a second press leaves the screen.
        if(drawerLayout.isDrawerOpen(drawerView))
        {
            drawerLayout.closeDrawer(drawerView);
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so the earnings and profile reflect changes made in other screens.
        checkLogin();
        super.onResume();
    }
    public void checkLogin()
    {
        // A logged-out user sees no earnings and the default menu photo. setUserProfile still runs
        // in both cases.
        if(!LoginInfo.checkLogin(this))
        {
            txtTotalEarn.setVisibility(View.GONE);
            imgFacebookIcon.setImageResource(R.drawable.menu_photo);
        }
        else
        {
            txtTotalEarn.setVisibility(View.VISIBLE);
        }

        setUserProfile();
    }
    private void setUserProfile()
    {
        // The cached profile is read from the private "myPrifle" preferences. The reserve defaults
        // to 0 and the photo URL defaults to an empty string.
        SharedPreferences appPref = getSharedPreferences("myPrifle", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = appPref.edit();

        Float currentReserve = appPref.getFloat("CURRENT_USER_RESERVE", 0.f);
        String strURL = appPref.getString("profile_url", "");

        {
            txtTotalEarn.setText(CurrencyConverter.ConvertString(this, currentReserve));

            // The isfirst flag is cleared only when it is currently true and the cached reserve is
            // above zero. It is written once with apply.
            if(appPref.getBoolean("isfirst", false) && currentReserve > 0.f)
            {
                editor.putBoolean("isfirst", false);
                editor.apply();
            }

            String strYourName = appPref.getString("name", null);
            txtId.setText(strYourName);
            txtId.setVisibility(View.VISIBLE);

            // The large-size query is appended unless it is already present. For example, "a/b"
            // becomes "a/b?type=large", and an empty URL becomes "?type=large".
            if (!strURL.contains("?type=large"))
            {
                strURL += "?type=large";
            }

            CommonUtil.LoadImage(this, imgFacebookIcon, strURL);
            imgFacebookIcon.setBorderColor(Color.TRANSPARENT);
            txtLogout.setVisibility(View.GONE);
        }
    }

    private void setListener() {

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The lock mode is recomputed from the current item on every scroll-state change.
                // Page 0 unlocks the drawer for dragging, and any other page locks it closed.
                if (pager.getCurrentItem() == 0) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, drawerView);
                } else {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerView);
                }
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The swipes mirror the drawer lock: a right swipe opens the drawer and a left swipe
        // closes it, both only on page 0. The gesture detector comes from OnSwipeTouchListener.
        swipeTouchListener = new OnSwipeTouchListener(this)
        {
            @Override
            public void onSwipeRight()
            {
                if(pager.getCurrentItem() == 0 && !drawerLayout.isDrawerOpen(drawerView))
                {
                    drawerLayout.openDrawer(drawerView);
                }
            }
            @Override
            public void onSwipeLeft()
            {
                if(pager.getCurrentItem() == 0 && drawerLayout.isDrawerOpen(drawerView))
                {
                    drawerLayout.closeDrawer(drawerView);
                    drawerLayout.closeDrawers();
                }
            }
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        };


        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The menu button toggles the drawer regardless of the lock mode or the current
                // page.
                if(!drawerLayout.isDrawerOpen(drawerView))
                {
                    drawerLayout.openDrawer(drawerView);
                }
                else
                {
                    drawerLayout.closeDrawer(drawerView);
                }
            }
        });

        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The drawer is closed before any branch runs, including positions that do
                // nothing.
                drawerLayout.closeDrawer(drawerView);

                if (position == 0)
                {
                    // Position 0 needs a login. When checkLoginForPopUp returns false, nothing is
                    // started.
                    if(!LoginPopup.checkLoginForPopUp(InviteActivity.this))
                        return;

                    // The tablet notice screen is started without finishing this one, so back
                    // returns here. The phone branch finishes this activity.
                    if(CommonUtil.checkIfTablet()) {
                        Intent intent = new Intent(getApplicationContext(), NoticeTabeltActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);

                        startActivity(intent);
                    }else{
                        Intent intent = new Intent(getApplicationContext(), NoticeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);

                        startActivity(intent);
                        finish();
                    }
                }
                else if (position == 1)
                {
                    Intent intent = new Intent(getApplicationContext(), EarningActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);

                    startActivity(intent);
                    finish();
                }
                else if (position == 2)
                {
                    // Positions 2 and 4 do not start a screen. They call static MainActivity
                    // methods and then finish, returning to whatever activity is beneath.
                    MainActivity.setPremiumPager();
                    finish();
                }
                else if (position == 3)
                {
                    Intent intent = new Intent(getApplicationContext(), ExchageActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);

                    startActivity(intent);
                    finish();
                }
                else if (position == 4)
                {
                    MainActivity.setPayoutRequset();
                    finish();
                }
                else if (position == 5)
                {

                }
                else if (position == 6)
                {
                    Intent intent = new Intent(getApplicationContext(), TutorialActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);

                    startActivity(intent);
                    finish();
                }
                else if (position == 7)
                {
                    // FAQ opens on top without flags or finish, so closing it comes back here.
                    Intent intent = new Intent(getApplicationContext(), FaqActivity.class);
                    startActivity(intent);
                }
                else if (position == 8)
                {
                    // The facebook_url string resource is opened with ACTION_VIEW, letting the
                    // system choose the handler.
                    Uri uri = Uri.parse(String.valueOf(getString(R.string.facebook_url)));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
                else if (position == 9)
                {
                    // As with position 0, the tablet settings screen leaves this activity running,
                    // while the phone version clears the top and finishes it.
                    if(CommonUtil.checkIfTablet()) {
                        Intent intent = new Intent(getApplicationContext(), SettingTabletActivity.class);
                        startActivity(intent);
                    }else {
                        Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);

                        startActivity(intent);
                        finish();
                    }
                }
            }
        });

    }
}
