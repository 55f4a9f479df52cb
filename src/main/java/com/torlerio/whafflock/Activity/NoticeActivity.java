/*
 * Shows a paged notice screen under a custom action bar, with a side drawer that lists the menu
 * destinations. onCreate calls initUI, which builds the pager, the action bar and the drawer menu
 * and then calls setListener to attach every handler. The swipe listener made in setListener also
 * receives every touch through dispatchTouchEvent, so setListener must have run before any touch
 * arrives. Drawer swipes and drawer unlocking apply only while the pager shows its first page. On
 * each resume, checkLogin refreshes the balance, name and picture from the "myPrifle" preferences,
 * and a menu tap either opens another screen, calls MainActivity or opens a web page.
 */
package com.torlerio.whafflock.Activity;

import android.annotation.SuppressLint;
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

import com.torlerio.whafflock.Adapter.MenuListAdapter;
import com.torlerio.whafflock.Auth.LoginInfo;
import com.torlerio.whafflock.PagerAdapter.NoticePagerAdapter;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.util.CommonUtil;
import com.torlerio.whafflock.util.CurrencyConverter;
import com.torlerio.whafflock.util.OnSwipeTouchListener;
import com.torlerio.whafflock.view.ImageViewRounded;

public class NoticeActivity extends AppCompatActivity {
    NoticePagerAdapter pagerAdapter;
    ViewPager pager;
    PagerTabStrip indicator;
    OnSwipeTouchListener swipeTouchListener;
    FragmentManager fm;

    ActionBar ab = null;
    View customActionbar = null;
    RelativeLayout btnClose;
    TextView txtTotalEarn, txtId, txtIcon, txtLogout;
    ImageViewRounded imgFacebookIcon;
    ImageView imgIcon;
    RelativeLayout btnMenu;
    DrawerLayout drawerLayout;
    private RelativeLayout drawerView;
    MenuListAdapter menuAdapter;
    private ListView menuList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initUI();
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The gesture detector sees each touch before normal dispatch, so a swipe is noticed
        // anywhere on the screen and not only over the pager. Its result is ignored, so the views
        // below still get the event. swipeTouchListener is only set in setListener during
        // onCreate.
        swipeTouchListener.getGestureDetector().onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @SuppressLint("NewApi")
    private void initUI() {


        // ==================== PAGER INDICATOR INIT ===================
        pager = (ViewPager) findViewById(R.id.pager);
        // Keeps up to 7 pages on each side of the current one alive, so moving between them does
        // not rebuild their fragments.
        pager.setOffscreenPageLimit(7);
        fm = getSupportFragmentManager();
        pagerAdapter = new NoticePagerAdapter(fm, this);

        indicator = (PagerTabStrip) findViewById(R.id.indicator);
        android.support.v4.view.ViewPager.LayoutParams params = (android.support.v4.view.ViewPager.LayoutParams) indicator.getLayoutParams();
        // Marking the strip as a decor view makes the ViewPager lay it out beside the pages
        // instead of treating it as one of them.
        params.isDecor = true;
        indicator.setDrawFullUnderline(true);

        indicator.setTabIndicatorColorResource(R.color.PagerTabStrip_footter);
        indicator.setVisibility(View.GONE);

        pager.setAdapter(pagerAdapter);

        ab = getSupportActionBar();
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayShowHomeEnabled(false);

        // Enable a custom view
        ab.setDisplayShowCustomEnabled(true);
        //액션바용 레이아웃 가져오기.
        customActionbar = LayoutInflater.from(this).inflate(R.layout.custom_actionbar, null);
        // MATCH_PARENT in both directions lets the custom layout take the whole bar.
        ab.setCustomView(customActionbar, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT));
        // In the support action bar the custom view sits inside a Toolbar; zero insets remove its
        // default start and end padding so the layout reaches both edges.
        Toolbar parent = (Toolbar) customActionbar.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        ab.show();




        // ==================== GET OBJ =======================
        txtTotalEarn = (TextView) findViewById(R.id.txtTotalEarn);

