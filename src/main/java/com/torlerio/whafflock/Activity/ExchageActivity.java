/*
 * Shows the user's exchange data as tabbed pages in a ViewPager, with a side drawer menu that
 * opens other screens. onCreate builds the views, loads the exchange data and then wires the
 * listeners. The data comes from the cache after a one-second delay, or from the server if nothing
 * is cached. The refund list it contains is passed to the fragments the adapter hands back for 0
 * and 1, each filled once it reports being added. Each onResume re-checks the login and fetches
 * the current reserve, stores it in the "myPrifle" preferences and shows it in the total-earn
 * label.
 */
package com.torlerio.whafflock.Activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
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
import com.torlerio.whafflock.Fragment.CouponFragment;
import com.torlerio.whafflock.Fragment.ExchangeHistoryFragment;
import com.torlerio.whafflock.PagerAdapter.ExchangePagerAdapter;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.util.CommonUtil;
import com.torlerio.whafflock.util.CurrencyConverter;
import com.torlerio.whafflock.util.HttpUtil;
import com.torlerio.whafflock.util.OnSwipeTouchListener;
import com.torlerio.whafflock.view.CustomPagerTabStrip;
import com.torlerio.whafflock.view.ImageViewRounded;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity behind the exchange screen. A gesture listener seen through dispatchTouchEvent and the
 * menu button both open and close the drawer. Edge-dragging the drawer is only unlocked while the
 * first page is shown.
 */
public class ExchageActivity extends AppCompatActivity {
    ActionBar ab = null;
    View customActionbar = null;
    CustomPagerTabStrip indicator;

    FragmentManager fm;
    ExchangePagerAdapter pagerAdapter;
    ViewPager pager;

    TextView txtIcon;
    ImageView imgIcon;

    TextView txtTotalEarn;
    TextView txtLogout;
    TextView txtId;
    RelativeLayout btnClose;
    RelativeLayout btnMenu;
    OnSwipeTouchListener swipeTouchListener;

    DrawerLayout drawerLayout;
    private RelativeLayout drawerView;

    private ListView menuList;
    MenuListAdapter menuAdapter;

    ImageViewRounded imgFacebookIcon;

    ArrayList<ContentValues> payoutList;
    /**
     * Filled by complete from "ListUserRefund". The fragment callbacks read this field when they
     * finally run, not when they are registered.
     */
    ArrayList<ContentValues> refundList;

    /**
     * Read from the "relogin" intent extra; stays false when the activity is started without
     * extras.
     */
    boolean isReLogin = false;

