/*
 * An earnings screen with a tabbed pager of history, earned and coupon pages, a custom action bar,
 * and a side drawer menu. onCreate builds the views, starts an asynchronous request for the
 * exchange lists, and then wires the listeners. When the lists arrive, they are handed to the
 * pager's fragments. Each resume checks the login state and requests a user summary, which fills
 * the header from the "myPrifle" preferences. The drawer is locked against edge drags, so it opens
 * only from the menu button or a right swipe on page 0. It closes with the back key, a left swipe,
 * the button or a menu pick.
 */
package com.torlerio.whafflock.Activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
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
import android.util.Log;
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
import com.torlerio.whafflock.Fragment.EarnedFragment;
import com.torlerio.whafflock.Fragment.ExchangeHistoryFragment;
import com.torlerio.whafflock.PagerAdapter.EarningPagerAdapter;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.data.MyPageData;
import com.torlerio.whafflock.util.CommonUtil;
import com.torlerio.whafflock.util.CurrencyConverter;
import com.torlerio.whafflock.util.HttpUtil;
import com.torlerio.whafflock.util.OnSwipeTouchListener;
import com.torlerio.whafflock.view.ImageViewRounded;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class EarningActivity extends AppCompatActivity {

    /**
     * refundList holds the "ListUserRefund" entries and listUserRefund holds the "ListUserRserve"
     * entries. They are kept as fields because the fragment callbacks set up in complete read them
     * later, after each fragment is added.
     */
    ArrayList<ContentValues> refundList, listUserRefund;
    ActionBar ab = null;
    View customActionbar = null;
    RelativeLayout btnMenu, btnClose;
    private RelativeLayout drawerView;
    DrawerLayout drawerLayout;
    MenuListAdapter  menuAdapter;
    PagerTabStrip indicator;
    ViewPager pager;
    EarningPagerAdapter pagerAdapter;
    FragmentManager fm;
    private ListView menuList;
    TextView txtIcon, txtLogout;
    TextView txtTotalEarn, txtId;
    ImageView imgIcon;
    ImageViewRounded imgFacebookIcon;   // 프로필 이미지

    // 스와이프 감지 리스너
    OnSwipeTouchListener swipeTouchListener;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // initUI must run before setListener, because the listeners attach to views and adapters
        // created there. getData only sends a request, and its result comes back later through
        // complete.
        initUI();
        getData();
        setListener();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch reaching the activity is fed to the swipe detector before normal dispatch,
        // so swipes are seen even when a child view consumes the event. swipeTouchListener is
        // assigned in setListener during onCreate, before any touch can arrive.
        swipeTouchListener.getGestureDetector().onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /* Title 셋팅 */
    private void initUI(){

        // 뷰페이저 초기화
        pager = (ViewPager) findViewById(R.id.pager);
        // With a limit of 7 the fragments stay alive while the user pages. This matters because
        // complete delivers each list to its fragment only once.
        pager.setOffscreenPageLimit(7); // 화면 밖에 유지할 페이지 수
        fm = getSupportFragmentManager();
        pagerAdapter = new EarningPagerAdapter(fm, getApplicationContext());

        indicator = (PagerTabStrip) findViewById(R.id.indicator);

        ((ViewPager.LayoutParams) indicator.getLayoutParams()).isDecor = true;
        indicator.setDrawFullUnderline(true);
        indicator.setTabIndicatorColorResource(R.color.PagerTabStrip_footter);

        pager.setAdapter(pagerAdapter);

        // 액션바
        ab = getSupportActionBar();
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowCustomEnabled(true);

        // The view is inflated without a parent, so its layout params come from the MATCH_PARENT
        // params passed to setCustomView on the next line.
        customActionbar = LayoutInflater.from(this).inflate(R.layout.custom_actionbar, null);
        ab.setCustomView(customActionbar, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        ((Toolbar) customActionbar.getParent()).setContentInsetsAbsolute(0, 0);

        ab.show();

        txtTotalEarn = (TextView)findViewById(R.id.txtTotalEarn);

        btnMenu = (RelativeLayout) customActionbar.findViewById(R.id.btnMenu);
        btnClose = (RelativeLayout) customActionbar.findViewById(R.id.btnClose);

        imgFacebookIcon = (ImageViewRounded)findViewById(R.id.imgFacebookIcon);
        imgFacebookIcon.setBorderColor(Color.TRANSPARENT);
        txtIcon = (TextView)customActionbar.findViewById(R.id.txtIcon);
        imgIcon = (ImageView)customActionbar.findViewById(R.id.imgIcon);

        txtLogout = (TextView)findViewById(R.id.txtLogout);
        txtId = (TextView)findViewById(R.id.txtId);
        txtId.setSelected(true);

        // The same string array feeds both the header text and the drawer list. Index 1 here is
        // the entry at drawer position 1, which the click handler leaves as a no-op because this
        // screen is that entry.
        String[] titleArr = getResources().getStringArray(R.array.menu_list);

        txtIcon.setVisibility(View.VISIBLE);
        imgIcon.setVisibility(View.INVISIBLE);
        txtIcon.setText(titleArr[1]);

        /* 네비게이션 드로어 생성 */
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerView = (RelativeLayout)findViewById(R.id.drawerView);

        // 백키로 열린 드로어 닫기
        drawerLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Only the back key is handled, and only while the drawer is open. Every other
                // key, or back with the drawer closed, returns false so normal handling continues.
                if (i == KeyEvent.KEYCODE_BACK) {
                    if (drawerLayout.isDrawerOpen(drawerView)) {
                        drawerLayout.closeDrawer(drawerView);
                        return true;
                    }
                }
                return false;
            }
        });

        // LOCK_MODE_LOCKED_CLOSED stops the user from dragging the drawer open from the edge. The
        // openDrawer calls from the menu button and the swipe listener still work.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerView);

        menuList = (ListView)findViewById(R.id.listView);
        menuList.setDivider(null);

        menuAdapter = new MenuListAdapter(getApplicationContext(), R.layout.menu_item, titleArr);
        menuList.setAdapter(menuAdapter);

        //프로필 셋팅.
        SharedPreferences sp = getSharedPreferences("myPrifle", 0);

        // The pager starts on page 1 rather than page 0.
        pager.setCurrentItem(1);
    }

    /**
     * A null response is ignored. Otherwise the whole response is stored through
     * CommonUtil.setExchangeData, and the two lists are read from its "data" object. Any exception
     * stops the remaining fragment setup without notice.
     */
    private void complete(JSONObject json) {
        JSONObject jo = null;

        if (json != null) {
            Log.d("khd", json.toString());
            try {
                CommonUtil.setExchangeData(getApplicationContext(), json);

                jo = json.getJSONObject("data");

                refundList = CommonUtil.getListDic(jo, "ListUserRefund");
                listUserRefund = CommonUtil.getListDic(jo, "ListUserRserve");


                // getFragment with index 0 hands back the fragment for pager position 0. Its
                // create call is deferred through OnAddedListener until the fragment reports it
                // has been added, so the list is not pushed into a fragment that is not ready.
                pagerAdapter.getFragment(new EarningPagerAdapter.OnFragmentCreate<ExchangeHistoryFragment>(0) {
                    @Override
                    public void getFragment(final ExchangeHistoryFragment fragment) {
                        fragment.setOnAddedListener(new BaseFragment.OnAddedListener() {
                            @Override
                            public void onComplete() {
                                fragment.create(refundList);
                            }
                        });

                    }
                });

                // Position 1 receives the "ListUserRserve" list, while positions 0 and 2 both
                // receive the "ListUserRefund" list.
                pagerAdapter.getFragment(new EarningPagerAdapter.OnFragmentCreate<EarnedFragment>(1) {
                    @Override
                    public void getFragment(final EarnedFragment fragment) {
                        fragment.setOnAddedListener(new BaseFragment.OnAddedListener() {
                            @Override
                            public void onComplete() {
                                fragment.create(listUserRefund);
                            }
                        });
                    }
                });

                pagerAdapter.getFragment(new EarningPagerAdapter.OnFragmentCreate<CouponFragment>(2) {
                    @Override
                    public void getFragment(final CouponFragment fragment) {
                        fragment.setOnAddedListener(new BaseFragment.OnAddedListener() {
                            @Override
                            public void onComplete() {
                                fragment.create(refundList);
                            }
                        });

                    }
                });
            } catch (Exception e) {

            }
        }


    }


    private void getData() {
        String url = getString(R.string.host) + "/User/ListTotalExchange";
        // The request parameters are the auth fields added by LoginInfo.AutoAuth, plus the country
        // and language codes of the default locale, for example "KR" and "ko".
        Map<String, Object> p = new HashMap<>();
        LoginInfo.AutoAuth(getApplicationContext(), p);
        p.put("COUNTRY", Locale.getDefault().getCountry());
        p.put("LANG", Locale.getDefault().getLanguage());

        HttpUtil.getHttpJson(url, p, JSONObject.class, new HttpUtil.OnResultListener<JSONObject>() {

            @Override
            public void onResult(JSONObject result, int id) {
                complete(result);
            }
        });

    }

    @Override
    protected void onResume() {

        // checkLogin runs on every resume, before super.onResume, so returning from another screen
        // refreshes the header and re-requests the summary.
        checkLogin();

        super.onResume();
    }

    /*  로그인 여부 체크
    *    로그인 여부에 따른 해당 버튼 보기 및 터치 액션  */
    public void checkLogin(){

        boolean flag = LoginInfo.checkLogin(this);

        // When logged out, the total is hidden and a placeholder photo is shown. The summary
        // request is still sent in both cases.
        if (flag == false) {

            txtTotalEarn.setVisibility(View.GONE);
            imgFacebookIcon.setImageResource(R.drawable.menu_photo);
        }else{
            txtTotalEarn.setVisibility(View.VISIBLE);
        }

        getSummaryUserData();
    }

    /*  백버튼 동작   */
    @SuppressLint("NewApi") @Override
    public void onBackPressed() {

        // Back first closes an open drawer. Only when the drawer is closed does it fall through to
        // the default behaviour, which leaves the activity.
        if(drawerLayout.isDrawerOpen(drawerView))
            drawerLayout.closeDrawer(drawerView);
        else
            super.onBackPressed();
    }

    /*  사용자 정보   */
    private void getSummaryUserData(){
        // The path is appended directly to the host string from resources.
        String url = getString(R.string.host)+"user/SummaryMyPage";

        HashMap<String,Object> p = new HashMap<String, Object>();
        LoginInfo.AutoAuth(getApplicationContext(),p);

        HttpUtil.getHttpJson(url, p, JSONObject.class, new HttpUtil.OnResultListener<JSONObject>(){

            @Override
            public void onResult(JSONObject result, int id) {
                // The indeterminate progress indicator is turned off as soon as any response
                // arrives, null or not.
                setProgressBarIndeterminateVisibility(Boolean.FALSE);
                if(result!=null){
                    try {
                        // An errorCode of 0 means success. Any other code is passed to
                        // ReslutCode.showErrorMSG to display a message, and a missing errorCode
                        // falls into the outer catch.
                        if(result.getInt("errorCode")==0){
                            try {

                                MyPageData.setData(result);
                                // setUserProfile reads the "myPrifle" preferences, not the
                                // response object, so it shows whatever MyPageData.setData and
                                // earlier steps have left there.
                                setUserProfile();


                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }else{
                            ReslutCode.showErrorMSG(EarningActivity.this, result.getInt("errorCode"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    // 사용자 프로필 표시
    private void setUserProfile(){

        SharedPreferences sp = getSharedPreferences("myPrifle", 0);
        SharedPreferences.Editor editor = sp.edit();

        // A missing reserve value reads as 0, which displays as zero earnings and leaves the
        // isfirst flag untouched.
        Float results = sp.getFloat("CURRENT_USER_RESERVE", (float) 0);
        String strProfile = sp.getString("profile_url", "");

        //사용자가 적립한 총금액
        txtTotalEarn.setText(CurrencyConverter.ConvertString(this, results));

        // 적립금이 있으면 isfirst 해제
        if (sp.getBoolean("isfirst", false)) {
            // The isfirst flag is cleared only once the reserve is positive. For example, 0.0
            // keeps it true and 12.5 sets it to false. apply writes it asynchronously.
            if (results > 0) {
                editor.putBoolean("isfirst", false);
                editor.apply();
            }
        }

        //프로필 이미지 다운로드
        txtId.setText(sp.getString("name", null));
        txtId.setVisibility(View.VISIBLE);

        // The size query is appended only when it is absent, so a URL that already contains
        // "?type=large" is not extended again on later resumes.
        if (strProfile.contains("?type=large") == false) {
            strProfile += "?type=large";
        }

        setImageOption();
        CommonUtil.LoadImage(this, imgFacebookIcon,strProfile);
        imgFacebookIcon.setBorderColor(Color.TRANSPARENT);
        // The logout text is hidden whenever a profile has been displayed.
        txtLogout.setVisibility(View.GONE);
    }

    // 프로필 이미지 사이즈 옵션
    private void setImageOption(){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 3;
        options.inScaled = true;

    }

    /*  리스너  */
    private void setListener(){

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Swipes toggle the drawer only on page 0. On other pages a horizontal swipe just moves
        // the pager, so opening the drawer there would conflict with paging.
        swipeTouchListener  = new OnSwipeTouchListener(this){
            /* 스와이프 오른쪽 감지  */
            public void onSwipeRight() {
                if(pager.getCurrentItem() == 0) {
                    if (!drawerLayout.isDrawerOpen(drawerView)) {
                        drawerLayout.openDrawer(drawerView);
                    }
                }
            }
            /* 스와이프 왼쪽 감지  */
            public void onSwipeLeft() {
                if(pager.getCurrentItem() == 0) {
                    if (drawerLayout.isDrawerOpen(drawerView)) {
                        drawerLayout.closeDrawer(drawerView);
                        // closeDrawers also closes any other drawer in the layout, not just
                        // drawerView.
                        drawerLayout.closeDrawers();
                    }
                }
            }

            public boolean onTouch(View v, MotionEvent event) {
                // onTouch returns the detector's result, so the pager's own touch handling runs
                // only when the detector does not consume the event.
                return gestureDetector.onTouchEvent(event);
            }

        };

        // Pager touches reach this listener directly, in addition to the activity-level feed in
        // dispatchTouchEvent.
        pager.setOnTouchListener(swipeTouchListener);

        btnMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (drawerLayout.isDrawerOpen(drawerView)){

                    drawerLayout.closeDrawer(drawerView);

                } else {
                    drawerLayout.openDrawer(drawerView);

                }
            }
        });

        // Click positions follow the order of R.array.menu_list. The drawer is closed first,
        // whichever item is picked.
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // 메뉴 클릭시 드로어 닫기
                drawerLayout.closeDrawer(drawerView);

                if (position == 0) {

                    // The notice entry requires a login. When checkLoginForPopUp returns false,
                    // nothing else happens beyond the drawer having closed.
                    if (!LoginPopup.checkLoginForPopUp(EarningActivity.this)) return;

                    // On tablets the notice screen opens on top of this one. On phones this
                    // activity also finishes, so back does not return here.
                    if (CommonUtil.checkIfTablet()){
                        Intent intent = new Intent(getApplicationContext(), NoticeTabeltActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getApplicationContext(), NoticeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                        finish();
                    }
                }
                /* MyPage */
                else if(position == 1){
                }
                /* 웨프 프리미엄 이동 버튼 */
                else if(position == 2){
                    // Premium and payout items call static methods on MainActivity and then finish
                    // this activity, leaving MainActivity to show the chosen page.
                    MainActivity.setPremiumPager();
                    finish();
                }
                else if (position == 3) {

                    // CLEAR_TOP removes activities above an existing instance of the target, and
                    // NO_ANIMATION suppresses the transition. This activity then finishes.
                    Intent intent = new Intent(getApplicationContext(), ExchageActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    finish();

                } else if (position == 4) {
                    MainActivity.setPayoutRequset();
                    finish();

                    // 친구 초대
                } else if (position == 5) {

                    Intent intent = new Intent(getApplicationContext(), InviteActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    finish();

                } else if (position == 6){
                    Intent intent = new Intent(getApplicationContext(), TutorialActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    finish();
                    /* FAQ 버튼 */
                } else if (position==7) {
                    // FAQ opens without finishing, so back returns to this screen.
                    Intent intent = new Intent(getApplicationContext(), FaqActivity.class);
                    startActivity(intent);

                    /* 페북 가기 버튼*/
                } else if(position == 8){
                    // The URL comes from a string resource and opens in whichever app handles
                    // ACTION_VIEW for it.
                    Uri uri = Uri.parse(String.valueOf(getString(R.string.facebook_url)));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);

                } else if(position == 9){
                    // Settings follows the same split as the notice entry: the tablet screen opens
                    // on top, while the phone screen replaces this activity.
                    if (CommonUtil.checkIfTablet()) {
                        Intent intent = new Intent(getApplicationContext(), SettingTabletActivity.class);
                        startActivity(intent);
                    } else {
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