        // These views belong to the inflated action bar layout, so they are looked up in
        // customActionbar; the others come from the activity layout.
        btnMenu = (RelativeLayout) customActionbar.findViewById(R.id.btnMenu);
        imgFacebookIcon = (ImageViewRounded) findViewById(R.id.imgFacebookIcon);
        txtLogout = (TextView) findViewById(R.id.txtLogout);
        txtId = (TextView) findViewById(R.id.txtId);
        txtIcon = (TextView) customActionbar.findViewById(R.id.txtIcon);
        imgIcon = (ImageView) customActionbar.findViewById(R.id.imgIcon);
        btnClose = (RelativeLayout) customActionbar.findViewById(R.id.btnClose);

        // ============== DRAWER ============================
        String[] menu_title = getResources().getStringArray(R.array.menu_list);

        txtIcon.setVisibility(View.VISIBLE);
        imgIcon.setVisibility(View.INVISIBLE);
        // The first menu entry names this screen, so the array needs at least one element.
        txtIcon.setText(menu_title[0]);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerView = (RelativeLayout) findViewById(R.id.drawerView);
        // The drawer starts locked closed; it is unlocked only from the pager's scroll-state
        // callback while page 0 is showing.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerView);

        //핸드폰의 백버튼을 눌렀을경우 네비게이션드로어가 닫히도록

        drawerLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // 이벤트 발생시 뒤로가기 버튼이고 네비게이션 드로어가 열린 상태라면
                if (keyCode == KeyEvent.KEYCODE_BACK && drawerLayout.isDrawerOpen(drawerView))
                {
                    // 네비게이션 드로어를 닫는다.
                    drawerLayout.closeDrawer(drawerView);
                    // Consuming the key stops the back press from also closing the activity while
                    // the drawer was open.
                    return true;
                }

