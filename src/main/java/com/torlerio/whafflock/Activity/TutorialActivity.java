/*
 * Shows a paged tutorial in a ViewPager with next and back buttons and a row of dot indicators,
 * inside a screen that also carries the app's custom action bar and a side menu drawer. onCreate
 * builds everything through initUI, which calls setListener last, so every view and the swipe
 * listener exist before any touch reaches dispatchTouchEvent. Every touch is fed to the swipe
 * gesture detector first, which lets horizontal swipes on the first page open or close the drawer.
 * Each onResume refreshes the drawer header from the login state and the shared profile in
 * MyPageData. Most menu picks start another screen and finish this one.
 */
package com.torlerio.whafflock.Activity;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlerio.whafflock.Adapter.MenuListAdapter;
import com.torlerio.whafflock.Auth.LoginInfo;
import com.torlerio.whafflock.Auth.LoginPopup;
import com.torlerio.whafflock.PagerAdapter.TutorialPagerAdapter;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.data.MyPageData;
import com.torlerio.whafflock.util.CommonUtil;
import com.torlerio.whafflock.util.CurrencyConverter;
import com.torlerio.whafflock.util.OnSwipeTouchListener;
import com.torlerio.whafflock.view.ImageViewRounded;

public class TutorialActivity extends AppCompatActivity {

	TutorialPagerAdapter tutoAdapter;
    OnSwipeTouchListener swipeTouchListener;

    FragmentManager fm;

	private ViewPager pager;
	Button btn_next, btn_prev;

	int currentPosition = 0;
	int pagerState = 0;
	
	LinearLayout lockPager;

    ActionBar ab = null;
    View customActionbar = null;
    RelativeLayout btnMenu;
    RelativeLayout btnClose;

    private ListView menuList;
    MenuListAdapter menuAdapter;

    ImageViewRounded imgFacebookIcon;
    TextView txtId;
    TextView txtLogout;

    TextView txtIcon;
    ImageView	imgIcon;
    private RelativeLayout drawerView;