    /**
     * Order matters: initUI must create pagerAdapter and the views before getData, because
     * complete uses pagerAdapter. setListener also needs btnClose, btnMenu, pager and menuList to
     * exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        initUI();
        getData();
        setListener();
    }

    /**
     * Feeds every touch to the swipe gesture detector before normal dispatch, so swipes are
     * noticed even when a child view consumes the event. The detector's return value is ignored.
     * swipeTouchListener must already exist, which holds because setListener runs during onCreate.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        swipeTouchListener.getGestureDetector().onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @SuppressLint("NewApi")
    private void initUI() {
        pager = (ViewPager) findViewById(R.id.pager);
        // Keeps up to seven pages on each side of the current one alive, so the fragments filled
        // by complete are not torn down while the user swipes.
        pager.setOffscreenPageLimit(7);
        fm = getSupportFragmentManager();
        pagerAdapter = new ExchangePagerAdapter(fm, this);

        indicator = (CustomPagerTabStrip) findViewById(R.id.indicator);
        // Marking the tab strip as a decor view makes the ViewPager lay it out as a fixed header
        // instead of treating it as a page.
        ViewPager.LayoutParams params = (ViewPager.LayoutParams)indicator.getLayoutParams();
        params.isDecor = true;

        indicator.setDrawFullUnderline(false);
        indicator.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        indicator.setTabIndicatorColorResource(R.color.PagerTabStrip_footter);

        pager.setAdapter(pagerAdapter);

        ab = getSupportActionBar();
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowCustomEnabled(true);

        customActionbar = LayoutInflater.from(this).inflate(R.layout.custom_actionbar, null);
        ab.setCustomView(customActionbar, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT));

        // After setCustomView the custom bar sits inside the support Toolbar. Zeroing its content
        // insets lets the custom layout span the full width.
        Toolbar parent = (Toolbar) customActionbar.getParent();
        parent.setContentInsetsAbsolute(0, 0);

        ab.show();

        txtTotalEarn = (TextView) findViewById(R.id.txtTotalEarn);
        btnClose = (RelativeLayout) customActionbar.findViewById(R.id.btnClose);
        btnMenu = (RelativeLayout) customActionbar.findViewById(R.id.btnMenu);

        imgFacebookIcon = (ImageViewRounded) findViewById(R.id.imgFacebookIcon);
        imgFacebookIcon.setBorderColor(0);
        txtLogout = (TextView) findViewById(R.id.txtLogout);
        txtId = (TextView) findViewById(R.id.txtId);
        txtId.setSelected(true);

        txtIcon = (TextView) customActionbar.findViewById(R.id.txtIcon);
        imgIcon = (ImageView) customActionbar.findViewById(R.id.imgIcon);

        String[] menulist = getResources().getStringArray(R.array.menu_list);

        txtIcon.setVisibility(View.VISIBLE);
        imgIcon.setVisibility(View.INVISIBLE);

        // Index 3 of the menu array is used as the title; the same index is the drawer item that
        // does nothing because this screen is already shown.
        txtIcon.setText(menulist[3]);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerView = (RelativeLayout) findViewById(R.id.drawerView);

        // Starts locked closed. The page-change listener unlocks it again whenever page 0 is
        // current.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerView);

        // Back key closes an open drawer and consumes the key; otherwise returns false so normal
        // back handling goes on.
        drawerLayout.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (drawerLayout.isDrawerOpen(drawerView)) {

                        drawerLayout.closeDrawer(drawerView);

                        return true;
                    }
                }

                return false;
            }
        });

        menuList = (ListView) findViewById(R.id.listView);

        menuList.setDivider(null);

        menuAdapter = new MenuListAdapter(getApplicationContext(),
                R.layout.menu_item, menulist);

        menuList.setAdapter(menuAdapter);

        getSharedPreferences("myPrifle", MODE_PRIVATE);
        pager.setCurrentItem(0);

        // getExtras returns null when the starting intent had no extras, hence the guard.
        Bundle b = getIntent().getExtras();
        if (b != null)
            isReLogin = b.getBoolean("relogin");


        setListener();
    }



    @Override
    public void onBackPressed() {
        // With the drawer open, back only closes it; the activity finishes only on a back press
        // with the drawer closed.
        if(drawerLayout.isDrawerOpen(drawerView)) {
            drawerLayout.closeDrawer(drawerView);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Does nothing when result is null. Otherwise reads data.ListUserRefund into refundList and
     * asks the adapter for two fragments. Neither fragment is filled right away: each registers an
     * OnAddedListener and calls create only when onComplete fires. Any exception, such as a
     * missing "data" key, is logged and leaves both fragments empty.
     */
    private void complete(JSONObject result)
    {
        if(result != null)
        {
            try {
                JSONObject data = result.getJSONObject("data");
                refundList = CommonUtil.getListDic(data, "ListUserRefund");

                // Adapter callback built with 0 and typed to ExchangeHistoryFragment; the fragment
                // arrives through getFragment.
                pagerAdapter.getFragment(new ExchangePagerAdapter.OnFragmentCreate<ExchangeHistoryFragment>(0){

                    @Override
                    public void getFragment(final ExchangeHistoryFragment fragment)
                    {
                        fragment.setOnAddedListener(new BaseFragment.OnAddedListener()
                        {
                            @Override
                            public void onComplete()
                            {
                                fragment.create(refundList);
                            }
                        });
                    }
                });


                // Same pattern with 1 and CouponFragment; it is also given refundList.
                pagerAdapter.getFragment(new ExchangePagerAdapter.OnFragmentCreate<CouponFragment>(1){

                    @Override
                    public void getFragment(final CouponFragment fragment)
                    {
                        fragment.setOnAddedListener(new BaseFragment.OnAddedListener()
                        {
                            @Override
                            public void onComplete()
                            {
                                fragment.create(refundList);
                            }
                        });
                    }
                });

            } catch (Exception e) {
                Log.e("khd", "exchange data : failed to read ListUserRefund", e);
            }
        }
    }

