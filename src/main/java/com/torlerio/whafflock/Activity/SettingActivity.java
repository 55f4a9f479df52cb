/*
 * Shows a settings screen built from a ViewPager of fragments supplied by SettingPagerAdapter,
 * with a custom action bar and a side drawer menu. initUI wires the views in onCreate and ends by
 * calling setListener, which attaches the swipe, page-change, button and menu handlers. onResume
 * refreshes the login-dependent header through checkLogin and setUserProfile. The drawer opens by
 * swipe only while page 0 is showing, and its lock mode is updated on each pager scroll state
 * change. Every touch reaches the swipe detector through dispatchTouchEvent before normal
 * dispatch, so setListener must have run before the first touch arrives.
 */
package com.torlerio.whafflock.Activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.bumptech.glide.Glide;
import com.torlerio.whafflock.Adapter.MenuListAdapter;
import com.torlerio.whafflock.Auth.LoginInfo;
import com.torlerio.whafflock.Auth.LoginPopup;
import com.torlerio.whafflock.PagerAdapter.SettingPagerAdapter;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.data.MyPageData;
import com.torlerio.whafflock.util.CommonUtil;
import com.torlerio.whafflock.util.CurrencyConverter;
import com.torlerio.whafflock.util.OnSwipeTouchListener;
import com.torlerio.whafflock.view.ImageViewRounded;

public class SettingActivity extends AppCompatActivity {
    ViewPager  pager;
    FragmentManager fm;
    SettingPagerAdapter pagerAdapter;
    PagerTabStrip indicator;

    TextView txtIcon,txtId,txtTotalEarn,txtLogout;
    ImageView imgIcon;
    RelativeLayout btnClose;
    RelativeLayout btnMenu;
    ImageViewRounded imgFacebookIcon;


    //custom actionbar control
    ActionBar ab = null;
    View customActionbar = null;


    DrawerLayout drawerLayout;
    private RelativeLayout drawerView;
    private ListView menuList;
    MenuListAdapter menuAdapter;
    OnSwipeTouchListener swipeTouchListener;

    //Result Code Constatant
    public static int REQUSET_LOGIN_ACTIVITY;
    /**
     * Like the login request code above, this is unassigned here, so both hold Java's default 0
     * until something sets them.
     */
    public static int RESUME_MODE_NORMAL;
    int resumeMode = RESUME_MODE_NORMAL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initUI();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK that comes back for the login request code closes this screen; every
        // other result passes to the superclass unchanged.
        if(resultCode == RESULT_OK)
        {
            if(requestCode == REQUSET_LOGIN_ACTIVITY)
            {
                resumeMode = RESUME_MODE_NORMAL;

                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressLint("NewApi")
    private void initUI() {
        pager = (ViewPager) findViewById(R.id.pager);
        // Keeps up to seven pages on each side of the current one alive, so switching pages does
        // not recreate their fragments.
        pager.setOffscreenPageLimit(7);
        fm = getSupportFragmentManager();
        pagerAdapter = new SettingPagerAdapter(fm,this);
        // The strip's layout params are flagged isDecor next, so the ViewPager lays it out as a
        // decoration and not as one of its pages.
        indicator = (PagerTabStrip)findViewById(R.id.indicator);

        ((ViewPager.LayoutParams) indicator.getLayoutParams()).isDecor = true;
        indicator.setDrawFullUnderline(true);
        indicator.setTabIndicatorColorResource(R.color.PagerTabStrip_footter);
        indicator.setVisibility(View.GONE); // hide PagerTabStrip

        pager.setAdapter(pagerAdapter);
        //Draw custom actionbar
        ab = getSupportActionBar();

        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowCustomEnabled(true);

        // Inflated without a parent; setCustomView then attaches it to the action bar at full
        // width and height.
        customActionbar = LayoutInflater.from(this).inflate(R.layout.custom_actionbar, null);
        ab.setCustomView(customActionbar, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

        // getParent returns the Toolbar only after setCustomView has attached the view. Zeroing
        // the insets lets the custom layout span the whole bar without the default start gap.
        Toolbar parent =(Toolbar) customActionbar.getParent();
        parent.setContentInsetsAbsolute(0,0);

        ab.show();

        //Custom ActionBar Set UP components


        txtTotalEarn =(TextView)findViewById(R.id.txtTotalEarn);

        //Custom Actionbar Control
        btnClose = (RelativeLayout) findViewById(R.id.btnClose);
        // btnMenu, txtIcon and imgIcon are looked up inside the inflated action bar view, while
        // btnClose and the header views come from the activity layout.
        btnMenu = (RelativeLayout) customActionbar.findViewById(R.id.btnMenu);

        //Menu Setting
        imgFacebookIcon = (ImageViewRounded) findViewById(R.id.imgFacebookIcon);
        // A color int of 0 is fully transparent, so the rounded image draws with no visible
        // border.
        imgFacebookIcon.setBorderColor(0);
        txtLogout = (TextView) findViewById(R.id.txtLogout);
        txtId = (TextView) findViewById(R.id.txtId);
        // A TextView must be selected for marquee scrolling to run.
        txtId.setSelected(true);

        //Custom actionbar items
        txtIcon = (TextView) customActionbar.findViewById(R.id.txtIcon);
        imgIcon = (ImageView) customActionbar.findViewById(R.id.imgIcon);

        //ActionBar Setting
        String[] value = getResources().getStringArray(R.array.menu_list);

        txtIcon.setVisibility(View.VISIBLE);
        imgIcon.setVisibility(View.INVISIBLE);
        // Index 9 of menu_list supplies the title. The same array feeds the drawer list below,
        // whose click handler acts only on positions 0 to 8.
        txtIcon.setText(value[9]);//Profile

        //DrawerListener
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerView = (RelativeLayout) findViewById(R.id.drawerView);
        // The drawer starts locked closed because the pager opens on page 1.
        // onPageScrollStateChanged unlocks it only on page 0.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerView);
        // The back key closes an open drawer and is consumed; otherwise false lets normal back
        // handling run.
        drawerLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK && drawerLayout.isDrawerOpen(drawerView)){
                    drawerLayout.closeDrawer(drawerView);
                    return true;
                }
                return false;
            }
        });

