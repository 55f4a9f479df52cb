/*
 * Control runs from onCreate through the permission dispatcher to permissionInit. That either
 * detours through LockLoginActivity, whose result returns in onActivityResult and recreates or
 * finishes this screen, or it calls getSummaryUserData. The JSON answer flows through setUserData
 * into the "myPrifle" preferences, the drawer header and the tab fragments. The static
 * mobileActivity lets other screens switch tabs through setPremiumPager and setPayoutRequset while
 * an instance is alive. Every touch goes to a swipe detector first, so the drawer, which is locked
 * closed, can still be swiped open on the first tab.
 */
package com.torlerio.whafflock.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torlerio.whafflock.Adapter.MenuListAdapter;
import com.torlerio.whafflock.Auth.LoginInfo;
import com.torlerio.whafflock.Auth.LoginPopup;
import com.torlerio.whafflock.Auth.ReslutCode;
import com.torlerio.whafflock.Fragment.AttendanceFragment;
import com.torlerio.whafflock.Fragment.BaseFragment;
import com.torlerio.whafflock.Fragment.OtherPicksFragment;
import com.torlerio.whafflock.Fragment.TorlerioPicksFragment;
import com.torlerio.whafflock.PagerAdapter.BaseTagAdapter;
import com.torlerio.whafflock.PagerAdapter.MainPagerAdapter;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.data.MyPageData;
import com.torlerio.whafflock.util.CommonUtil;
import com.torlerio.whafflock.util.CurrencyConverter;
import com.torlerio.whafflock.util.HttpUtil;
import com.torlerio.whafflock.util.Lockscreen;
import com.torlerio.whafflock.util.OnSwipeTouchListener;
import com.torlerio.whafflock.util.SalesPoint;
import com.torlerio.whafflock.view.ImageViewRounded;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Start screen: the four main tabs (MainPagerAdapter), the daily attendance panel and the drawer
 * menu that the other drawer screens share. It asks the two start permissions, sends a logged-out
 * user through LockLoginActivity, loads the profile and the app settings from user/SummaryMyPage
 * and starts the lock screen service.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Request code for the LockLoginActivity detour; onActivityResult acts only on this code.
     */
    public static final int REQUSET_LOGIN_ACTIVITY = 100;

    /** The live MainActivity, or null. */
    public static Activity mobileActivity;
    /**
     * Created once when the class loads and bound to the main thread's looper.
     */
    public static Handler handler = new Handler(Looper.getMainLooper());
    public static String FyberSupportUrl;
    /** Set when a rewarded video is ready to show; null means none is. */
    public static Intent rewardedVideoIntent;

    ActionBar ab = null;
    View customActionbar = null;
    RelativeLayout btnMenu, btnClose;
    private RelativeLayout drawerView;
    DrawerLayout drawerLayout;
    MenuListAdapter menuAdapter;
    PagerTabStrip indicator;
    ViewPager pager;
    MainPagerAdapter pagerAdapter;
    AttendanceFragment attendanceFragment;
    private ListView menuList;
    TextView txtIcon, txtLogout;
    TextView txtTotalEarn, txtId;
    ImageView imgIcon;
    ImageViewRounded imgFacebookIcon;
    OnSwipeTouchListener swipeTouchListener;
    /**
     * Read from the "fromLock" extra; when true, permissionInit does not start the lock screen
     * service.
     */
    boolean fromLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so that the static setPage calls reach this instance; onDestroy clears it.
        mobileActivity = this;

        setContentView(R.layout.activity_main);
        // initUI must come before setListener, because the listeners attach to views found there
        // (btnMenu, txtLogout, menuList), and the swipe callbacks read pager and drawerLayout.
        initUI();
        setListener();

        fromLock = getIntent().getBooleanExtra("fromLock", false);
        // clearLoginfo runs before the permission check, so checkLogin in permissionInit sees its
        // effect.
        if (getIntent().getBooleanExtra("relogin", false)) {
            LoginInfo.clearLoginfo(this);
        }
        MainActivityPermissionsDispatcher.permissionInitWithCheck(this);
    }

    @Override
    protected void onDestroy() {
        // Cleared only while it still points here, so a newer MainActivity that has already set it
        // is not wiped out.
        if (mobileActivity == this) {
            mobileActivity = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the grant results on so the dispatcher can call permissionInit or
        // permissionDenied.
        MainActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /* Both start permissions are held: log in if needed, then load the user. */
    void permissionInit() {
        if (!LoginInfo.checkLogin(this)) {
            // Returns without starting the service or loading data; the flow resumes in
            // onActivityResult.
            startActivityForResult(new Intent(this, LockLoginActivity.class), REQUSET_LOGIN_ACTIVITY);
            return;
        }
        // Opened from the lock screen, the lock screen service is already running.
        if (!fromLock) {
            Lockscreen.getInstance(getApplicationContext()).startLockscreenService();
        }
        getSummaryUserData();
    }

    void permissionDenied() {
        // Without both start permissions the app cannot continue, so the screen closes after the
        // message.
        Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUSET_LOGIN_ACTIVITY) {
            // The result code is ignored here; only the stored login state decides.
            if (LoginInfo.checkLogin(this)) {
                // The tabs were filled while logged out: build the screen again for the new session.
                recreate();
            } else {
                // The user left the login flow without logging in, so the app closes instead of
                // showing a logged-out screen.
                finish();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every touch, including those that child views consume. Its return
        // value is ignored, so normal dispatch always continues.
        swipeTouchListener.getGestureDetector().onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(drawerView))
            drawerLayout.closeDrawer(drawerView);
        else
            super.onBackPressed();
    }

    /** Shows the premium (Picks) tab of the live MainActivity. */
    public static void setPremiumPager() {
        // Used by menu item 2 and by other screens through the static reference.
        setPage(BaseTagAdapter.FragmentPosition.TorlerioPicks);
    }

    /** Shows the payout (Exchange) tab of the live MainActivity. */
    public static void setPayoutRequset() {
        setPage(BaseTagAdapter.FragmentPosition.Exchange);
    }

    private static void setPage(BaseTagAdapter.FragmentPosition position) {
        // instanceof is also false for null, so the call does nothing when no MainActivity is
        // alive; position.position is the pager index of the tab.
        if (mobileActivity instanceof MainActivity) {
            ((MainActivity) mobileActivity).pager.setCurrentItem(position.position);
        }
    }

    /** Stores and shows the user's balance. */
    public void setCurrentUserReserve(float reserve) {
        // The balance is stored twice: as a float under CURRENT_USER_RESERVE, which setUserProfile
        // reads, and as text under "L_CURRENT_USER_RESERVE". It touches a view, so call it on the
        // main thread.
        SharedPreferences.Editor editor = getSharedPreferences("myPrifle", MODE_PRIVATE).edit();
        editor.putFloat(LoginInfo.CURRENT_USER_RESERVE, reserve);
        editor.putString("L_CURRENT_USER_RESERVE", String.valueOf(reserve));
        editor.apply();
        txtTotalEarn.setText(CurrencyConverter.ConvertString(this, reserve));
    }

    private void initUI() {
        pager = (ViewPager) findViewById(R.id.pager);
        // Keeps up to three pages on each side of the current one, so tab fragments are not
        // destroyed when the user swipes away.
        pager.setOffscreenPageLimit(3);
        FragmentManager fm = getSupportFragmentManager();
        pagerAdapter = new MainPagerAdapter(fm, getApplicationContext());

        indicator = (PagerTabStrip) findViewById(R.id.indicator);
        ((ViewPager.LayoutParams) indicator.getLayoutParams()).isDecor = true;
        indicator.setDrawFullUnderline(true);
        indicator.setTabIndicatorColorResource(R.color.PagerTabStrip_footter);
        pager.setAdapter(pagerAdapter);

        attendanceFragment = AttendanceFragment.newInstance();
        // commit is asynchronous, so the fragment is not attached yet; that is why setUserData
        // waits for its OnAddedListener.
        fm.beginTransaction().replace(R.id.attendanceLayout, attendanceFragment).commit();

        ab = getSupportActionBar();
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowCustomEnabled(true);
        customActionbar = LayoutInflater.from(this).inflate(R.layout.custom_actionbar, null);
        ab.setCustomView(customActionbar, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        ((Toolbar) customActionbar.getParent()).setContentInsetsAbsolute(0, 0);
        ab.show();

        btnMenu = (RelativeLayout) customActionbar.findViewById(R.id.btnMenu);
        btnClose = (RelativeLayout) customActionbar.findViewById(R.id.btnClose);
        btnClose.setVisibility(View.GONE);
        txtIcon = (TextView) customActionbar.findViewById(R.id.txtIcon);
        imgIcon = (ImageView) customActionbar.findViewById(R.id.imgIcon);
        txtIcon.setVisibility(View.INVISIBLE);
        imgIcon.setVisibility(View.VISIBLE);

        txtTotalEarn = (TextView) findViewById(R.id.txtTotalEarn);
        imgFacebookIcon = (ImageViewRounded) findViewById(R.id.imgFacebookIcon);
        imgFacebookIcon.setBorderColor(Color.TRANSPARENT);
        txtLogout = (TextView) findViewById(R.id.txtLogout);
        txtId = (TextView) findViewById(R.id.txtId);
        // A TextView only runs a marquee while it is selected.
        txtId.setSelected(true);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerView = (RelativeLayout) findViewById(R.id.drawerView);
        // Locked closed, the drawer cannot be dragged from the edge. openDrawer still works, so
        // btnMenu and the swipe listener are the only ways to open it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerView);

        menuList = (ListView) findViewById(R.id.listView);
        menuList.setDivider(null);
        // The item order of R.array.menu_list must match positions 0 to 9 in the click handler in
        // setListener.
        menuAdapter = new MenuListAdapter(getApplicationContext(), R.layout.menu_item, getResources().getStringArray(R.array.menu_list));
        menuList.setAdapter(menuAdapter);
    }

    /*  사용자 정보와 앱 설정   */
    private void getSummaryUserData() {
        // The request path is appended to the host string resource.
        String url = getString(R.string.host) + "user/SummaryMyPage";
        HashMap<String, Object> p = new HashMap<String, Object>();
        LoginInfo.AutoAuth(getApplicationContext(), p);

        HttpUtil.getHttpJson(url, p, JSONObject.class, new HttpUtil.OnResultListener<JSONObject>() {
            @Override
            public void onResult(JSONObject result, int id) {
                // On a null result, which means no answer, or while the screen is closing, nothing
                // is updated. The header keeps the hidden state that initUI left it in.
                if (result == null || isFinishing()) {
                    return;
                }
                try {
                    // errorCode 0 means success; any other code goes to ReslutCode.showErrorMSG.
                    if (result.getInt("errorCode") == 0) {
                        setUserData(result.getJSONObject("data"));
                    } else {
                        ReslutCode.showErrorMSG(MainActivity.this, result.getInt("errorCode"));
                    }
                } catch (Exception e) {
                    // JSONExceptions from setUserData also land here. Any steps already done stay
                    // done, for example preferences committed before a later required key is
                    // missing.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Keeps the settings that only this screen loads (currency, A/B tests, point values), then the
     * profile, and hands the tab settings to the tabs.
     */
    void setUserData(JSONObject data) throws Exception {
        SharedPreferences.Editor editor = getSharedPreferences("myPrifle", MODE_PRIVATE).edit();
        // These four keys are required: a missing one throws before commit, so none of the four
        // settings are saved. AB_TEST is optional and falls back to "[]".
        editor.putFloat(LoginInfo.CURRENCY_RATE, (float) data.getDouble("CURRENCY_RATE"));
        editor.putString(LoginInfo.CURRENCY_CHAR, data.getString("CURRENCY_CHAR"));
        editor.putInt(LoginInfo.DECIMAL_DIGIT, data.getInt("DECIMAL_DIGIT"));
        editor.putString(LoginInfo.AB_TEST, data.optJSONArray("AB_TEST") == null ? "[]" : data.getJSONArray("AB_TEST").toString());
        editor.commit();

        JSONObject points = data.optJSONObject("SALES_POINT");
        if (points != null) {
            for (Iterator<String> keys = points.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Each entry is passed as text; getString turns numbers into strings, so {"a":5}
                // becomes setValue("a", "5").
                SalesPoint.getInstance(this).setValue(key, points.getString(key));
            }
        }

        // The profile must be saved first, because setUserProfile reads it back from the
        // preferences rather than from data.
        MyPageData.setProfileData(this, data);
        setUserProfile();

        JSONArray range = data.optJSONArray("APPNEXT_RANGE");
        // A missing APPNEXT_RANGE gives an empty array, so range.getInt never runs on null;
        // [1,3,5] becomes {1,3,5}.
        final int[] appnextRange = new int[range == null ? 0 : range.length()];
        for (int i = 0; i < appnextRange.length; i++) {
            appnextRange[i] = range.getInt(i);
        }
        // optInt returns 0 for any of these keys that is missing.
        final int isKazoolink = data.optInt("IS_KAZOOLINK");
        final int fyberCnt = data.optInt("FYBER_VIDEO_CNT");
        final int appnextCnt = data.optInt("APPNEXT_VIDEO_CNT");

        // The locals are final so that the callbacks can capture them. Each fragment gets its
        // values only in onComplete of its OnAddedListener, not here.
        pagerAdapter.getFragment(new BaseTagAdapter.OnFragmentCreate<TorlerioPicksFragment>(BaseTagAdapter.FragmentPosition.TorlerioPicks) {
            @Override
            public void getFragment(final TorlerioPicksFragment fragment) {
                fragment.setOnAddedListener(new BaseFragment.OnAddedListener() {
                    @Override
                    public void onComplete() {
                        fragment.createTorlerioPicks(appnextRange);
                    }
                });
            }
        });
        pagerAdapter.getFragment(new BaseTagAdapter.OnFragmentCreate<OtherPicksFragment>(BaseTagAdapter.FragmentPosition.OtherPicks) {
            @Override
            public void getFragment(final OtherPicksFragment fragment) {
                fragment.setOnAddedListener(new BaseFragment.OnAddedListener() {
                    @Override
                    public void onComplete() {
                        fragment.setData(isKazoolink, fyberCnt, appnextCnt);
                    }
                });
            }
        });
        // The attendance fragment committed in initUI may not be attached yet, so create waits for
        // its OnAddedListener.
        attendanceFragment.setOnAddedListener(new BaseFragment.OnAddedListener() {
            @Override
            public void onComplete() {
                attendanceFragment.create();
            }
        });
    }

    // 사용자 프로필 표시
    private void setUserProfile() {
        SharedPreferences sp = getSharedPreferences("myPrifle", MODE_PRIVATE);
        // The empty default means no image is loaded when no profile URL was stored.
        String strProfile = sp.getString("profile_url", "");

        txtTotalEarn.setVisibility(View.VISIBLE);
        // The balance shows 0 until a value has been stored.
        txtTotalEarn.setText(CurrencyConverter.ConvertString(this, sp.getFloat(LoginInfo.CURRENT_USER_RESERVE, 0f)));
        txtId.setText(sp.getString("name", null));
        txtId.setVisibility(View.VISIBLE);
        if (!strProfile.isEmpty()) {
            CommonUtil.LoadImage(this, imgFacebookIcon, strProfile);
        }
        txtLogout.setVisibility(View.VISIBLE);
    }

    /*  리스너  */
    private void setListener() {
        swipeTouchListener = new OnSwipeTouchListener(this) {
            public void onSwipeRight() {
                // Only on the first tab, where a right swipe has no earlier page to turn to, does
                // it open the drawer.
                if (pager.getCurrentItem() == 0 && !drawerLayout.isDrawerOpen(drawerView)) {
                    drawerLayout.openDrawer(drawerView);
                }
            }

            public void onSwipeLeft() {
                // A left swipe on the first tab closes the open drawer; on other tabs it is left
                // to the pager.
                if (pager.getCurrentItem() == 0 && drawerLayout.isDrawerOpen(drawerView)) {
                    drawerLayout.closeDrawers();
                }
            }
        };

        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (drawerLayout.isDrawerOpen(drawerView)) {
                    drawerLayout.closeDrawer(drawerView);
                } else {
                    drawerLayout.openDrawer(drawerView);
                }
            }
        });

        txtLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginPopup.doLogout(getApplicationContext(), MainActivity.this);
            }
        });

        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The drawer closes for every item, even one that returns early below.
                drawerLayout.closeDrawer(drawerView);

                Intent intent = null;
                if (position == 0) {
                    // Without a login the notice screen is not opened; checkLoginForPopUp decides
                    // this and handles the user.
                    if (!LoginPopup.checkLoginForPopUp(MainActivity.this)) return;
                    intent = new Intent(getApplicationContext(), CommonUtil.checkIfTablet() ? NoticeTabeltActivity.class : NoticeActivity.class);
                } else if (position == 1) {
                    intent = new Intent(getApplicationContext(), EarningActivity.class);
                } else if (position == 2) {
                    // Items 2 and 4 switch tabs in place and leave intent null, so no activity
                    // starts.
                    setPremiumPager();
                } else if (position == 3) {
                    intent = new Intent(getApplicationContext(), ExchageActivity.class);
                } else if (position == 4) {
                    setPayoutRequset();
                } else if (position == 5) {
                    intent = new Intent(getApplicationContext(), InviteActivity.class);
                } else if (position == 6) {
                    intent = new Intent(getApplicationContext(), TutorialActivity.class);
                } else if (position == 7) {
                    intent = new Intent(getApplicationContext(), FaqActivity.class);
                } else if (position == 8) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.facebook_url)));
                } else if (position == 9) {
                    intent = new Intent(getApplicationContext(), CommonUtil.checkIfTablet() ? SettingTabletActivity.class : SettingActivity.class);
                }
                // Positions with no branch leave intent null and do nothing.
                if (intent != null) {
                    startActivity(intent);
                }
            }
        });
    }
}