    private DrawerLayout drawerLayout;
    TextView txtTotalEarn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tutorial_activity);

        fm  = getSupportFragmentManager();
        
        initUI();
        // Writing false on every create means setUserProfile reads
        // "isfirst" as false afterwards unless something else sets it back to true.
        SharedPreferences pref   = getSharedPreferences("myPrifle", MODE_PRIVATE);
        SharedPreferences.Editor editor   = pref.edit();
        editor.putBoolean("isfirst", false);
        editor.commit();
	}

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs the gesture detector on every touch before normal dispatch, so swipes are seen even
        // when a child such as the pager consumes the event. The detector's result is ignored and
        // the event still travels down the view tree. swipeTouchListener is only assigned in
        // setListener, so this relies on onCreate having already run initUI.
        swipeTouchListener.getGestureDetector().onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    private void initUI() {
        pager 			= (ViewPager) findViewById(R.id.pager);
        lockPager 		= (LinearLayout) findViewById(R.id.lockPager);

        tutoAdapter     = new TutorialPagerAdapter(fm,this.getApplicationContext());

        pager.setAdapter(tutoAdapter);
        btn_next        = (Button) findViewById(R.id.btnNext);
        btn_prev        = (Button) findViewById(R.id.btnPrev);

        // Clears the indicator row and rebuilds it with one dot per adapter page, the first red
        // and the rest grey. onPageScrolled later looks these children up by page number, so the
        // child count must match getCount. With four pages, for example, the row holds four dots
        // and dot 0 starts red.
        lockPager.removeAllViews();
        // Five dp converted to pixels for this device, applied on both sides of each dot.
        int padding = (int) CommonUtil.convertDpToPixel(5, getApplicationContext());
        ImageView imgNav    = new ImageView(getApplicationContext());
        imgNav.setImageResource(R.drawable.login_ballnav_red);
        imgNav.setPadding(padding, 0, padding, 0);
        lockPager.addView(imgNav);

        for(int i=1; i<tutoAdapter.getCount(); i++) {
            imgNav    = new ImageView(getApplicationContext());
            imgNav.setImageResource(R.drawable.login_ballnav_grey);
            imgNav.setPadding(padding, 0, padding, 0);
            lockPager.addView(imgNav);
        }

        ab  = this.getSupportActionBar();
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowCustomEnabled(true);

        customActionbar = LayoutInflater.from(this).inflate(R.layout.custom_actionbar, null);
        ab.setCustomView(customActionbar, new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.FILL_PARENT));

        // The custom view sits inside the support Toolbar, and zeroing its content insets lets the
        // custom bar span the full width instead of starting after the default inset.
        Toolbar parent = (Toolbar) customActionbar.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        ab.show();

        txtTotalEarn    = (TextView) findViewById(R.id.txtTotalEarn);

        btnMenu         = (RelativeLayout ) customActionbar.findViewById(R.id.btnMenu);
        btnClose        = (RelativeLayout ) customActionbar.findViewById(R.id.btnClose);

        imgFacebookIcon = (ImageViewRounded) findViewById(R.id.imgFacebookIcon);
        imgFacebookIcon.setBorderColor(0);

        txtLogout       = (TextView) findViewById(R.id.txtLogout);

        txtId           = (TextView) findViewById(R.id.txtId);
        txtId.setSelected(true);

        txtIcon             = (TextView ) customActionbar.findViewById(R.id.txtIcon);
        imgIcon  	        = (ImageView) customActionbar.findViewById(R.id.imgIcon);
        // The title comes from the same string array that fills the drawer menu, where index 6 is
        // this screen's entry, so the bar shows that label as text and hides the icon image.
        final String[] menuArray = getResources().getStringArray(R.array.menu_list);

        txtIcon.setVisibility(View.VISIBLE);
        imgIcon.setVisibility(View.INVISIBLE);
        txtIcon.setText(menuArray[6]);

        drawerLayout 			= (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerView              = (RelativeLayout ) findViewById(R.id.drawerView);

        // Locked closed stops the user from dragging the drawer open with DrawerLayout's own edge
        // gesture. The menu button and the first-page swipe open it through openDrawer instead.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,drawerView);

        menuList        = (ListView) findViewById(R.id.listView);
        menuList.setDivider(null);
        menuAdapter     = new MenuListAdapter(this.getApplicationContext(),R.layout.menu_item,menuArray);
        menuList.setAdapter(menuAdapter);

        // Starts on page 0 and wires the listeners last, after every view field they use has been
        // assigned.
        pager.setCurrentItem(0);
        setListener();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only leaves the screen when the drawer is already
        // closed.
        if (drawerLayout.isDrawerOpen(drawerView)) {
            drawerLayout.closeDrawer(drawerView);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any result from an activity started for a result ends this screen, whatever its request
        // or result code.
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }

    private void setListener() {
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        swipeTouchListener = new OnSwipeTouchListener(this) {
            @Override
            public void onSwipeRight() {
                // Opens the drawer only on the first page, so on other pages a right swipe is left
                // to the pager for paging back.
                if (pager.getCurrentItem()==0) {
                    if (!drawerLayout.isDrawerOpen(drawerView))
                        drawerLayout.openDrawer(drawerView);
                }

            }

            @Override
            public void onSwipeLeft() {
                if (pager.getCurrentItem() == 0) {
                    if (drawerLayout.isDrawerOpen(drawerView)) {
                        drawerLayout.closeDrawer(drawerView);
                        // closeDrawers also shuts any other drawer the layout may hold, not only
                        // drawerView.
                        drawerLayout.closeDrawers();
                    }
                }
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Feeds touches that reach the pager's own listener to the same detector.
                return gestureDetector.onTouchEvent(event);
            }

        };
        pager.setOnTouchListener(swipeTouchListener);

        btnMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!drawerLayout.isDrawerOpen(drawerView)) {
                    drawerLayout.openDrawer(drawerView);
                } else {
                    drawerLayout.closeDrawer(drawerView);
                }

            }
        });

        // NEXT button click
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int current_pos     = pager.getCurrentItem();
                // On the last page the button ends the tutorial. With four pages, pressing it at
                // position 3 finishes, while positions 0 to 2 step forward with animation.
                if( current_pos  == tutoAdapter.getCount()-1) finish();
                else {
                    pager.setCurrentItem(current_pos+1,true);
                }
            }
        });

        // BACK button click
        btn_prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing on page 0.
                if(pager.getCurrentItem()>0) {
                    pager.setCurrentItem(pager.getCurrentItem()-1,true);
                }
            }
        });

        // Change NEXT button title if last page
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int pos) {
                // Switches the label to the start text on the last page and back to the next text
                // elsewhere, so the label matches what the next button will do.
                if(pos == tutoAdapter.getCount()-1) btn_next.setText(getResources().getString(R.string.start));
                else                              btn_next.setText(getResources().getString(R.string.next));
            }

            @Override
            public void onPageScrolled(int pos, float arg1, int arg2) {
                // Called repeatedly during a drag with the leftmost visible page. The red dot
                // therefore follows the page that is at least partly on screen on the left, and
                // all dots are recoloured on each call.
                currentPosition = pos;

                for(int i=0;i < tutoAdapter.getCount();i++) {
                    if(i != pos) ((ImageView)lockPager.getChildAt(i)).setImageResource(R.drawable.login_ballnav_grey);
                    else ((ImageView)lockPager.getChildAt(i)).setImageResource(R.drawable.login_ballnav_red);
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The drawer closes before any branch runs, so it is closed even when the login
                // check returns early. Positions follow the order of entries in the menu array.
                drawerLayout.closeDrawer(drawerView);
                if (position == 0) {
                    // Stops here when the login check fails, so the notice screen opens only for a
                    // logged-in user.
                    if (!LoginPopup.checkLoginForPopUp(TutorialActivity.this)) {
                        return;
                    }

                    // On tablets the notice screen opens on top without finishing this one. On
                    // phones this screen finishes after launching it.
                    if (CommonUtil.checkIfTablet()) {
                        Intent intent21 = new Intent(getApplicationContext(), NoticeTabeltActivity.class);
                        intent21.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent21);
                    } else {
                        Intent intent21 = new Intent(getApplicationContext(), NoticeActivity.class);
                        intent21.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent21);
                        finish();
                    }

                } else if (position == 1) {
                    Intent intent21 = new Intent(getApplicationContext(), EarningActivity.class);
                    intent21.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent21);
                    finish();
                } else if (position == 2) {
                    // The premium and payout entries call static MainActivity methods and then
                    // finish, returning to whatever lies beneath instead of starting a new
                    // activity.
                    MainActivity.setPremiumPager();
                    finish();
                } else if (position == 3) {
                    Intent intent21 = new Intent(getApplicationContext(), ExchageActivity.class);
                    intent21.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent21);
                    finish();
                } else if (position == 4) {
                    MainActivity.setPayoutRequset();
                    finish();
                } else if (position == 5) {
                    Intent intent21 = new Intent(getApplicationContext(), InviteActivity.class);
                    intent21.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent21);
                    finish();
                } else if (position == 6) {
                    // this screen's own menu entry
                } else if (position == 7) {
                    // FAQ and the Facebook page open on top without finishing, so back returns
                    // here.
                    Intent intent21 = new Intent(getApplicationContext(), FaqActivity.class);
                    startActivity(intent21);
                } else if (position == 8) {

                    // Opens the page address kept in string resources through ACTION_VIEW, letting
                    // the system pick a browser.
                    Uri uriUrl = Uri.parse(String.valueOf(getString(R.string.facebook_url)));
                    Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                    startActivity(launchBrowser);

                } else if (position == 9) {

                    if (CommonUtil.checkIfTablet()) {
                        Intent intent213 = new Intent(getApplicationContext(), SettingTabletActivity.class);
                        startActivity(intent213);
                    } else {
                        Intent intent213 = new Intent(getApplicationContext(), SettingActivity.class);
                        intent213.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent213);
                        finish();
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        // checkLogin runs before super.onResume, so the drawer header is refreshed each time the
        // screen comes back to the front.
        checkLogin();
        super.onResume();
    }

    public void checkLogin() {
        // When not logged in, the earnings line is hidden and a placeholder photo is shown.
        // setUserProfile still runs afterwards and fills the header if a profile is loaded.
        if (!LoginInfo.checkLogin(TutorialActivity.this)) {
            txtTotalEarn.setVisibility(View.GONE);
            imgFacebookIcon.setImageResource(R.drawable.menu_photo);
        } else {
            txtTotalEarn.setVisibility(View.VISIBLE);

        }
        setUserProfile();
    }

    private void setImageOption() {

    }

    private void setUserProfile() {

        SharedPreferences pref   = getSharedPreferences("myPrifle", MODE_PRIVATE);
        SharedPreferences.Editor editor   = pref.edit();

        // Returns before touching any view when no profile has been loaded. The editor obtained
        // above is only used in the isfirst branch.
        if(MyPageData.MyProfile==null) return;
        ContentValues my = MyPageData.MyProfile;

        txtLogout.setVisibility(View.GONE);
        // The current reserve is formatted as currency for the earnings line.
        txtTotalEarn.setText(CurrencyConverter.ConvertString(this,my.getAsFloat("CURRENT_USER_RESERVE")));

        Boolean isFirst = pref.getBoolean("isfirst",false);

        // Clears isfirst only when it is set and the reserve is positive, for example true with
        // 12.5 stored. With a reserve of 0 the flag is left as it is.
        if(isFirst && my.getAsFloat("CURRENT_USER_RESERVE")>0) {
            editor.putBoolean("isfirst", false);
            editor.commit();
        }

        txtId.setText(pref.getString("name",null));
        txtId.setVisibility(View.VISIBLE);

        // Appends the size query once and writes the result back into the shared profile, so later
        // calls find it already present and do not append it again. A URL ending in /picture
        // becomes /picture?type=large on the first pass and stays unchanged after that.
        if(!my.getAsString("PROFILE_URL").contains("?type=large")) {

            my.put("PROFILE_URL",my.getAsString("PROFILE_URL")+"?type=large");
        }
        setImageOption();
        CommonUtil.LoadImage(this,imgFacebookIcon,my.getAsString("PROFILE_URL"));

        imgFacebookIcon.setBorderColor(Color.TRANSPARENT);
    }

	@Override
	public void onPause() {
		
		super.onPause();
	}
	
}