                return false;
            }
        });

        // ==================== DrawerMenu ======================
        menuList = (ListView) findViewById(R.id.listView);
        menuList.setDivider(null);
        menuAdapter = new MenuListAdapter(getApplicationContext(), R.layout.menu_item, menu_title);
        menuList.setAdapter(menuAdapter);

        getSharedPreferences("myPrifle", MODE_PRIVATE);



        setListener();
    }


    @Override
    public void onBackPressed() {
        // Same rule as the key listener: the first back press only closes an open drawer, and the
        // next one leaves the screen.
        if (drawerLayout.isDrawerOpen(drawerView))
        {
            // 네비게이션 드로어를 닫는다.
            drawerLayout.closeDrawer(drawerView);
        }else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the balance and profile also refresh after returning from
        // another screen.
        checkLogin();
    }

    public void checkLogin() {
        boolean TorlerioIsLogin = LoginInfo.checkLogin(this);
        if (!TorlerioIsLogin) {
            // The balance is hidden when logged out, but setUserProfile still runs below, so the
            // name and picture are filled in either way.
            txtTotalEarn.setVisibility(View.GONE);
       } else {
            txtTotalEarn.setVisibility(View.VISIBLE);

        }
        setUserProfile();
    }


    private void setUserProfile() {
        SharedPreferences sp = getSharedPreferences("myPrifle", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // A balance that was never stored reads as 0.
        Float reserve = sp.getFloat("CURRENT_USER_RESERVE", (float) 0);
        String profile_url = sp.getString("profile_url", "");

        txtTotalEarn.setText(CurrencyConverter.ConvertString(this, reserve));
        // The "isfirst" flag is cleared only once a positive balance is seen: isfirst true with
        // 0.0 keeps it, and isfirst true with 0.5 clears it.
        if (sp.getBoolean("isfirst",false) == true && reserve > 0){
            editor.putBoolean("isfirst", false);
            editor.apply();
        }



        // A missing name comes back as null.
        txtId.setText(sp.getString("name", null));
        txtId.setVisibility(View.VISIBLE);

        String load_url = profile_url;
        // Adds the large-size query once: ".../picture" becomes ".../picture?type=large", and a
        // URL already containing it is left as it is.
        if (!load_url.contains("?type=large")) {
            load_url = profile_url + "?type=large";
        }
        setImageOption();
        CommonUtil.LoadImage(this, imgFacebookIcon, load_url);
        int color = 0;
        // Colour 0 is fully transparent ARGB.
        imgFacebookIcon.setBorderColor(color);


        txtLogout.setVisibility(View.GONE);

    }

    private void setImageOption() {

    }

    @SuppressLint("NewApi")
    private void setListener()  {
        btnClose.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                finish();
            }
        });

        // Swipe right opens the drawer and swipe left closes it, both only while the pager is on
        // its first page.
        swipeTouchListener = new OnSwipeTouchListener(this) {
            public void onSwipeRight() {
                if (pager.getCurrentItem() == 0){
                    if (!drawerLayout.isDrawerOpen(drawerView)) {
                        drawerLayout.openDrawer(drawerView);
                    }
                }
            }
            public void onSwipeLeft() {
                if (pager.getCurrentItem() == 0) {
                    if (drawerLayout.isDrawerOpen(drawerView)) {
                        drawerLayout.closeDrawer(drawerView);
                        // closeDrawers also closes any other drawer in the layout.
                        drawerLayout.closeDrawers();
                    }
                }
            }
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // A true result stops the pager's own touch handling for this event, and a false
                // result lets it run.
                return gestureDetector.onTouchEvent(motionEvent);
            }
        };
        pager.setOnTouchListener(swipeTouchListener);

        // Each drag, settle or idle step re-checks the current page, so the lock mode follows the
        // page once scrolling changes it.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
                // Drawer can be swiped open only on the first page
                if (pager.getCurrentItem() == 0) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED,drawerView);
                } else{
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,drawerView);
                }
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            @Override
            public void onPageSelected(int arg0) {
            }
        });

        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu button toggles the drawer regardless of its lock mode or the page
                // shown.
                if (!drawerLayout.isDrawerOpen(drawerView)) {
                    drawerLayout.openDrawer(drawerView);
                }else{
                    drawerLayout.closeDrawer(drawerView);
                }
            }
        });
        //메뉴
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //메뉴열림 막기
                drawerLayout.closeDrawer(drawerView);

                // Index 0 is the entry shown as this screen's title, so nothing happens beyond
                // closing the drawer.
                if (i == 0) {

                }else if (i == 1) {//Current
                    Intent intent = new Intent(getApplicationContext(), EarningActivity.class);
                    // CLEAR_TOP brings back an existing instance of the target and drops the
                    // activities above it; NO_ANIMATION skips the transition, and this screen then
                    // finishes. The same pattern is used for exchange, invite, tutorial and phone
                    // settings.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    finish();
                } else if (i == 2) {//premium
                    // No activity is started here; the static call on MainActivity runs and this
                    // screen closes. The payout entry works the same way.
                    MainActivity.setPremiumPager();
                    finish();
                } else if (i == 3) {//EXCHANGE
                    Intent intent = new Intent(getApplicationContext(), ExchageActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    finish();
                } else if (i == 4) {//PAYOUT REQUEST
                    MainActivity.setPayoutRequset();
                    finish();
                } else if (i == 5) {//INVITE FISIENDS
                    Intent intent = new Intent(getApplicationContext(), InviteActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    finish();
                } else if (i == 6) {//TUTORIAL
                    Intent intent = new Intent(getApplicationContext(), TutorialActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    finish();
                } else if (i == 7) {//FAQ
                    Intent intent = new Intent(getApplicationContext(), FaqActivity.class);
                    // FAQ opens on top without finishing, so back returns to this screen.
                    startActivity(intent);
                } else if (i == 8) {//FACEBOOK PAGE
                    // The link comes from a string resource, and ACTION_VIEW lets the system pick
                    // an app to show it; this screen stays open.
                    String facebook_url = String.valueOf(getString(R.string.facebook_url));
                    Uri uri = Uri.parse(facebook_url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } else if (i == 9) {//SETTINGS
                    // Tablets get their own settings screen on top of this one, while phones
                    // replace this screen.
                    if(CommonUtil.checkIfTablet()){
                        Intent intent = new Intent(getApplicationContext(), SettingTabletActivity.class);
                        startActivity(intent);
                    }
                    else{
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