        menuList = (ListView) findViewById(R.id.listView);
        menuList.setDivider(null);
        menuAdapter = new MenuListAdapter(getApplicationContext(), R.layout.menu_item, value);
        menuList.setAdapter(menuAdapter);

        getSharedPreferences("myPrifle", MODE_PRIVATE);

        // Selects the second page, index 1, as the starting page.
        pager.setCurrentItem(1);

        setListener();
    }

    /**
     * The gesture detector sees every touch before any child view does, and its result is ignored.
     * This lets swipes be detected anywhere on screen while normal dispatch still runs.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        swipeTouchListener.getGestureDetector().onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes an open drawer; with the drawer closed, back behaves as
        // usual.
        if (drawerLayout.isDrawerOpen(drawerView)) {
            drawerLayout.closeDrawer(drawerView);

        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkLogin();
    }

    /**
     * Runs on every resume, so the header follows login changes made in other screens. When logged
     * out, it hides the earnings text and resets the photo to the placeholder. It still calls
     * setUserProfile, which fills the header whenever MyPageData.MyProfile is non-null.
     */
    public void checkLogin() {
        boolean isLogin = LoginInfo.checkLogin(SettingActivity.this);
        if (!isLogin) {
            txtTotalEarn.setVisibility(View.GONE);
            imgFacebookIcon.setImageResource(R.drawable.menu_photo);
        } else {
            txtTotalEarn.setVisibility(View.VISIBLE);
        }
        setUserProfile();
    }

    private void setUserProfile() {
        SharedPreferences sp = getSharedPreferences("myPrifle", MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        // With no cached profile, the header keeps whatever checkLogin set, and the editor
        // obtained above is not used.
        if(MyPageData.MyProfile == null) return;
        ContentValues myProfile = MyPageData.MyProfile;


        txtLogout.setVisibility(View.GONE);
        // The reserve is read as a Float and formatted for display by CurrencyConverter using this
        // activity as the context.
        txtTotalEarn.setText(CurrencyConverter.ConvertString(SettingActivity.this,myProfile.getAsFloat("CURRENT_USER_RESERVE")));

        // The isfirst flag is cleared the first time it is true while the reserve is above zero.
        // Later calls read false and skip the write.
        if(sp.getBoolean("isfirst", false) && myProfile.getAsFloat("CURRENT_USER_RESERVE") > 0) {
            edit.putBoolean("isfirst", false);
            edit.commit();
        }
        //set profileData
        txtId.setText(sp.getString("name",null));
        txtId.setVisibility(View.VISIBLE);
        //Check ProfileUrl RootUrl

        if(!myProfile.getAsString("PROFILE_URL").contains("?type=large")){
            // The suffix is written back into the shared MyProfile values, so the contains check
            // keeps it from being added again on later resumes. For example, …/picture becomes
            // …/picture?type=large once and then stays that way.
            myProfile.put("PROFILE_URL", myProfile.getAsString("PROFILE_URL") + "?type=large");
        }
        setImageOption();

        // Glide loads the URL as a bitmap into the rounded view, and the border is cleared again
        // once loading has been requested.
        Glide.with(SettingActivity.this).load(myProfile.getAsString("PROFILE_URL")).asBitmap().into(imgFacebookIcon);
        imgFacebookIcon.setBorderColor(0);
    }

    private void setImageOption(){
    }

    private void setListener() {
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //Pager Swipe Listener
        swipeTouchListener = new OnSwipeTouchListener(this) {
            @Override
            public void onSwipeRight() {
                // A right swipe opens the drawer only while the first page is showing. On later
                // pages the pager's own paging handles the gesture.
                if (pager.getCurrentItem() == 0) {
                    if (!drawerLayout.isDrawerOpen(drawerView)) {
                        drawerLayout.openDrawer(drawerView);
                    }
                }

            }

            @Override
            public void onSwipeLeft() {
                // A left swipe closes the drawer only when it is open on the first page.
                if (pager.getCurrentItem() == 0 && drawerLayout.isDrawerOpen(drawerView)) {
                    drawerLayout.closeDrawer(drawerView);
                    drawerLayout.closeDrawers();
                }

            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // gestureDetector belongs to OnSwipeTouchListener. Returning its result lets the
                // detector's decision mark the pager touch as consumed.
                return gestureDetector.onTouchEvent(event);
            }
        };
        pager.setOnTouchListener(swipeTouchListener);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Runs on every scroll state change, including idle, so the lock mode matches
                // whichever page the scroll settles on.
                if (pager.getCurrentItem() == 0) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, drawerView);

                } else {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerView);
                }
            }
        });

        //Menu Listener
        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu button toggles the drawer even while it is locked closed, because the
                // lock mode only blocks swipe opening.
                if (!drawerLayout.isDrawerOpen(drawerView)) {
                    drawerLayout.openDrawer(drawerView);
                } else {
                    drawerLayout.closeDrawer(drawerView);
                }
            }
        });

        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The drawer is closed before dispatch, so it closes even when position 0 returns
                // early after the login check.
                drawerLayout.closeDrawer(drawerView);

                if(position == 0 ) {
                    // Leaves without navigating when the login popup check returns false.
                    if(!LoginPopup.checkLoginForPopUp(SettingActivity.this)){
                        return;
                    }
                    // The tablet notice screen opens over this activity. On phones this activity
                    // finishes after starting the notice screen.
                    if(CommonUtil.checkIfTablet()){
                        Intent intent = new Intent(getApplicationContext(),NoticeTabeltActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                    }else{
                        Intent intent = new Intent(getApplicationContext(), NoticeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                        finish();
                    }

                }else if (position == 1) {
                    Intent intent = new Intent(getApplicationContext(), EarningActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    finish();

                } else if (position == 2) {
                    // Positions 2 and 4 start no activity here; they set MainActivity's pager
                    // through a static call and then finish this screen.
                    MainActivity.setPremiumPager();//Set CurrentPager to PremiumPager
                    finish();

                }else if (position == 3) {
                    Intent intent = new Intent(getApplicationContext(),ExchageActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    finish();

                }else if (position == 4) {
                    MainActivity.setPayoutRequset();//Set CurrentPager to PayoutPager
                    finish();

                } else if (position == 5) {
                    Intent intent = new Intent(getApplicationContext(),InviteActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    finish();

                } else if (position == 6) {
                    Intent intent = new Intent(getApplicationContext(),TutorialActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    finish();

                }else if (position == 7) {
                    // The FAQ and the Facebook link leave this activity running, so back returns
                    // to the settings.
                    Intent intent = new Intent(getApplicationContext(),FaqActivity.class);
                    startActivity(intent);

                } else if (position == 8) {
                    // The URL comes from a string resource and is opened with ACTION_VIEW by
                    // whatever app handles it.
                    Uri uri = Uri.parse(String.valueOf(getString(R.string.facebook_url)));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }
        });
    }
}
