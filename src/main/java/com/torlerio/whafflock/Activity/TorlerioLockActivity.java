/*
 * Runs a full-screen lock screen that sits over the keyguard. It shows a vertical pager of content
 * items loaded from ScreenDatabase, plus a clock and weather. A full left swipe claims the unlock
 * reward and closes the activity; a right swipe opens the current item in a web panel. One
 * Handler, mLockScreenHandler, runs all delayed work: dimming after idle time, post-resume view
 * logging, the hourly data reset and link opening. Lifecycle, touch and panel callbacks only post
 * messages to it. mDatas and LockscreenService.USED_INCENT_GUID are changed under DataLockObject,
 * both by reloads and by the server result callbacks that mark an incentive GUID as used.
 */
package com.torlerio.whafflock.Activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.bumptech.glide.Glide;
import com.facebook.AppEventsLogger;
import com.facebook.ads.NativeAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.vungle.publisher.VunglePub;
import com.torlerio.whafflock.Auth.LoginInfo;
import com.torlerio.whafflock.Fragment.ILockFragment;
import com.torlerio.whafflock.Fragment.LockFacebookFragment;
import com.torlerio.whafflock.PagerAdapter.LockPagerAdapter;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.application.torlerio;
import com.torlerio.whafflock.service.IRemoteLockService;
import com.torlerio.whafflock.service.LockscreenService;
import com.torlerio.whafflock.util.CommonShared;
import com.torlerio.whafflock.util.CommonUtil;
import com.torlerio.whafflock.util.CurrencyConverter;
import com.torlerio.whafflock.util.FacebookTorlerioManager;
import com.torlerio.whafflock.util.HttpUtil;
import com.torlerio.whafflock.util.ParallaxPageTransformer;
import com.torlerio.whafflock.util.ScreenDatabase;
import com.torlerio.whafflock.util.ScreenDatabase.ScreenInfo;
import com.torlerio.whafflock.view.FullSlidingMenu;
import com.torlerio.whafflock.view.TorlerioWebView;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import io.quamedor.fabloading.LoadingView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * While alive, the activity is published as LockscreenService.sTorlerioLockActivity; onCreate sets
 * that reference and onDestroy clears it.
 */
public class TorlerioLockActivity extends FragmentActivity {
    /**
     * Message codes for mLockScreenHandler; each value selects one case in its handleMessage
     * switch.
     */
    public static final int HANDLER_FLAG_BRIGHTNESS = 1;
    public static final int HANDLER_FLAG_RESUME_DELAY = 2;
    public static final int HANDLER_FLAG_DATA_RESET = 3;
    public static final int HANDLER_FLAG_INTENT_PARSING_START = 4;
    public static final int HANDLER_FLAG_FACEBOOK_LINK = 5;
    public static final int HANDLER_FLAG_WEB_URL = 6;
    public static final int HANDLER_FLAG_FACEBOOK_LINK_DELAY = 7;
    public static final int HANDLER_FLAG_DATA_REFRESH = 8;

    /**
     * Created in onCreate and cleared when mDatas is reloaded with an empty list or through
     * resetViewpager(true). This class never adds entries itself.
     */
    public HashMap<Integer, NativeAd> cacheNativeAd;
    /**
     * Static monitor held while mDatas is reloaded or trimmed, while refreshTime changes, while
     * reward callbacks update the shared used-GUID list and labels, and while onDestroy clears the
     * data.
     */
    public static Object DataLockObject = new Object();
    /**
     * While true, onCreate skips preloading a native ad through FacebookTorlerioManager. The flag
     * is a mutable static, so its value at the time onCreate runs is what counts.
     */
    public static boolean AB_TEST = true;
    /**
     * 20 s without a touch before the window is dimmed; dispatchTouchEvent restarts this countdown
     * on every touch.
     */
    public static final long TIME_SCREEN_OFF = 20 * 1000;
    public static final long TIME_NONE_ACTION_LIMIT = 2 * 60 * 1000;
    /**
     * After onResume, the dim timer is armed at TIME_SCREEN_OFF - TIME_RESUME_DELAY = 20000 - 1500
     * = 18500 ms, so dimming still comes 20 s after resume.
     */
    public static final long TIME_RESUME_DELAY = (long) (1.5 * 1000);

    private Window mWindow;
    private Button btnMenu;
    /**
     * Positions, stored as strings, whose view (mViewList) or open (mOpenList) has already been
     * reported for the current data load. Both lists are cleared on every reload, so each position
     * is reported at most once per load.
     */
    private ArrayList<String> mViewList;
    private ArrayList<String> mOpenList;

    public FacebookTorlerioManager facebookTorlerioManager;

    /**
     * AIDL proxy to LockscreenService. It is null until mConnection gets onServiceConnected and
     * again after a disconnect, so callers must check it.
     */
    private IRemoteLockService mIRemoteLockService;
    public VerticalViewPager mVerticalViewPager;
    /**
     * Index of the page currently shown. onPageSelected updates it and every reload resets it to
     * 0. It picks the item for unlock rewards, open logs and the web panel.
     */
    public int mViewPagerPosition = 0;
    private LockPagerAdapter lockPagerAdapter;

    // Time
    private TextView mTextClock1;
    private TextView mTextClock2;
    /**
     * Built in onCreate before initLockScreenUi because updateTime, which initLockScreenUi calls,
     * formats the date with it.
     */
    private SimpleDateFormat dayFormat;
    private TextView mAmpmTextView;

    // Weather
    private View weatherIcon;
    private TextView weatherTemp;
    /**
     * Time of the last weather request. A failed response sets it back to 0 so the next onResume
     * retries at once.
     */
    private long mWeatherCallTime;

    // Arrow
    private View mBottomArrow;
    private View mTopArrow;

    // Datas
    private ArrayList<ScreenDatabase.ScreenInfo> mDatas;

    /**
     * True only while the low brightness from HANDLER_FLAG_BRIGHTNESS is applied, so
     * resetBrightness does nothing when the window is not dimmed.
     */
    private boolean mIsDarked = false;

    // Text
    private TextView mContentArrow;
    /**
     * Labels above and below the pager. setIncentiveText rewrites them with the current item's
     * action text and any pending reward amounts.
     */
    private TextView mUnLockArrow;

    // RightSlidingMenu
    private FullSlidingMenu mRightSlidingMenu;
    private TorlerioWebView mTorlerioWebview;
    private TextView mContentTitle;
    private ProgressBar progressBar;

    // LeftSlidingMenu
    private FullSlidingMenu mLeftSlideingMenu;
    private ProgressBar loading2;
    private io.quamedor.fabloading.LoadingView loading;
    /**
     * Fragment captured when a right-panel slide starts. The settle logic and the share button
     * read it, so it can lag behind the pager until the next slide.
     */
    private ILockFragment mILockFragment;