    /**
     * A cache hit posts complete on a Handler bound to the current (main) thread with a 1000 ms
     * delay, then returns so no request is sent. On a miss, the request carries the login
     * arguments added by AutoAuth plus COUNTRY and LANG from the default locale. For example, a
     * device set to English in the US sends "US" and "en".
     */
    private void getData() {
        //info 정보가 캐쉬된게 있으면 가지고 온다.
        JSONObject j = CommonUtil.getExcahangeCacheData(getApplicationContext());
        if(j != null)
        {
            Log.d("khd", "exchange data : loaded from cache!!!!!!!!!!!!!!!!!!!!");
            final JSONObject cacheJson = j;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    complete(cacheJson);
                }
            }, 1000);

            return;
        }

        String url = getString(R.string.host) + "/User/ListTotalExchange";
        Map<String, Object> args = new HashMap<>();
        LoginInfo.AutoAuth(getApplicationContext(), args);

        args.put("COUNTRY", Locale.getDefault().getCountry());
        args.put("LANG", Locale.getDefault().getLanguage());

        HttpUtil.getHttpJson(url, args, JSONObject.class, new HttpUtil.OnResultListener<JSONObject>() {
            @Override
            public void onResult(JSONObject result, int errorCode)
            {
                // errorCode is not checked here; complete only tests the result for null.
                complete(result);
            }
        });
    }


    /**
     * Runs on every return to the screen. checkLogin first shows the reserve already stored in
     * preferences, then getCurrentUserReserve refreshes it asynchronously.
     */
    @Override
    protected void onResume() {

        super.onResume();

        checkLogin();
        getCurrentUserReserve();
    }

    /**
     * Requests the current reserve. On errorCode 0, data.CurrentUserReserve is parsed from a
     * string, for example "12.5" becomes 12.5f. That value is stored under CURRENT_USER_RESERVE so
     * setUserProfile can show it on later visits, then formatted into txtTotalEarn. A non-zero
     * code is shown through ReslutCode.showErrorMSG.
     */
    private void getCurrentUserReserve()
    {
        String url = getString(R.string.host) + "user/DetailRequestUserRefund";

        HashMap<String, Object> args = new HashMap<>();
        LoginInfo.AutoAuth(getApplicationContext(), args);

        HttpUtil.getHttpJson( url, args, JSONObject.class, new HttpUtil.OnResultListener<JSONObject>(){

            @Override
            public void onResult(JSONObject result, int errorCode) {
                if( result != null ){
                    try {
                        if( result.getInt("errorCode") == 0 ){
                            // A bad or missing reserve value is swallowed here, leaving both the
                            // stored value and the label unchanged.
                            try {

                                JSONObject data = result.getJSONObject("data");

                                float reserve = Float.parseFloat( data.getString("CurrentUserReserve") );

                                SharedPreferences sp = getSharedPreferences("myPrifle", MODE_PRIVATE);
                                SharedPreferences.Editor spe = sp.edit();

                                spe.putFloat("CURRENT_USER_RESERVE", reserve);
                                spe.apply();

                                String s = CurrencyConverter.ConvertString(ExchageActivity.this, reserve);
                                txtTotalEarn.setText(s);
                            }
                            catch (Exception e){

                            }
                        }
                        else{
                            ReslutCode.showErrorMSG(getApplicationContext(), result.getInt("errorCode"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * When the user is not logged in, hides the total-earn label and shows the placeholder photo.
     * setUserProfile runs in both cases afterwards and loads the stored profile URL into the same
     * image view.
     */
    public void checkLogin()
    {
        if(!LoginInfo.checkLogin(this)) {
            txtTotalEarn.setVisibility(View.GONE);
            imgFacebookIcon.setImageResource(R.drawable.menu_photo);
        }
        else
        {
            txtTotalEarn.setVisibility(View.VISIBLE);
        }
        setUserProfile();
    }


    /**
     * Fills the profile area from the "myPrifle" preferences. The reserve defaults to 0.0f, the
     * name to null and the profile URL to "".
     */
    private void setUserProfile() {

        SharedPreferences mPref = getSharedPreferences("myPrifle", MODE_PRIVATE);
        SharedPreferences.Editor editor = mPref.edit();

        Float reserve = mPref.getFloat("CURRENT_USER_RESERVE", 0.0f);
        String profileUrl = mPref.getString("profile_url", "");

        String reserve_str = CurrencyConverter.ConvertString(this, reserve);

        txtTotalEarn.setText(reserve_str);

        boolean isFirst = mPref.getBoolean("isfirst", false);
        // The "isfirst" flag is cleared only once it is set and a positive reserve has been
        // stored; with a reserve of 0 it stays true.
        if(isFirst && reserve > 0){
            editor.putBoolean("isfirst", false);
            editor.apply();
        }
        txtId.setText(mPref.getString("name", null));
        txtId.setVisibility(View.VISIBLE);

        // Request the large version of the profile picture
        if( !profileUrl.contains("?type=large")){
            profileUrl += "?type=large";
        }

        setImageOption();
        CommonUtil.LoadImage(this, imgFacebookIcon, profileUrl);
        imgFacebookIcon.setBorderColor(0);
        txtLogout.setVisibility(View.GONE);
    }


    private void setImageOption(){
    }

    @SuppressLint("NewApi")
    private void setListener() {
        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // On page 0, a right swipe opens the drawer if it is closed and a left swipe closes it if
        // open. On other pages swipes are ignored here, so the ViewPager keeps its own paging.
        swipeTouchListener = new OnSwipeTouchListener(this) {

            @Override
            public void onSwipeRight() {
                if (pager.getCurrentItem() == 0)
                    if (!drawerLayout.isDrawerOpen(drawerView)) {
                        drawerLayout.openDrawer(drawerView);
                    }
            }

            @Override
            public void onSwipeLeft() {
                if (pager.getCurrentItem() == 0)
                    if (drawerLayout.isDrawerOpen(drawerView)) {

                        drawerLayout.closeDrawer(drawerView);
                        drawerLayout.closeDrawers();
                    }
            }

            // Used as the pager's touch listener. It returns the detector's result as the handled
            // flag for the event.
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        };
        pager.setOnTouchListener(swipeTouchListener);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // The lock mode is recomputed on each scroll-state change from the current item. This
            // keeps edge-dragging of the drawer available only on page 0.
            @Override
            public void onPageScrollStateChanged(int state) {

                if (pager.getCurrentItem() == 0) {

                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, drawerView);
                } else {

                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerView);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }
        });

        // Toggles the drawer on any page, unlike the swipe gestures.
        btnMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!drawerLayout.isDrawerOpen(drawerView)) {
                    drawerLayout.openDrawer(drawerView);
                } else {
                    drawerLayout.closeDrawer(drawerView);
                }
            }
        });

        // Closes the drawer first, then acts on the item index. Most items start another screen
        // with CLEAR_TOP and NO_ANIMATION and finish this one. The exceptions are the tablet
        // notice screen, FAQ, the Facebook link and the tablet settings screen, which leave this
        // activity on the stack.
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                drawerLayout.closeDrawer(drawerView);
                if (position == 0) {

                    // Stops here when checkLoginForPopUp returns false, so the notice screen is
                    // never opened.
                    if( !LoginPopup.checkLoginForPopUp(ExchageActivity.this) ){
                        return;
                    }

                    if( CommonUtil.checkIfTablet() ){
                        Intent i = new Intent(getApplicationContext(),
                                NoticeTabeltActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(i);
                    }
                    else{
                        Intent i = new Intent(getApplicationContext(),
                                NoticeActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(i);
                        finish();
                    }



                } else if (position == 1) {
                    Intent i = new Intent(getApplicationContext(),
                            EarningActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(i);
                    finish();
                } else if (position == 2) {
                    // Items 2 and 4 call static MainActivity methods and then finish, instead of
                    // starting an activity from here.
                    MainActivity.setPremiumPager();
                    finish();
                } else if (position == 3) {
                    // Already on the exchange screen

                } else if (position == 4) {
                    MainActivity.setPayoutRequset();
                    finish();
                } else if (position == 5) {
                    Intent i = new Intent(getApplicationContext(),
                            InviteActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(i);
                    finish();
                } else if (position == 6) {
                    Intent i = new Intent(getApplicationContext(),
                            TutorialActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(i);
                    finish();
                } else if (position == 7) {
                    Intent i = new Intent(getApplicationContext(),
                            FaqActivity.class);
                    startActivity(i);
                } else if (position == 8) {
                    // Opens the facebook_url string resource with ACTION_VIEW, leaving the choice
                    // of app to the system.
                    Uri uri = Uri.parse(String
                            .valueOf(getString(R.string.facebook_url)));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);


                    startActivity(intent);
                } else if (position == 9) {

                    // Tablets open the tablet settings screen and keep this activity; phones open
                    // the regular settings screen and finish it.
                    if( CommonUtil.checkIfTablet() ){
                        Intent i = new Intent(getApplicationContext(),
                                SettingTabletActivity.class);
                        startActivity(i);
                    }
                    else{
                        Intent i = new Intent(getApplicationContext(),
                                SettingActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(i);
                        finish();
                    }



                }
            }
        });
    }
}