    public VunglePub vunglePub;

    /**
     * Returns the right panel to the content view only when it is open; calling it with the panel
     * closed or not yet built changes nothing.
     */
    public void closeRightSlide() {
        if(mRightSlidingMenu != null) {
            if (mRightSlidingMenu.isMenuShowing())
                mRightSlidingMenu.showContent();
        }
    }

    /**
     * Undoes the dimming: a screenBrightness of -1 means no override, so the window goes back to
     * the system brightness.
     */
    private void resetBrightness() {
        if (mIsDarked) {
            mIsDarked = false;
            mWindow.getAttributes().screenBrightness = -1;
            mWindow.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Empties the shared list of used incentive GUIDs, or creates it, so each new lock screen
        // session may offer every incentive again.
        if(LockscreenService.USED_INCENT_GUID != null) {
            LockscreenService.USED_INCENT_GUID.clear();
        } else {
            LockscreenService.USED_INCENT_GUID = new ArrayList<>();
        }
        cacheNativeAd = new HashMap<>();

        // BIND_AUTO_CREATE creates the service if needed. The proxy arrives later through
        // mConnection, so mIRemoteLockService is still null for the rest of onCreate.
        Intent intent = new Intent(this, LockscreenService.class);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

        imageLoaderInit();

        // Formats the date line, for example "Monday, March 3", always in English because
        // Locale.US is fixed.
        dayFormat = new SimpleDateFormat("EEEE, MMMM d", Locale.US);

        // Sets the layout, both sliding menus and the empty pager. It must come after dayFormat is
        // built and before any code touches the views.
        initLockScreenUi();

        tutorialCheckAndShow();

        mWindow = getWindow();
        // These flags let the window show above the keyguard and dismiss a non-secure keyguard
        // while it is visible.
        mWindow.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        mViewList = new ArrayList<String>();
        mOpenList = new ArrayList<String>();
        LockscreenService.sTorlerioLockActivity = this;

        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Watches call state so that phoneStateListener can close the lock screen when a call
        // rings. onDestroy stops this with LISTEN_NONE.
        manager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        IntentFilter mIntentFilter = new IntentFilter();
        // TIME_TICK arrives every minute, and the two change actions cover manual clock or zone
        // changes; each one calls updateTime.
        mIntentFilter.addAction(Intent.ACTION_TIME_TICK);
        mIntentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        mIntentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        registerReceiver(mTimeChangedReceiver, mIntentFilter);

        // Preloads one native ad only when AB_TEST is off. Both result callbacks are empty, so the
        // call only warms the manager.
        if(!AB_TEST) {
            facebookTorlerioManager = FacebookTorlerioManager.getInstance(getApplicationContext());
            facebookTorlerioManager.getFacebookNativeAd(new FacebookTorlerioManager.TorlerioNativeAdListener() {
                @Override
                public void onSuccess(NativeAd ad) {

                }

                @Override
                public void onFail() {

                }
            });
        }

        // Receiver
        dataBraodcast = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mLockScreenHandler.sendEmptyMessageDelayed(HANDLER_FLAG_DATA_REFRESH, 1000);
            }
        };

        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(dataBraodcast,  new IntentFilter("data_received"));
    }

    private void imageLoaderInit() {
    }

    /**
     * guid and incentive are parallel two-slot arrays. Slot 0 is shown on the unlock label and the
     * sum of pending slots on the content label. For example, guid {"a","b"} and incentive {10,5}
     * with "a" already used become guid {null,"b"}: the content label shows 5 and the unlock label
     * shows plain unlock text. The method writes null into guid, so callers pass clones.
     */
    public void setIncentiveText (String facebookActionString, String[] guid, float[] incentive) {
        // guid와 incentive에 중복적으로 사용된 것이 있다면 null 값으로 대입
        if(guid[0] != null && LockscreenService.USED_INCENT_GUID.contains(guid[0])) {
            guid[0] = null;
        }
        if(guid[1] != null && LockscreenService.USED_INCENT_GUID.contains(guid[1])) {
            guid[1] = null;
        }

        // With no pending incentive, the labels fall back to the item's call-to-action, or to the
        // plain view and unlock strings.
        if(guid[0] == null && guid[1] == null) {
            if(facebookActionString != null)
                mContentArrow.setText(facebookActionString);
            else
                mContentArrow.setText(getString(R.string.view));
            mUnLockArrow.setText(getString(R.string.unlock));
        } else {
            // Only the prices whose GUID is still unpaid are summed.
            float incen = (guid[0] != null ? incentive[0] : 0) + (guid[1] != null ? incentive[1] : 0);
            if(facebookActionString != null)
                mContentArrow.setText(facebookActionString + " " + CurrencyConverter.ConvertString(getApplicationContext(), incen, true));
            else
                mContentArrow.setText(getString(R.string.view_earn, CurrencyConverter.ConvertString(getApplicationContext(), incen, true)));
            if(guid[0] != null)
                mUnLockArrow.setText(getString(R.string.unlock_earn, CurrencyConverter.ConvertString(getApplicationContext(), incentive[0], true)));
            else
                mUnLockArrow.setText(getString(R.string.unlock));
        }
    }

    /**
     * Drops the item at position under the lock and pushes the shorter list to the adapter.
     * Setting refreshTime restarts the one-hour reset window. An invalid position throws inside
     * the try and is ignored, leaving the list unchanged.
     */
    public void thirdPartyError(int position) {
        try {
            synchronized (DataLockObject) {
                if (mDatas == null || mDatas.size() == 0) {
                    return;
                }

                this.refreshTime = System.currentTimeMillis();
                mDatas.remove(position);
                lockPagerAdapter.refresh(mDatas);
            }
        } catch(Exception e) {

        }
    }

    /**
     * Removes positions one at a time in reverse list order, so a removal does not shift the
     * indices still to be removed.
     */
    public void thirdPartyError(ArrayList<Integer> removePosition) {
        try {
            synchronized (DataLockObject) {
                if (mDatas == null || mDatas.size() == 0) {
                    return;
                }

                this.refreshTime = System.currentTimeMillis();

                for (int i = removePosition.size() - 1; i >= 0; i--) {
                    // The int cast selects ArrayList.remove(int index) rather than remove(Object),
                    // which would look for an Integer element and remove nothing.
                    mDatas.remove((int) removePosition.get(i));
                }
                lockPagerAdapter.refresh(mDatas);
            }
        } catch(Exception e) {

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * When the list is empty, adds one placeholder with VIEW_TYPE "-2" so the pager still has a
     * page. Callers invoke it inside the DataLockObject block, right after loading.
     */
    public void addTutorial () {
        if (mDatas.size() == 0) {
            ScreenInfo noInfo = new ScreenInfo();
            noInfo.VIEW_TYPE = "-2";
            mDatas.add(noInfo);
        }
    }

    /**
     * Reloads the items from the database and returns the pager to page 0. The hourly reset calls
     * it with true, which also empties the native ad cache; the screen-off data refresh calls it
     * with false. Clearing mOpenList and mViewList lets every position be reported again for the
     * new data.
     */
    public void resetViewpager (boolean facebookRefresh) {
        synchronized (DataLockObject) {
            this.refreshTime = System.currentTimeMillis();
            if(facebookRefresh) {
                cacheNativeAd.clear();
            }

            mOpenList.clear();
            mViewList.clear();
            mDatas = getDbData();
            addTutorial();
            mViewPagerPosition = 0; // 초기화

            // Keeps one page on each side of the current page alive, matching the limit set in
            // initLockScreenUi.
            mVerticalViewPager.setOffscreenPageLimit(1);
            mVerticalViewPager.setCurrentItem(0);
            lockPagerAdapter.refresh(mDatas);
        }
    }

    /**
     * Reads the stored items and filters them. Items of type "2" or "3" whose package is installed
     * are dropped. If any item of type "-9" remains, the video SDK is initialised for this
     * activity.
     */
    private ArrayList<ScreenInfo> getDbData() {
        ScreenDatabase db = ScreenDatabase.getIntance(getApplicationContext());
        ArrayList<ScreenInfo> dbData = db.getScreenList();

        // 설치된 광고는 화면에 제외한다.
        ArrayList<ScreenInfo> removeData = new ArrayList<ScreenInfo>();
        for(ScreenInfo info : dbData) {
            // Items of these types without a package name are kept, because there is nothing to
            // test for installation.
            if(("2".equals(info.VIEW_TYPE) || "3".equals(info.VIEW_TYPE)))  {
                // 안드로이드 패키지가 없거나
                if(info.ANDROID_PACKAGE == null) {
                    continue;
                }
                // 안드로이드 패키지가 있다면 설치되었는지 여부 확인, 설치되었다면 필터링
                if(CommonUtil.isPackageInstalled(getApplicationContext(), info.ANDROID_PACKAGE)) {
                    removeData.add(info);
                }
            }
        }

        // Removal happens in a second loop because removing from dbData inside its own for-each
        // would throw ConcurrentModificationException.
        for(ScreenInfo info : removeData) {
            dbData.remove(info);
        }

        // 비디오 광고 인덱싱
        int i = 0;
        // Only whether this list ends up non-empty is used below.
        ArrayList<Integer> videoIndex = new ArrayList<Integer>();
        for(ScreenInfo info : dbData) {
            if("-9".equals(info.VIEW_TYPE)) {
                videoIndex.add(new Integer(i));
            }

            i++;
        }

        if(videoIndex.size() > 0) {
            vunglePub = VunglePub.getInstance();
            vunglePub.clearEventListeners();
            vunglePub.init(this, "YOUR_VUNGLE_APP_ID");
        }

        return dbData;
    }

    @Override
    protected void onResume() {
        // getWeather sends a request only if 30 s have passed since the last one, so quick lock
        // and unlock cycles reuse the shown weather.
        this.getWeather();

        // Shows the plain labels until the current item is known; two null GUIDs take the
        // no-incentive branch.
        setIncentiveText(null, new String[] { null, null }, new float[] {0, 0});

        resetBrightness();
        // Drops every message left from before the pause, including a pending dim or delayed
        // reset, before new ones are scheduled below.
        mLockScreenHandler.removeCallbacksAndMessages(null);

        // With no data, the items are loaded synchronously and the labels are set for page 0.
        // Otherwise a reset check runs after 1 s, and it reloads only if the data is more than an
        // hour old.
        if(mDatas == null || mDatas.size() == 0) {
            synchronized (DataLockObject) {
                this.refreshTime = System.currentTimeMillis();
                mOpenList.clear();
                mViewList.clear();
                mViewPagerPosition = 0;
                mDatas = getDbData();
                addTutorial();
                cacheNativeAd.clear();
                lockPagerAdapter.refresh(mDatas);
                ILockFragment f = lockPagerAdapter.getFragment(mViewPagerPosition);
                if (f != null) {
                    // Clones are passed so the nulls that setIncentiveText writes for used GUIDs
                    // land in copies, not in the arrays the screen info returned.
                    setIncentiveText(f.getCallToAction(), (String[])f.getScreenInfo().getIncentGuid().clone(), (float[])f.getScreenInfo().getIncentPrice().clone());
                }
            }
        } else {
            mLockScreenHandler.sendEmptyMessageDelayed(HANDLER_FLAG_DATA_RESET, 1000);
        }

        // After 1.5 s, HANDLER_FLAG_RESUME_DELAY reports the current page view and arms the dim
        // timer for the rest of the 20 s.
        mLockScreenHandler.sendEmptyMessageDelayed(HANDLER_FLAG_RESUME_DELAY, TIME_RESUME_DELAY);

        AppEventsLogger.activateApp(this);
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // No dim is applied while paused.
        mLockScreenHandler.removeMessages(HANDLER_FLAG_BRIGHTNESS);
        AppEventsLogger.deactivateApp(this);

        // Zero animations suppress the transition when the lock screen leaves the foreground.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Expects the view background to be an AnimationDrawable; any other background makes the cast
     * throw.
     */
    private void animationStart (View v) {
        AnimationDrawable anim = (AnimationDrawable) v.getBackground();
        anim.start();
    }

    /**
     * Every touch anywhere in the window arrives here before the child views handle it. It
     * restores brightness and restarts the 20 s dim countdown, so swipes on the pager also count
     * as activity.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        resetBrightness();
        mLockScreenHandler.removeMessages(HANDLER_FLAG_BRIGHTNESS);
        mLockScreenHandler.sendEmptyMessageDelayed(HANDLER_FLAG_BRIGHTNESS, TIME_SCREEN_OFF);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The left menu content is a blank layout and the behind offset is 0, so a full swipe reveals
     * an empty screen. Once the menu is fully open, the unlock reward for the current page is
     * claimed and the activity finishes, which unlocks.
     */
    private void addLeftView() {
        // left sliding
        mLeftSlideingMenu = new FullSlidingMenu(this);
        mLeftSlideingMenu.setMode(SlidingMenu.LEFT);
        mLeftSlideingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        mLeftSlideingMenu.setSlidingEnabled(true);
        mLeftSlideingMenu.setShadowWidthRes(R.dimen.shadow_width);
        mLeftSlideingMenu.setShadowDrawable(R.drawable.shadow);
        mLeftSlideingMenu.setBehindOffset(0);
        mLeftSlideingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
        mLeftSlideingMenu.setMenu(R.layout.blank);
        mLeftSlideingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
            @Override
            public void onOpened() {
                // A plusIncen of 0 means the notification shows only the item's own unlock price.
                getUnlockReward(mViewPagerPosition, 0);
                finish();
            }
        });
    }

    /**
     * The right menu hosts the web view panel. Opening it loads the current item, or runs the
     * item's own action, and closing it stops the page.
     */
    private void addRightView() {
        // right sliding
        mRightSlidingMenu = new FullSlidingMenu(this);
        mRightSlidingMenu.setMode(SlidingMenu.RIGHT);
        mRightSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        mRightSlidingMenu.setSlidingEnabled(true);
        mRightSlidingMenu.setBehindOffset(0);
        mRightSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
        mRightSlidingMenu.setMenu(R.layout.webview);

        final ViewGroup root = (ViewGroup)mRightSlidingMenu.findViewById(R.id.root);
        progressBar = (ProgressBar) mRightSlidingMenu.findViewById(R.id.webviewHorizontalProgress);
        mContentTitle = (TextView) mRightSlidingMenu.findViewById(R.id.title);
        mTorlerioWebview = (TorlerioWebView) mRightSlidingMenu.findViewById(R.id.webView);
        mTorlerioWebview.setActivity(this);
        mTorlerioWebview.setOnWebviewListener(new TorlerioWebView.OnWebviewListener() {

            @Override
            public void started() {

            }

            @Override
            public void progress(int progress) {
                // At 100 % the bar is reset and hidden; HANDLER_FLAG_WEB_URL makes it visible
                // again on the next load.
                progressBar.setProgress(progress);
                if (progress == 100) {
                    progressBar.setProgress(0);
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void finished() {
                // Removes the loading overlay that was added when the slide began.
                loadingViewCtr(root, false);
            }

        });
        mRightSlidingMenu.setOnPageListener(new FullSlidingMenu.OnPageListener() {

            @Override
            public void onOpen() {

            }

            @Override
            public void onClose() {
            }

            @Override
            public void onScrolled(int position, float positionOffset) {
                // On the first scroll event of a slide from the closed state, the current fragment
                // is captured, the title is set and the loading overlay is shown. mIsSlidStart
                // makes this run once per gesture.
                if(!mIsOpen && !mIsSlidStart) {
                    mIsSlidStart = true;
                    if(lockPagerAdapter != null) {
                        mILockFragment = lockPagerAdapter.getFragment(mViewPagerPosition);
                        // Returning here also skips the settle handling below for this event.
                        if(mILockFragment == null) return;

                        // 기사 일 경우에만
                        if("1".equals(mILockFragment.getScreenInfo().VIEW_TYPE)) {
                            mContentTitle.setText(mILockFragment.getScreenInfo().TITLE);
                        } else {
                            mContentTitle.setText("");
                        }
                    }
                    loadingViewCtr(root, true);
                }
                // Sliding has settled: load the content if opened, stop it if closed
                if (Float.compare(positionOffset, 0.0f) == 0) {
                    mIsSlidStart = false;
                    if(mRightSlidingMenu.isMenuShowing()) {
                        mIsOpen = true;

                        if(mILockFragment != null) {
                            // Fragments that have their own action go through
                            // HANDLER_FLAG_FACEBOOK_LINK after 500 ms, with the page in arg1; a
                            // repeated settle replaces the pending message. Any other item's URL
                            // is loaded at once with sub-type 0.
                            if(mILockFragment.isPerformActoin()) {
                                try {
                                    mLockScreenHandler.removeMessages(HANDLER_FLAG_FACEBOOK_LINK);
                                    Message msg = mLockScreenHandler.obtainMessage();
                                    msg.what = HANDLER_FLAG_FACEBOOK_LINK;
                                    msg.arg1 = mViewPagerPosition;
                                    mLockScreenHandler.sendMessageDelayed(msg, 500);
                                } catch (Exception e) {

                                }
                            } else {
                                mLockScreenHandler.removeMessages(HANDLER_FLAG_WEB_URL);

                                Message msg = mLockScreenHandler.obtainMessage();
                                msg.what = HANDLER_FLAG_WEB_URL;
                                msg.arg1 = 0;
                                msg.obj = mILockFragment.getScreenInfo().URL;
                                mLockScreenHandler.sendMessage(msg);
                            }
                        }
                    } else {
                        // The panel settled closed, so sub-type 1 hides the progress bar and
                        // blanks the web view.
                        mIsOpen = false;

                        mLockScreenHandler.removeMessages(HANDLER_FLAG_WEB_URL);

                        Message msg = mLockScreenHandler.obtainMessage();
                        msg.what = HANDLER_FLAG_WEB_URL;
                        msg.arg1 = 1;
                        mLockScreenHandler.sendMessage(msg);
                    }
                }
            }

        });

        mRightSlidingMenu.findViewById(R.id.menuCloseBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggling from the open state closes the panel, which the scroll listener then
                // handles like a swipe closed.
                mRightSlidingMenu.toggle();
            }
        });

        mRightSlidingMenu.findViewById(R.id.menuShareBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Builds the share text from the item captured at slide start and the market URL
                // string resource, then lets the user pick a target app.
                String shareBody = String.format(getApplicationContext().getString(R.string.share_news),mILockFragment.getScreenInfo().URL, getApplicationContext().getString(R.string.market_url));
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share"));
            }
        });
    }

    /**
     * mIsOpen records whether the right panel was open at its last settle. mIsSlidStart is true
     * between a slide's first scroll event and its settle; onBackPressed ignores Back while it is
     * set.
     */
    boolean mIsOpen = false;
    boolean mIsSlidStart = false;

    /**
     * Below API 18 a horizontal ProgressBar is used, otherwise a LoadingView with four colour and
     * drawable steps. Adding does nothing if an overlay already exists and removing does nothing
     * if none does, so repeated calls are harmless. The layout params assume the parent is a
     * RelativeLayout.
     */
    private void loadingViewCtr(ViewGroup parent, boolean isAdd) {
        try {
            if (Build.VERSION.SDK_INT < 18) {
                if(isAdd && loading2 == null) {
                    loading2 = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                    loading2.setLayoutParams(lp);
                    parent.addView(loading2);
                } else if(!isAdd && loading2 != null) {
                    parent.removeView(loading2);
                    loading2 = null;
                }
            } else {
                if(isAdd && loading == null) {
                    loading = new LoadingView(this);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                    loading.setLayoutParams(lp);
                    loading.setScaleX(2f);
                    loading.setScaleY(2f);
                    loading.setDuration(400);
                    loading.setRepeat(10000);
                    parent.addView(loading);

                    // API 21 and later use the *_lol drawables; older versions use the plain ones.
                    boolean isLollipop = Build.VERSION.SDK_INT >= 21;

                    int marvel_1 = isLollipop ? R.drawable.load_1_lol : R.drawable.load_1;
                    int marvel_4 = isLollipop ? R.drawable.load_4_lol : R.drawable.load_4;
                    int marvel_5 = isLollipop ? R.drawable.load_5_lol : R.drawable.load_5;
                    int marvel_6 = isLollipop ? R.drawable.load_6_lol : R.drawable.load_6;
                    loading.addAnimation(Color.parseColor("#ff4c2f"),marvel_1 , 0);
                    loading.addAnimation(Color.parseColor("#27a327"),marvel_4 , 1);
                    loading.addAnimation(Color.parseColor("#4385f5"),marvel_5 , 2);
                    loading.addAnimation(Color.parseColor("#495887"),marvel_6 , 3);

                    // Starts the animation 100 ms after the view is added. The null check covers
                    // an overlay that was removed in that time.
                    loading.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (loading != null) {
                                    loading.startAnimation();
                                }
                            }catch (Exception e){

                            }
                        }
                    },100);
                } else if(!isAdd && loading != null) {
                    parent.removeView(loading);
                    loading = null;
                }
            }
        } catch(Exception e) {

        }
    }

    /**
     * The sliding menus are attached right after setContentView, and only then are the lock
     * widgets looked up and the pager set up.
     */
    private void initLockScreenUi() {
        setContentView(R.layout.activity_lockscreen);

        addLeftView();
        addRightView();

        // lock widget
        mTextClock1 = (TextView) findViewById(R.id.digitalClock);
        mTextClock2 = (TextView) findViewById(R.id.digitalClock2);
        mAmpmTextView = (TextView) findViewById(R.id.ampmTextView);

        weatherIcon = findViewById(R.id.weatherIcon);
        weatherTemp = (TextView) findViewById(R.id.weatherTemp);

        mBottomArrow = findViewById(R.id.bottomArrow);
        mTopArrow = findViewById(R.id.topArrow);
        updateTime();

        animationStart(mBottomArrow);
        animationStart(mTopArrow);

        btnMenu = (Button) findViewById(R.id.btnMenu);
        mVerticalViewPager = (VerticalViewPager)findViewById(R.id.verticalviewpager);
        // The pager starts with an empty list; onResume fills it from the database.
        mDatas = new ArrayList<ScreenInfo>();
        lockPagerAdapter = new LockPagerAdapter(getSupportFragmentManager(), mDatas);
        mVerticalViewPager.setAdapter(lockPagerAdapter);

        mVerticalViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mViewPagerPosition = position;
                mVerticalViewPager.getOffscreenPageLimit();

                // Each page change updates the labels and reports the view, through sendViewLog.
                sendViewLog(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                intent.putExtra("fromLock", true);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        mContentArrow = (TextView) findViewById(R.id.contentArrow);
        mUnLockArrow = (TextView) findViewById(R.id.unlockArrow);


		ArrayList<ParallaxPageTransformer.ParallaxTransformInformation> parallaxTransformInformations = new ArrayList<ParallaxPageTransformer.ParallaxTransformInformation>();
		// Moves each page's lockBg view at its own rate while paging, giving a parallax effect.
		parallaxTransformInformations.add(new ParallaxPageTransformer.ParallaxTransformInformation(R.id.lockBg, 1.5f, 1.1f));
		ParallaxPageTransformer parallaxPageTransformer = new ParallaxPageTransformer(parallaxTransformInformations);
		mVerticalViewPager.setPageTransformer(false, parallaxPageTransformer);
		mVerticalViewPager.setOffscreenPageLimit(1);

        // Keeps the parent from stealing vertical drags. Control goes back to the parent only for
        // a mostly horizontal move of more than DRAG_THRES_HOLD px, so the sliding
        // menus can open. Returning false lets the pager still handle the event.
        mVerticalViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Raw screen coordinates keep the distances correct even while pages are
                        // translated. For example, a move of 40 px across and 10 px down passes
                        // the threshold, so the parent may take the gesture. A move of 20 px
                        // across and 5 px down matches neither branch and leaves the pager in
                        // control.
                        downX = (int) event.getRawX();
                        downY = (int) event.getRawY();
                        mVerticalViewPager.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int distanceX = Math.abs((int) event.getRawX() - downX);
                        int distanceY = Math.abs((int) event.getRawY() - downY);

                        if (distanceX > distanceY && distanceX > DRAG_THRES_HOLD) {
                            mVerticalViewPager.getParent().requestDisallowInterceptTouchEvent(false);
                        } else if (distanceY > distanceX) {
                            mVerticalViewPager.getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        mVerticalViewPager.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }

                return false;
            }
        });
    }

    /**
     * Down position of the current gesture, used by the ACTION_MOVE distance check.
     */
    int downX;
    int downY;

    /**
     * Horizontal travel in pixels that must be exceeded before the sliding menus may take a touch
     * from the pager.
     */
    public static final int DRAG_THRES_HOLD = 30;

    /**
     * Opens the tutorial over the lock screen unless the stored "tutorial" preference equals "Y".
     */
    private void tutorialCheckAndShow() {
        CommonShared sharedInfo = CommonShared.newInstance(this);
        if (!sharedInfo.getString("tutorial").equals("Y")) {
            Intent intent = new Intent(this, LockTutorialActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onUserLeaveHint() {
        try {
            if (mRightSlidingMenu.isMenuShowing()) {
                mRightSlidingMenu.toggle();
            }
        }catch(Exception e){

        }

        super.onUserLeaveHint();
    }

    @Override
    public void onBackPressed() {
        try {
            if (!mIsSlidStart && mRightSlidingMenu.isMenuShowing()) {
                if (mTorlerioWebview.mIsFirstLoad || !mTorlerioWebview.canGoBack()) {
                    mRightSlidingMenu.toggle();
                } else {
                    mTorlerioWebview.goBack();
                }
            }
        } catch(Exception e) {

        }
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {

        return super.onCreatePanelMenu(featureId, menu);
    }

    /**
     * Reports an unlock of the item at position to the server. When the reply has errorCode 0 and
     * reserved 0, the user is notified of incentPrice[0] + plusIncen, the slot-0 GUID is marked
     * used and cleared from the database, and the labels are rebuilt. For example, sendOpenLog on
     * a video with slot 1 = 5 and slot 0 = 10 calls this with plusIncen 5, so the notification
     * shows 15.
     */
    public void getUnlockReward(final int position, final float plusIncen){
        try {
            ScreenInfo screenInfo = lockPagerAdapter.getFragment(position).getScreenInfo();
            sendGoogleLog(this, "ActionUnLock", "Content GUID - " + screenInfo.SCREEN_CONTENTS_GUID);

            final float[] incentPrice = screenInfo.getIncentPrice();
            final String[] reserveGuid = screenInfo.getIncentGuid();
            final String contentGuid = screenInfo.SCREEN_CONTENTS_GUID;

            if (reserveGuid == null || reserveGuid[0] != null) {
                // 인센티브 추가
                String url = getString(R.string.host) + "LockScreen/InsertReserve";
                Map<String, Object> map = new HashMap<>();
                // LoginInfo.AutoAuth adds the authentication fields to the map before the
                // request-specific keys are put.
                LoginInfo.AutoAuth(getApplicationContext(), map);
                map.put("screenContentsGuid", contentGuid);
                map.put("reserveGuid", reserveGuid[0] == null ? "" : reserveGuid[0]);
                HttpUtil.getHttpJson(url, map, JSONObject.class, new HttpUtil.OnResultListener<JSONObject>() {
                    @Override
                    public void onResult(JSONObject json, int code) {
                        try {
                            int errorCode = json.getInt("errorCode");
                            if (errorCode == 0) {
                                JSONObject jObj = json.getJSONObject("data");
                                // Only a reserved value of 0 runs the reward steps; any other
                                // reply, or a parse failure, leaves the state unchanged.
                                if (jObj.getInt("reserved") == 0) {
                                    synchronized (DataLockObject) {
                                        notification(getString(R.string.app_name), String.format(getString(R.string.price_discount_desc), CurrencyConverter.ConvertString(getApplicationContext(), incentPrice[0] + plusIncen, true)));
                                        // 사용된 Incent GUID는 중복적으로 적용 시키지 않는다
                                        LockscreenService.USED_INCENT_GUID.add(reserveGuid[0]);
                                        ScreenDatabase db = ScreenDatabase.getIntance(getApplicationContext());
                                        db.clearIncentGUID(reserveGuid[0]);
                                        setIncentiveText(null, (String[]) reserveGuid.clone(), (float[]) incentPrice.clone());
                                    }
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                });
            }
        } catch(Exception e) {

        }
    }

    /**
     * Reports that the item at position was opened, at most once per position per load; the
     * position is recorded before the content GUID is checked. Video items ("-9") claim slot 1 of
     * the incentive arrays and all other items claim slot 0. On a reserved 0 reply, a video that
     * still has a slot-0 incentive passes its price to getUnlockReward so one notification covers
     * both. Any other item notifies and logs an app event directly.
     */
    public void sendOpenLog(final int position) {
        try {
            final ILockFragment f = lockPagerAdapter.getFragment(position);
            String strPosition = String.valueOf(position);
            if (mOpenList.contains(strPosition)) {
                return;
            }
            mOpenList.add(strPosition);

            sendGoogleLog(this, "ActionRightOpen", "Content GUID - " + f.getScreenInfo().SCREEN_CONTENTS_GUID);

            final String contentGuid = f.getContentGuid();
            final String[] reserveGuid = f.getScreenInfo().getIncentGuid();
            final float[] incentPrice = f.getScreenInfo().getIncentPrice();

            if (contentGuid != null) {
                // 인센티브 추가
                String url = getString(R.string.host) + "LockScreen/InsertUserScreenOpen";
                Map<String, Object> map = new HashMap<>();
                LoginInfo.AutoAuth(getApplicationContext(), map);
                map.put("screenContentsGuid", contentGuid);
                map.put("position", position);
                String rewardGuid;
                float rewardPrice;
                // Chooses which incentive slot this open counts toward, based on the item type.
                if("-9".equals(f.getScreenInfo().VIEW_TYPE)) {
                    rewardGuid = reserveGuid[1];
                    rewardPrice = incentPrice[1];
                } else {
                    rewardGuid = reserveGuid[0];
                    rewardPrice = incentPrice[0];
                }

                map.put("reserveGuid", rewardGuid == null ? "" : rewardGuid);
				// For native ad fragments, info slots 0, 1, 2 and 4 are sent as title,
				// description, image URL and placement id.
				if (f instanceof LockFacebookFragment) {
                    String[] infos = ((LockFacebookFragment) f).getFacebookInfos();
                    if (infos != null) {
                        map.put("title", infos[0]);
                        map.put("description", infos[1]);
                        map.put("imgUrl", infos[2]);
                        map.put("placementId", infos[4]);
                    }
                }
				HttpUtil.getHttpJson(url, map, JSONObject.class, new HttpUtil.OnResultListener<JSONObject>() {
                    @Override
                    public void onResult(JSONObject json, int code) {
                        try {
                            if (json.getInt("errorCode") == 0) {
                                JSONObject jObj = json.getJSONObject("data");
                                if (jObj.getInt("reserved") == 0) {
                                    synchronized (DataLockObject) {
                                        // 사용된 Incent GUID는 중복적으로 적용 시키지 않는다
                                        LockscreenService.USED_INCENT_GUID.add(rewardGuid);
                                        ScreenDatabase db = ScreenDatabase.getIntance(getApplicationContext());
                                        db.clearIncentGUID(rewardGuid);
                                        // 비디오의 경우 받아온 정보가 없지만
                                        // incent가 있을 경우 incent를 resert 시키고 incent만 적용시켜준다.
                                        if("-9".equals(f.getScreenInfo().VIEW_TYPE) && reserveGuid[0] != null) {
                                            getUnlockReward(position, rewardPrice);
                                        } else {
                                            notification(getString(R.string.app_name), String.format(getString(R.string.price_discount_desc), CurrencyConverter.ConvertString(getApplicationContext(), rewardPrice, true)));
                                            setIncentiveText(null, (String[]) reserveGuid.clone(), (float[]) incentPrice.clone());
                                            //페이스북 이벤트 작업
                                            AppEventsLogger logger = AppEventsLogger.newLogger(getApplicationContext());
                                            logger.logEvent("fb_mobile_level_achieved", rewardPrice);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                });
            }
        } catch(Exception e) {

        }
    }

    /**
     * Runs on every page selection and after resume. It logs analytics and tracking events, then
     * rebuilds the labels for the page. The server view report is sent at most once per position
     * per load and only when the content GUID is non-null. The server reply is ignored.
     */
    public void sendViewLog(int position) {
        try {
            final ILockFragment f = lockPagerAdapter.getFragment(position);
            final String contentGuid = f.getContentGuid();
            sendGoogleLog(this, "ActionUpDownSwipe", "Content GUID - " + contentGuid);


            try {
                Map<String, Object> eventValue = new HashMap<String, Object>();
                //af_revenue 를 이용해서 values를 setting 할 수 있습니다.
                eventValue.put("af_revenue", 0.005f);
                //예를들어 content type을 setting
                eventValue.put("af_content_type", "whafflocker view");
                //예를들어 content id를 setting
                eventValue.put("af_content_id", contentGuid);
                //currency
                eventValue.put("af_currency", "USD");

                AppsFlyerLib.trackEvent(this, "af_content_view", eventValue);
            }catch (Exception e){

            }

            // The labels are refreshed even for positions already reported, so returning to a page
            // shows its current incentives.
            setIncentiveText(f.getCallToAction(), (String[])f.getScreenInfo().getIncentGuid().clone(), (float[])f.getScreenInfo().getIncentPrice().clone());

            String strPosition = String.valueOf(position);
            if (contentGuid == null || mViewList.contains(strPosition)) {
                return;
            }
            mViewList.add(strPosition);

            String url = getString(R.string.host) + "LockScreen/InsertUserScreenView";
            Map<String, Object> map = new HashMap<>();
            LoginInfo.AutoAuth(getApplicationContext(), map);
            map.put("screenContentsGuid", contentGuid);
            map.put("position", position);
			if (f instanceof LockFacebookFragment) {
                String[] infos = ((LockFacebookFragment) f).getFacebookInfos();
                if (infos != null) {
                    map.put("title", infos[0]);
                    map.put("description", infos[1]);
                    map.put("imgUrl", infos[2]);
                    map.put("placementId", infos[4]);
                }
            }
            HttpUtil.getHttpJson(url, map, JSONObject.class, new HttpUtil.OnResultListener<JSONObject>() {
                @Override
                public void onResult(JSONObject json, int code) {
                }
            });
        } catch(Exception e) {

        }
    }

    /**
     * Messages are dropped first so no handler case runs against views being torn down. The
     * service is told to switch its sensor off, and unbinding sits in the try because
     * unbindService throws if the activity is not bound.
     */
    @Override
    protected void onDestroy() {
        mLockScreenHandler.removeCallbacksAndMessages(null);
        handler.removeCallbacks(null);
        try {
            if (mIRemoteLockService != null) {
                mIRemoteLockService.sensorControll(false);
            }
            unbindService(mConnection);
        } catch (Exception e) {
        }

        // Clears and drops the item list under the lock so a late reward callback or broadcast
        // sees null instead of a half-cleared list.
        synchronized (DataLockObject) {
            if (mDatas != null) {
                mDatas.clear();
            }
            mDatas = null;
        }

        Glide.get(this).clearMemory();

        // Stamps the destruction time on LockscreenService before the remaining listeners and
        // receivers are released.
        LockscreenService.sActivityScreenDstoryedTime = System.currentTimeMillis();
        if(mTimeChangedReceiver != null) {
            unregisterReceiver(mTimeChangedReceiver);
        }

        // Walks the whole window view tree, detaching drawable callbacks and removing children so
        // drawables do not keep the views alive.
        unbindDrawables(getWindow().getDecorView());

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

        // Clearing the static reference lets the service see that no lock screen activity is
        // running.
        LockscreenService.sTorlerioLockActivity = null;

        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(dataBraodcast);

        System.gc();

        super.onDestroy();
    }

    /**
     * Deletes every file under dir recursively but leaves the directories. If listFiles returns
     * null, for a missing directory or an I/O error, the resulting exception is caught and nothing
     * is deleted.
     */
    private void clearApplicationCache(File dir) {
        if (dir == null)
            return;

        File[] children = dir.listFiles();
        try {
            for (int i = 0; i < children.length; i++) {
                if (children[i].isDirectory())
                    clearApplicationCache(children[i]);
                else
                    children[i].delete();
            }
        } catch (Exception e) {
        }
    }

    /**
     * AdapterView subclasses are not recursed into or emptied, because their removeAllViews throws
     * UnsupportedOperationException. ImageViews lose their bitmaps, and every view loses its
     * background callback.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        } else if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(null);
        }
    }

    /**
     * Supplies the AIDL proxy once the bind in onCreate completes; onDestroy unbinds it.
     */
    ServiceConnection mConnection = new ServiceConnection() {
        // Called when the connection with the service is established
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Gets the AIDL interface used to call on the service
            mIRemoteLockService = IRemoteLockService.Stub.asInterface(service);
        }

        // Called when the connection with the service disconnects unexpectedly
        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Clearing the proxy makes onDestroy skip the sensorControll call after a crash of the
            // service process.
            mIRemoteLockService = null;
        }
    };

    /**
     * Created during activity construction on the main thread, so every case below runs on the UI
     * thread and may touch views.
     */
    Handler mLockScreenHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_FLAG_BRIGHTNESS:
                    // Dims to 0.01 brightness only while the service reports the screen is on. A
                    // dim scheduled just before screen-off is skipped.
                    if (LockscreenService.sIsScreenOn) {
                        mIsDarked = true;
                        mWindow.getAttributes().screenBrightness = 0.01f;
                        mWindow.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    }
                    break;
                case HANDLER_FLAG_RESUME_DELAY:
                    try {
                        if (LockscreenService.sIsScreenOn) {
                            // After the resume delay, while the screen is on, the service's block
                            // is removed, the current page view is logged and dimming is armed for
                            // the rest of the 20 s.
                            LockscreenService.removeBlock();
                            sendViewLog(mViewPagerPosition);
                            mLockScreenHandler.sendEmptyMessageDelayed(HANDLER_FLAG_BRIGHTNESS, TIME_SCREEN_OFF - TIME_RESUME_DELAY);
                        }
                    } catch (Exception e) {
                    }
                    break;
                case HANDLER_FLAG_DATA_RESET:
                    if (LockscreenService.sIsScreenOn) {
                        // 1000 * 60 * 60 = 3,600,000 ms. With a refreshTime of 10:00, a resume at
                        // 10:30 keeps the data, while a resume at 11:01 reloads it with a full
                        // refresh.
                        if(System.currentTimeMillis() - refreshTime > 1000 * 60 * 60) {
                            resetViewpager(true);
                        }
                    }
                    break;
                case HANDLER_FLAG_INTENT_PARSING_START:
                    // Expects the position in arg1 and a URI string in obj. It reports the open
                    // first, then hands the URI to any activity that handles ACTION_VIEW.
                    int intentPosition = msg.arg1;
                    String intentUri = (String) msg.obj;

                    sendOpenLog(intentPosition);

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(intentUri));
                    startActivity(intent);

				break;
                case HANDLER_FLAG_FACEBOOK_LINK:
                    int facebookPosition = msg.arg1;
                    ILockFragment f = lockPagerAdapter.getFragment(facebookPosition);
                    // goAction reports whether the item's action ran. A video reward is claimed 15
                    // s later through HANDLER_FLAG_FACEBOOK_LINK_DELAY, while other items are
                    // reported at once. A video that could not run shows a toast instead.
                    boolean active = f.goAction();
                    if (active) {
                        if("-9".equals(f.getScreenInfo().VIEW_TYPE)) {
                            // 비디오의 경우는 보상 바로 지급이 아니기 때문에 여기서 보상이 다르다.
                            Message _msg = mLockScreenHandler.obtainMessage();
                            _msg.what = HANDLER_FLAG_FACEBOOK_LINK_DELAY;
                            _msg.arg1 = facebookPosition;
                            mLockScreenHandler.sendMessageDelayed(_msg, 15 * 1000);
                        } else {
                            sendOpenLog(facebookPosition);
                        }
                    } else {
                        if("-9".equals(f.getScreenInfo().VIEW_TYPE)) {
                            Toast.makeText(TorlerioLockActivity.this, R.string.video_not_filled, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case HANDLER_FLAG_WEB_URL:
                    // arg1 selects the sub-type: 0 reports the open and loads the URL from obj; 1
                    // hides the progress bar and loads an empty string, which stops the page.
                    final int TYPE_LOAD = 0;
                    final int TYPE_STOP = 1;

                    int subType = msg.arg1;
                    if (subType == TYPE_LOAD) {
                        String url = (String) msg.obj;
                        sendOpenLog(mViewPagerPosition);

                        progressBar.setVisibility(View.VISIBLE);
                        mTorlerioWebview.loadUrl(url);
                    } else if (subType == TYPE_STOP) {
                        progressBar.setVisibility(View.INVISIBLE);
                        mTorlerioWebview.loadUrl("");
                    }
                    break;
                case HANDLER_FLAG_FACEBOOK_LINK_DELAY:
                    sendOpenLog(msg.arg1);
                    break;
                case HANDLER_FLAG_DATA_REFRESH:
                    // New data is applied only while the screen is off, so the user never sees the
                    // pages change.
                    if(!LockscreenService.sIsScreenOn) {
                        resetViewpager(false);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                // A ringing call closes the lock screen so it does not cover the call screen.
                case TelephonyManager.CALL_STATE_RINGING: // 전화가 울릴때
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    private BroadcastReceiver dataBraodcast;
    /**
     * Keeps the clock current on every tick and on time or zone changes; onDestroy unregisters it.
     */
    private final BroadcastReceiver mTimeChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTime();
        }
    };

    boolean mIsHeyzapShowed = false;
    /**
     * Time of the last reload or item removal, checked by HANDLER_FLAG_DATA_RESET. It starts at 0,
     * but the first onResume loads the data anyway because mDatas is empty.
     */
    long refreshTime = 0;

    /**
     * Each message's arg1 is treated as a page position and reported through sendOpenLog.
     * Returning false lets the Handler's own handleMessage run as well.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int po = msg.arg1;
            sendOpenLog(po);
            return false;
        }
    });

    private void getWeather() {
        // The timestamp is set before the request is sent, so resumes in the next 30 s do not send
        // duplicates while it is in flight.
        if(System.currentTimeMillis() - mWeatherCallTime >= 30 * 1000) {
            mWeatherCallTime = System.currentTimeMillis();
            String weatherUrl = getString(R.string.host) + "LockScreen/GetWeather";
            Map<String, Object> map = new HashMap<>();
            LoginInfo.AutoAuth(getApplicationContext(), map);

            HttpUtil.getHttpJson(weatherUrl, map, JSONObject.class, new HttpUtil.OnResultListener<JSONObject>() {
                @Override
                public void onResult(JSONObject json, int code) {
                    if (HttpUtil.isNetworkSuccess(code) && json != null) {
                        try {
                            JSONObject jObj = json.optJSONObject("main");
                            double temp = jObj.optDouble("temp");
                            String strTemp = null;

                            // The temperature is in kelvin. For the US, (K - 273) * 9 / 5 + 32 is
                            // applied, so 293 becomes 68, and elsewhere it is K - 273, so
                            // 293 becomes 20.
                            if (Locale.US.getCountry().equals(Locale.getDefault().getCountry())) {
                                temp = (((temp - 273) * 9) / 5) + 32;
                                strTemp = String.format("%.0f℉", temp);
                            } else {
                                temp = temp - 273;
                                strTemp = String.format("%.0f℃", temp);
                            }

                            JSONArray jArray = json.optJSONArray("weather");
                            JSONObject jObj2 = jArray.optJSONObject(0);
                            // Strips the letters d and n from the icon code, adds the prefix
                            // "weather_" and looks up a drawable with that name; "10d", for
                            // example, becomes "weather_10". An unknown name resolves to 0, which
                            // removes the background.
                            String iconStr = "weather_" + jObj2.optString("icon").replace("d", "").replace("n", "");
                            int res = getResources().getIdentifier(iconStr, "drawable", "com.torlerio.whafflock");
                            weatherIcon.setBackgroundResource(res);
                            weatherTemp.setText(strTemp);
                        } catch (Exception e) {

                        }
                    } else {
                        // 실패
                        mWeatherCallTime = 0;
                    }
                }
            });
        }
    }

    /**
     * Shows a 12-hour clock with AM or PM: 13:05 is shown as "01:05" with PM, and 12:30 as "12:30"
     * with PM.
     */
    private void updateTime() {
        final Calendar nowCal = Calendar.getInstance();
        final int hour = nowCal.get(Calendar.HOUR_OF_DAY);
        final int minute = nowCal.get(Calendar.MINUTE);

        mAmpmTextView.setText(hour > 11 ? "PM" : "AM");
        mTextClock1.setText(String.format("%02d:%02d", hour > 12 ? hour - 12 : hour, minute));
        mTextClock2.setText(dayFormat.format(nowCal.getTime()));
    }

    /**
     * Tapping the notification opens MainActivity with CLEAR_TOP and dismisses the notification.
     * The default sound, vibration and lights are added to it, and the manager's hash code is used
     * as the notification id.
     */
    private void notification(String title, String content) {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
        Notification notify = new NotificationCompat.Builder(getApplicationContext()).setContentIntent(pi)
                .setSmallIcon(R.drawable.whafficon).setAutoCancel(true).setContentTitle(title).setContentText(content).build();

        notify.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        NotificationManager notifier = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notifier.notify(notifier.hashCode(), notify);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Casts the application context to torlerio to get its app tracker, and sends one event with
     * the fixed category "TorlerioLocker" plus the given action and label.
     */
    private static void sendGoogleLog(Context context, String action, String label) {
        Tracker t = ((torlerio) context.getApplicationContext()).getTracker(torlerio.TrackerName.APP_TRACKER);
        t.enableAdvertisingIdCollection(true);
        t.send(new HitBuilders.EventBuilder().setCategory("TorlerioLocker").setAction(action).setLabel(label).build());
    }
}
