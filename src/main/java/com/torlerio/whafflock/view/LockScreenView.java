/*
 * Builds the full-screen lock screen as a vertical pager of content cards loaded from
 * ScreenDatabase, with a clock, date, weather, battery level and notification icons drawn over the
 * pages. When attached to a window it inflates one of two layouts, chosen by the LOCK_DESIGN
 * remote-config value, and connects the pager to LockPagerAdapter2. It also registers receivers
 * for time, screen, battery, call state, notifications and data updates, and detaching unregisters
 * them all. Page changes and screen-on events send view logs, while open actions delivered through
 * mLockScreenHandler send open logs; a successful open can reserve a reward, which marks its GUID
 * used, posts a notification and rewrites the incentive labels. Data reloads and reward
 * bookkeeping share the static DataLockObject monitor, and the owning LockScreenContainer must be
 * set before attachment because the clock pushes its text into it.
 */
package com.torlerio.whafflock.view;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.LruCache;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.facebook.AppEventsLogger;
import com.facebook.ads.NativeAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.torlerio.whafflock.Activity.MainActivity;
import com.torlerio.whafflock.Auth.LoginInfo;
import com.torlerio.whafflock.PagerAdapter.LockPagerAdapter2;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.service.LockscreenService;
import com.torlerio.whafflock.util.CommonUtil;
import com.torlerio.whafflock.util.CurrencyConverter;
import com.torlerio.whafflock.util.HttpUtil;
import com.torlerio.whafflock.util.NotificationUtil;
import com.torlerio.whafflock.util.ParallaxPageTransformer;
import com.torlerio.whafflock.util.ScreenDatabase;

import io.quamedor.fabloading.LoadingView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class LockScreenView extends RelativeLayout {
    /**
     * Timing constants in milliseconds; TIME_NONE_ACTION_LIMIT is six times 20000, that is 120000
     * ms or two minutes. None of them is read in this class.
     */
    public static final long TIME_SCREEN_OFF = 20000L;
    public static final long TIME_NONE_ACTION_LIMIT = 20000L * 6L;
    public static final long TIME_RESUME_DELAY = 1500L;

    /**
     * Message what codes for mLockScreenHandler. RESUME_DELAY and DATA_RESET act only while
     * LockscreenService.sIsScreenOn is true, DATA_REFRESH only while it is false, and the link and
     * URL codes act in either state.
     */
    public static final int HANDLER_FLAG_BRIGHTNESS = 1;
    public static final int HANDLER_FLAG_RESUME_DELAY = 2;
    public static final int HANDLER_FLAG_DATA_RESET = 3;
    public static final int HANDLER_FLAG_INTENT_PARSING_START = 4;
    public static final int HANDLER_FLAG_FACEBOOK_LINK = 5;
    public static final int HANDLER_FLAG_WEB_URL = 6;
    public static final int HANDLER_FLAG_FACEBOOK_LINK_DELAY = 7;
    public static final int HANDLER_FLAG_DATA_REFRESH = 8;

    // HANDLER_FLAG_WEB_URL 의 arg1 값
    private static final int HANDLER_FLAG_WEB_URL_REFRESH = 0;
    private static final int HANDLER_FLAG_WEB_URL_END = 1;

    /**
     * Static monitor shared by every instance. It is held while mDatas is replaced or trimmed and
     * while reward callbacks update USED_INCENT_GUID and the database, so a reload and a reward
     * result cannot run at the same time.
     */
    public static Object DataLockObject = new Object();
    /**
     * Native ads keyed by Integer. The map is recreated empty on each attach and emptied by
     * resetViewpager(true); this class only creates and clears it.
     */
    public HashMap<Integer, NativeAd> cacheNativeAd;
    /**
     * Background images cropped around their axis, by image url (filled by LockOurLayout).
     */
    public LruCache<String, Bitmap> axisCropCache = new LruCache<>(8);
    /**
     * Time in ms of the last data reload or card removal; HANDLER_FLAG_DATA_RESET reloads only
     * when more than an hour has passed since it.
     */
    long refreshTime = 0;
    public fr.castorflex.android.verticalviewpager.VerticalViewPager mVerticalViewPager;
    private LinearLayout mNotiIconContainer;
    private TextView mBatterPercentTv;
    private TextView mTextClock1;
    private TextView mTextClock2;
    private TextView mAmpmTextView;
    private View weatherIcon;
    private TextView weatherTemp;
    private TorlerioWebView mTorlerioWebview;
    private TextView mContentArrow;
    private TextView mUnLockArrow;
    private View mTopArrow;
    private View mBottomArrow;
    private View mBottomArrowBlack;
    private ProgressBar progressBar;
    private TextView mContentTitle;
    private Button btnMenu;
    private ImageView mBatteryChargingIcon;
    private BatteryView mBatteryView;
    /**
     * Pager positions, stored as decimal strings, that have already sent a server view log
     * (mViewList) or open log (mOpenList) since the last reset. A listed position is skipped, so
     * each position logs at most once until resetViewpager clears both lists.
     */
    private ArrayList<String> mViewList;
    private ArrayList<String> mOpenList;
    private SimpleDateFormat dayFormat;
    private LoadingView loading;
    /**
     * Cards backing the pager, replaced by getDbData plus addTutorial on each reload; guarded by
     * DataLockObject in thirdPartyError and resetViewpager.
     */
    private ArrayList<ScreenDatabase.ScreenInfo> mDatas;
    private ProgressBar loading2;
    /**
     * Start time in ms of the last weather request; set back to 0 after a failed response, so the
     * next getWeather call is not throttled.
     */
    private long mWeatherCallTime;
    private LockScreenContainer lockScreenContainer;
    /**
     * Static, so the design read by the most recently constructed view applies to every instance.
     * It selects the layout, the parallax factors, the clock format and whether the bottom arrows
     * animate.
     */
    public static boolean NEW_UI = false;
    private boolean mIsDarked = false;

    public LockScreenView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public LockScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public LockScreenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    public LockScreenView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        init();
    }

    /**
     * Reads the remote-config long LOCK_DESIGN. Only the value 2 turns NEW_UI on; any other value,
     * including the 0 returned when the key is absent, turns it off.
     */
    private void init() {
        long type = FirebaseRemoteConfig.getInstance().getLong("LOCK_DESIGN");
        Log.d("khd", "LOCK_DESIGN=======>"+type);
        if(type == 2)
        {
            NEW_UI = true;
        }
        else
        {
            NEW_UI = false;
        }
    }

    /**
     * Drops the card at position from mDatas and hands the shortened list to the adapter, stamping
     * refreshTime so the hourly reset starts counting again. An empty list is left alone. An
     * out-of-range position throws IndexOutOfBoundsException, which the catch below swallows
     * without touching the adapter.
     */
    public void thirdPartyError(int position) {
        try {
            synchronized (DataLockObject) {
                if (mDatas == null || mDatas.size() == 0)
                    return;
                refreshTime = System.currentTimeMillis();
                mDatas.remove(position);
                mLockPagerAdapter2.refresh(mDatas);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Formats the current local time into the clock views and copies the resulting strings into
     * lockScreenContainer. It therefore needs dayFormat, the clock views and the container already
     * set; in onAttachedToWindow it runs only after the first two exist.
     */
    private void updateTime() {
        Calendar nowCal = Calendar.getInstance();
        int hour = nowCal.get(Calendar.HOUR_OF_DAY);
        int minute = nowCal.get(Calendar.MINUTE);
        if(NEW_UI)
        {
            mAmpmTextView.setText(String.valueOf(hour));
            mTextClock1.setText(String.format("%02d:%02d", hour, minute));
        }
        else
        {
            // Classic branch: hours 0-11 read AM and 12-23 read PM, and only hours above 12 lose
            // 12. So 15:07 shows 03:07 PM, 12:30 shows 12:30 PM and 00:05 shows 00:05 AM.
            mAmpmTextView.setText(hour > 11 ? "PM" : "AM");
            mTextClock1.setText(String.format("%02d:%02d", hour > 12 ? hour - 12 : hour, minute));
        }
        mTextClock2.setText(dayFormat.format(nowCal.getTime()));
        lockScreenContainer.setTime(mTextClock1.getText().toString(),mAmpmTextView.getText().toString());
        lockScreenContainer.setDate(mTextClock2.getText().toString());
    }
    /**
     * Must be called before the view is attached, because updateTime and the screen-on receiver
     * dereference the container without a null check.
     */
    public void setLockSreenContainerView(LockScreenContainer v)
    {
        lockScreenContainer=v;
    }

    /**
     * Registered in onAttachedToWindow for TIME_TICK, TIME_CHANGED and TIMEZONE_CHANGED, so the
     * clock is redrawn every minute and after any manual change of time or zone.
     */
    private final BroadcastReceiver mTimeChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTime();
        }
    };
    Context mContext;
    /**
     * Screen-on resumes the session: the container is told the screen is on, the app-events
     * session reopens, the current page logs a view (which also rewrites its incentive labels) and
     * the notification icons are redrawn. Screen-off removes the container from the window without
     * the temporary view.
     */
    private BroadcastReceiver mLockscreenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                lockScreenContainer.onScreenOn();
                AppEventsLogger.activateApp(mContext);
                sendViewLog(mViewPagerPosition);
                refreshNotificationUI();
            }else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                removeThis(false);
            }
        }
    };
    /**
     * Removes lockScreenContainer from the WindowManager returned by LockscreenService; when
     * addTemview is true, a short-lived 1x1 view is added first. A null container is skipped. A
     * removal that throws, as WindowManager does for a view that is not currently added, is
     * swallowed.
     */
    void removeThis(boolean addTemview)
    {
        if (addTemview)
            TempView(mContext.getApplicationContext());
        if (lockScreenContainer != null) {
            try {
                LockscreenService.getWindowmanager(mContext).removeView(lockScreenContainer);
            } catch (Exception e) {
            }
        }
    }
    /**
     * Adds a 1x1 translucent, non-focusable TYPE_PHONE view to the window manager and removes it
     * 500 ms later. The Handler binds to the calling thread's Looper, so this must run on a thread
     * that has one, normally the main thread.
     */
    public static void TempView(final Context context)
    {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(1, 1,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        final View view = new View(context);
        LockscreenService.getWindowmanager(context).addView(view, lp);
        (new Handler()).postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                LockscreenService.getWindowmanager(context).removeView(view);
            }
        }, 500L);
    }
    /**
     * Only CALL_STATE_RINGING is handled, and it takes the lock screen container off the window;
     * the idle and off-hook states do nothing.
     */
    public PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    // 전화가 왔을때 준동작 작성
                    removeThis(false);
                    break;
            }
        }
    };
    /**
     * Receives the local whafflocker_notification broadcast and rebuilds the notification icon row
     * from LockScreenContainer.NOTICE_DATAS.
     */
    BroadcastReceiver mNotificationChange = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            refreshNotificationUI();
        }

    };

    /**
     * Receives the sticky ACTION_BATTERY_CHANGED broadcast: once at registration in
     * getBatteryPercentage, then again on each change.
     */
    BroadcastReceiver batteryreceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // level and scale are read into floats so the division keeps its fraction; for
            // example, level 37 of scale 50 gives 0.74 and shows 74%. A level or scale of 0 or
            // less, including the -1 default for a missing extra, skips the percentage update.
            float level = intent.getIntExtra("level", -1);
            float scale = intent.getIntExtra("scale", -1);
            if (level > 0 && scale > 0) {
                int percent = (int) ((level / scale) * 100);
                mBatterPercentTv.setText(String.valueOf(percent)+"%");
                mBatteryView.setBaterryPercent(percent);
            }
            // Only BATTERY_STATUS_CHARGING counts as charging, so a full battery still on the
            // charger hides the icon. The icon is changed only when its visibility disagrees with
            // that status.
            boolean isIconVisible = mBatteryChargingIcon.getVisibility() == View.VISIBLE;
            boolean isCharging = intent.getIntExtra(BatteryManager.EXTRA_STATUS,0) == BatteryManager.BATTERY_STATUS_CHARGING;

            Log.d("hodong","isIconVisible:"+isIconVisible+", isCharging:"+isCharging);
            if(isCharging && !isIconVisible){
                mBatteryChargingIcon.setVisibility(View.VISIBLE);
            }else if(!isCharging && isIconVisible){
                mBatteryChargingIcon.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Created during construction, so it runs on the Looper of the thread that constructed this
     * view, and its cases touch views directly.
     */
    @SuppressLint("HandlerLeak")
    Handler mLockScreenHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_FLAG_BRIGHTNESS:
                    if (LockscreenService.sIsScreenOn) {
                    }
                    break;

                case HANDLER_FLAG_RESUME_DELAY:
                    try {
                        // Logs a view for the current page and queues HANDLER_FLAG_BRIGHTNESS
                        // 18500 ms later. Nothing happens if the screen turned off before the
                        // message arrived, and any exception is swallowed.
                        if (LockscreenService.sIsScreenOn) {
                            sendViewLog(mViewPagerPosition);
                            mLockScreenHandler.sendEmptyMessageDelayed(
                                    HANDLER_FLAG_BRIGHTNESS,
                                    18500L
                            );
                        }
                    } catch (Exception e) {
                    }
                    break;

                case HANDLER_FLAG_DATA_RESET:
                    if (LockscreenService.sIsScreenOn) {
                        // Reloads, and also clears the cached native ads, only when more than
                        // 3600000 ms (one hour) have passed since refreshTime. For example, a
                        // message 61 minutes after the last reload resets the pager, while one at
                        // 59 minutes does nothing.
                        if (System.currentTimeMillis() - refreshTime > 3600000L) {
                            resetViewpager(true);
                        }
                    }
                    break;
                case HANDLER_FLAG_INTENT_PARSING_START: {
                    // arg1 carries the pager position and obj the URI string; the open log is sent
                    // before the activity starts. FLAG_ACTIVITY_NEW_TASK is required whenever
                    // startActivity is called with a non-Activity context.
                    int position = msg.arg1;
                    String uri = (String) msg.obj;
                    sendOpenLog(position);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
                break;
                case HANDLER_FLAG_FACEBOOK_LINK: {
                    int position = msg.arg1;
                    // The open is logged, and the lock screen removed with the temporary view,
                    // only when goAction on the page's layout returns true.
                    LockBaseLayout currentLayout = mLockPagerAdapter2.getLayout(position);
                    boolean link = currentLayout.goAction();
                    if (link) {
                        sendOpenLog(position);
                        removeThis(true);
                    }
                }
                break;
                case HANDLER_FLAG_WEB_URL:
                    // arg1 picks the sub-action. REFRESH logs an open for the current page, shows
                    // the progress bar and loads obj as a URL in the web view; END hides the bar
                    // and loads an empty URL. Both return rather than break, with the same effect,
                    // and any other arg1 does nothing.
                    int subType = msg.arg1;
                    if(subType == HANDLER_FLAG_WEB_URL_REFRESH)
                    {
                        String uri = (String) msg.obj;
                        sendOpenLog(mViewPagerPosition);
                        progressBar.setVisibility(View.VISIBLE);
                        mTorlerioWebview.loadUrl(uri);
                        return;
                    }
                    else if(subType == HANDLER_FLAG_WEB_URL_END)
                    {
                        progressBar.setVisibility(View.INVISIBLE);
                        mTorlerioWebview.loadUrl("");
                        return;
                    }
                    break;
                case HANDLER_FLAG_FACEBOOK_LINK_DELAY:
                    // Sends only the open log for the position in arg1, without calling goAction
                    // or starting anything.
                    sendOpenLog(msg.arg1);
                    break;
                case HANDLER_FLAG_DATA_REFRESH:
                    // Posted one second after a data_received broadcast. The reload happens only
                    // while the screen is off; a message arriving while it is on is dropped, and
                    // the current pages stay until a later reload.
                    if (!LockscreenService.sIsScreenOn)
                        resetViewpager(false);
                    break;
            }
        }
    };
    LayoutInflater mLayoutInflater;
    LockPagerAdapter2 mLockPagerAdapter2;
    /**
     * Index of the page the pager shows; set by onPageSelected and reset to 0 by resetViewpager.
     */
    public int mViewPagerPosition = 0;
    View root;


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // USED_INCENT_GUID is static and shared with LockscreenService. Each attach empties it, or
        // creates it if null, so GUIDs recorded as used in an earlier session no longer blank this
        // session's labels.
        if (LockscreenService.USED_INCENT_GUID != null)
            LockscreenService.USED_INCENT_GUID.clear();
        else
            LockscreenService.USED_INCENT_GUID = new ArrayList<String>();

        cacheNativeAd = new HashMap<Integer, NativeAd>();

        mViewList = new ArrayList<>();
        mOpenList = new ArrayList<>();

        // Locale.US keeps weekday and month names in English whatever the device language.
        dayFormat = new SimpleDateFormat("EEEE, MMMM d", Locale.US);

        // Weather is requested here and again at the end of this method. Because getWeather allows
        // one request per 30 s, the second call returns at once unless the first one's failure
        // callback has already reset the timer.
        getWeather();
        TelephonyManager manager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Call-state listening is undone in onDetachedFromWindow with LISTEN_NONE.
        manager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(Intent.ACTION_TIME_TICK);
        mIntentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        mIntentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        mContext.registerReceiver(mTimeChangedReceiver, mIntentFilter);

        IntentFilter notiIntentFilter = new IntentFilter("whafflocker_notification");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mNotificationChange, notiIntentFilter);

        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        BitmapFactory.Options resizeOptions = new BitmapFactory.Options();
        if (Build.VERSION.SDK_INT > 18)
            resizeOptions.inSampleSize = 3;
        else
            resizeOptions.inSampleSize = 8;
        resizeOptions.inScaled = true;
        // Both layouts must provide every id looked up below, since the results, such as btnMenu,
        // the arrows and the clock views, are used without null checks.
        if(NEW_UI)
        {
            root = mLayoutInflater.inflate(R.layout.activity_lockscreen2, this, false);
        }
        else
        {
            root = mLayoutInflater.inflate(R.layout.activity_lockscreen, this, false);
        }

        mVerticalViewPager = (fr.castorflex.android.verticalviewpager.VerticalViewPager) root.findViewById(R.id.verticalviewpager);

        mBatteryView = (BatteryView) root.findViewById(R.id.batteryView);
        mBatterPercentTv = (TextView) root.findViewById(R.id.batteryPercentTv);
        mNotiIconContainer = (LinearLayout) root.findViewById(R.id.notiIconContainer);
        mBatteryChargingIcon = (ImageView) root.findViewById(R.id.batteryChargingIcon);

        ArrayList<ParallaxPageTransformer.ParallaxTransformInformation> parallaxTransformInformations = new ArrayList<>();
        // Each ParallaxTransformInformation gets the id of the page background and two factors;
        // only the factor values differ between the two designs.
        if(NEW_UI)
        {
            parallaxTransformInformations.add(new ParallaxPageTransformer.ParallaxTransformInformation(R.id.lockBg, 1.1f,-1.05f));
        }
        else
        {
            parallaxTransformInformations.add(new ParallaxPageTransformer.ParallaxTransformInformation(R.id.lockBg, 1.5f, 1.1f));
        }
        ParallaxPageTransformer parallaxPageTransformer = new ParallaxPageTransformer(parallaxTransformInformations);

        mVerticalViewPager.setPageTransformer(false, parallaxPageTransformer);

        // On each page change the position is stored, a view is logged (which also rewrites the
        // incentive labels) and the bottom arrow colour is matched to the new card's VIEW_TYPE.
        mVerticalViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                mViewPagerPosition = position;
                sendViewLog(mViewPagerPosition);
                bottomArrowChange(
                        mLockPagerAdapter2.getLayout(mViewPagerPosition).getScreenInfo().VIEW_TYPE
                );
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });

        // The card list is loaded, and padded with a placeholder when empty, before the adapter is
        // built, so the adapter never starts with zero pages.
        mDatas = getDbData();
        addTutorial();

        mLockPagerAdapter2 = new LockPagerAdapter2(this, mDatas);

        mVerticalViewPager.setAdapter(mLockPagerAdapter2);
        mContentArrow = (TextView) root.findViewById(R.id.contentArrow);
        mUnLockArrow = (TextView) root.findViewById(R.id.unlockArrow);
        // mContentArrow and mUnLockArrow are looked up just above because setIncentiveText writes
        // to them. Clones of the card's arrays are passed because setIncentiveText nulls used
        // GUIDs in the arrays it receives.
        LockBaseLayout currentLayout = mLockPagerAdapter2.getLayout(mViewPagerPosition);
        if (currentLayout != null) {
            setIncentiveText(
                    currentLayout.getCallToAction(),
                    currentLayout.getScreenInfo().getIncentGuid().clone(),
                    currentLayout.getScreenInfo().getIncentPrice().clone());
        }
        mTextClock1 = (TextView) root.findViewById(R.id.digitalClock);
        mTextClock2 = (TextView) root.findViewById(R.id.digitalClock2);
        mAmpmTextView = (TextView) root.findViewById(R.id.ampmTextView);
        weatherIcon = root.findViewById(R.id.weatherIcon);
        weatherTemp = (TextView) root.findViewById(R.id.weatherTemp);
        mBottomArrow = root.findViewById(R.id.bottomArrow);
        mBottomArrowBlack = root.findViewById(R.id.bottomArrowBlack);

        mTopArrow = root.findViewById(R.id.topArrow);
        btnMenu = (Button) root.findViewById(R.id.btnMenu);
        // With the pattern lock enabled, the main screen opens only after PopLockPatternView
        // reports a result; otherwise it opens straight away.
        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LockScreenContainer.IS_PATTERN_LOCK) {
                    PopLockPatternView.Show(
                            mContext,
                            PopLockPatternView.Mode.unlock,
                            new PopLockPatternView.OnResultListener() {
                                @Override
                                public void onResult() {
                                    startMainActivity();
                                }
                            });
                } else {
                    startMainActivity();
                }
            }
        });

        // The clock is first drawn here, after the clock views and dayFormat exist; later updates
        // come from mTimeChangedReceiver.
        updateTime();
        // Only the classic layout animates its two bottom arrows. animationStart requires each
        // view's background to be an AnimationDrawable, otherwise the cast throws
        // ClassCastException.
        if(!NEW_UI)
        {
            animationStart(mBottomArrow);
            animationStart(mBottomArrowBlack);
        }
        animationStart(mTopArrow);

        // A data_received local broadcast does not reload at once: each one posts its own
        // HANDLER_FLAG_DATA_REFRESH one second later, and that message reloads only if the screen
        // is off by then.
        dataBraodcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                mLockScreenHandler.sendEmptyMessageDelayed(
                        HANDLER_FLAG_DATA_REFRESH,
                        1000);
            }

        };

        LocalBroadcastManager.getInstance(mContext).registerReceiver(dataBraodcastReceiver,
                new IntentFilter("data_received"));

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // Screen-on and screen-off are registered at runtime because the platform delivers these
        // two actions only to receivers registered in code.
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.setPriority(1000);

        mContext.registerReceiver(mLockscreenReceiver, filter);
        setBackgroundColor(Color.TRANSPARENT);
        // root was inflated with attachToRoot false, so it is added here, after the listeners and
        // receivers are in place.
        addView(root);

        getWeather();
        // Passing two null GUIDs resets the labels to the plain view and unlock strings, replacing
        // the labels set earlier from the first page until the next view log.
        setIncentiveText(null, new String[]{null, null}, new float[]{0f, 0f});
        // Registers the battery receiver; the sticky broadcast fills in the percentage and the
        // charging icon straight away.
        getBatteryPercentage();

    }

    /**
     * Created and registered in onAttachedToWindow and unregistered in onDetachedFromWindow; it is
     * null before the first attach.
     */
    BroadcastReceiver dataBraodcastReceiver;

    /**
     * Classic layout only. View type -11 switches to the black arrow and black unlock text, and
     * every other type switches to the white pair. Each branch acts only when the arrow it shows
     * is GONE, so repeated calls for the same type change nothing; a null viewType throws.
     */
    public void bottomArrowChange(String viewType) {
        if (NEW_UI)
            return;
        if (viewType.equals("-11")) {
            if (mBottomArrowBlack.getVisibility() == View.GONE) {
                mBottomArrowBlack.setVisibility(View.VISIBLE);
                mBottomArrow.setVisibility(View.GONE);
                mUnLockArrow.setTextColor(Color.BLACK);
            }
        } else {
            if (mBottomArrow.getVisibility() == View.GONE) {
                mBottomArrow.setVisibility(View.VISIBLE);
                mBottomArrowBlack.setVisibility(View.GONE);
                mUnLockArrow.setTextColor(Color.WHITE);
            }
        }
    }

    void getBatteryPercentage() {

        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        mContext.registerReceiver(batteryreceiver, batteryFilter);

    }

    /**
     * NEW_TASK combined with MULTIPLE_TASK starts MainActivity in a new task even when one already
     * exists, with the extra fromLock set to true. The lock screen is then removed with the
     * temporary view.
     */
    private void startMainActivity() {
        Intent mainIntent = new Intent(mContext, MainActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.putExtra("fromLock", true);
        mContext.startActivity(mainIntent);
        removeThis(true);
    }

    /**
     * A volume key counts as use of the lock screen, like a touch: brightness is restored and the
     * dimming timers start again. The key itself still goes on to change the volume.
     */
    public void volumeDetect(KeyEvent event) {
        // Only ACTION_DOWN counts, so one key press calls onScreenOn once rather than again on
        // ACTION_UP. With no container set, the key is ignored.
        if (event.getAction() == KeyEvent.ACTION_DOWN && lockScreenContainer != null) {
            lockScreenContainer.onScreenOn();
        }
    }

    /**
     * Returns the layout of the visible page, not its ScreenInfo.
     */
    public LockBaseLayout getSelectedScreenInfo() {
        return mLockPagerAdapter2.getLayout(mViewPagerPosition);
    }

    private void animationStart(View v) {
        AnimationDrawable anim = (AnimationDrawable) v.getBackground();
        anim.start();
    }

    /**
     * guid[0] is the unlock reward and guid[1] is the content reward. A GUID already in
     * USED_INCENT_GUID is nulled in place, so callers pass clones to keep the screen info's arrays
     * unchanged. The content label shows the sum of the prices whose GUID is still set: 0.5 + 1.0 shows 1.5. The unlock
     * label shows only incentive[0], and only when guid[0] is still set.
     */
    public void setIncentiveText(String facebookActionString, String[] guid, float[] incentive) {
        // Each GUID already reserved in this session is blanked, so its reward is neither shown
        // nor added to the total.
        if (guid[0] != null && LockscreenService.USED_INCENT_GUID.contains(guid[0]))
            guid[0] = null;
        if (guid[1] != null && LockscreenService.USED_INCENT_GUID.contains(guid[1]))
            guid[1] = null;

        // With no reward left, the content label prefers the card's call-to-action text and falls
        // back to the view string.
        if (guid[0] == null && guid[1] == null) {
            // Incentive 적용 불가
            if (facebookActionString != null) {
                mContentArrow.setText(facebookActionString);
            } else {
                mContentArrow.setText(mContext.getString(R.string.view));
            }
            mUnLockArrow.setText(mContext.getString(R.string.unlock));
        } else {
            float incen = (guid[0] != null ? incentive[0] : 0) + (guid[1] != null ? incentive[1] : 0);
            if (facebookActionString != null) {
                // The call-to-action and the converted amount are joined with a single space;
                // without a call-to-action, the view_earn string formats the amount instead.
                mContentArrow.setText(facebookActionString + " " + CurrencyConverter.ConvertString(mContext, incen, true));
            } else {
                mContentArrow.setText(mContext.getString(R.string.view_earn, CurrencyConverter.ConvertString(mContext, incen, true)));
            }
            if (guid[0] != null) {
                mUnLockArrow.setText(mContext
                        .getString(R.string.unlock_earn, CurrencyConverter.ConvertString(mContext, incentive[0], true)));
            } else {
                mUnLockArrow.setText(mContext.getString(R.string.unlock));
            }
        }
    }


    private void getWeather() {
        // 날씨 요청은 30초에 한번만 보냄.
        if ((System.currentTimeMillis() - mWeatherCallTime) < 30000)
            return;
        // The time is stamped before the request is sent, so calls made while a request is still
        // outstanding are throttled too.
        mWeatherCallTime = System.currentTimeMillis();

        // LoginInfo.AutoAuth fills map with the request parameters; the callback receives the HTTP
        // code and the parsed JSON.
        String url = mContext.getString(R.string.host) + "LockScreen/GetWeather";
        Map<String, Object> map = new HashMap<>();
        LoginInfo.AutoAuth(mContext, map);

        HttpUtil.getHttpJson(
                url,
                map,
                JSONObject.class,
                new HttpUtil.OnResultListener<JSONObject>() {
                    @Override
                    public void onResult(JSONObject json, int code) {
                        if (HttpUtil.isNetworkSuccess(code) && json != null) {
                            try {
                                // main.temp is taken as Kelvin and 273 is subtracted; when the
                                // default locale's country equals the US country, the result is
                                // converted to Fahrenheit. For 300.0 K that gives 27℃ elsewhere,
                                // and (27 × 9 / 5) + 32 = 80.6, shown as 81℉, in the US.
                                double temp = json.optJSONObject("main").optDouble("temp");
                                String strTemp;
                                if (String.valueOf(Locale.US.getCountry()).equals(String.valueOf(Locale.getDefault().getCountry()))) {
                                    temp = ((temp - 273) * 9 / 5) + 32;
                                    strTemp = String.format("%.0f℉", temp);
                                } else {
                                    temp = temp - 273;
                                    strTemp = String.format("%.0f℃", temp);
                                }

                                // Every 'd' and 'n' is removed from the first weather entry's icon
                                // code before the weather_ prefix is added, so codes that differ
                                // only in those letters share one drawable.
                                String iconStr = "weather_" +
                                        json.optJSONArray("weather").optJSONObject(0).optString("icon")
                                                .replace("d", "").replace("n", "");

                                // getIdentifier returns 0 when no drawable has that name, and a
                                // background resource of 0 clears the icon. A parsing error, such
                                // as a missing main object, is swallowed: the old values stay and
                                // the throttle is not reset.
                                int res = getResources().getIdentifier(iconStr, "drawable", "com.torlerio.whafflock");
                                weatherIcon.setBackgroundResource(res);
                                weatherTemp.setText(strTemp);
                                lockScreenContainer.setWeather(res,weatherTemp.getText().toString());

                            } catch (Exception e) {
                            }

                        } else {
                            // A failed or empty response clears the throttle, so the next
                            // getWeather call retries immediately.
                            mWeatherCallTime = 0;
                        }
                    }
                }
        );
    }

    /**
     * Reads every card and drops those of view type 2 or 3 whose ANDROID_PACKAGE is already
     * installed. Removals are collected first and applied after the loop, because removing from a
     * list while iterating over it throws ConcurrentModificationException.
     */
    private ArrayList<ScreenDatabase.ScreenInfo> getDbData() {
        ScreenDatabase db = ScreenDatabase.getIntance(mContext.getApplicationContext());
        ArrayList<ScreenDatabase.ScreenInfo> datas = db.getScreenList();
        ArrayList<ScreenDatabase.ScreenInfo> removes = new ArrayList<>();
        for (ScreenDatabase.ScreenInfo screenInfo : datas) {
            if (("2".equals(screenInfo.VIEW_TYPE) || "3".equals(screenInfo.VIEW_TYPE)) &&
                    screenInfo.ANDROID_PACKAGE != null &&
                    CommonUtil.isPackageInstalled(mContext, screenInfo.ANDROID_PACKAGE)) {
                removes.add(screenInfo);
            }
        }

        for (ScreenDatabase.ScreenInfo remove : removes) {
            datas.remove(remove);
        }
        return datas;
    }

    /**
     * An empty list gets one ScreenInfo with VIEW_TYPE -2, so the pager still has a page; a
     * non-empty list is left as it is.
     */
    public void addTutorial() {
        if (mDatas.size() == 0) {
            ScreenDatabase.ScreenInfo alertView = new ScreenDatabase.ScreenInfo();
            alertView.VIEW_TYPE = "-2";
            mDatas.add(alertView);
        }
    }

    /**
     * Reloads the cards under DataLockObject and returns the pager to page 0. Clearing mOpenList
     * and mViewList lets every position log again, and facebookRefresh also empties cacheNativeAd.
     * The view log is sent only while the screen is on; after a reload done with the screen off,
     * the screen-on receiver sends its own log later.
     */
    public void resetViewpager(boolean facebookRefresh) {
        synchronized (DataLockObject) {
            refreshTime = System.currentTimeMillis();
            if (facebookRefresh)
                cacheNativeAd.clear();
            mOpenList.clear();
            mViewList.clear();
            mDatas = getDbData();
            addTutorial();
            mViewPagerPosition = 0;
            mVerticalViewPager.setCurrentItem(0);
            mLockPagerAdapter2.refresh(mDatas);
            if (LockscreenService.sIsScreenOn)
            {
                sendViewLog(mViewPagerPosition);
            }
        }
    }

    /**
     * Pending WEB_URL messages, such as a queued refresh, are removed first, so none of them runs
     * after the END message that clears the web view.
     */
    public void contentSlided() {
        mLockScreenHandler.removeMessages(HANDLER_FLAG_WEB_URL);
        Message msg = mLockScreenHandler.obtainMessage();
        msg.what = HANDLER_FLAG_WEB_URL;
        msg.arg1 = HANDLER_FLAG_WEB_URL_END;
        mLockScreenHandler.sendMessage(msg);
    }

    /**
     * Rebuilds the notification icon row from scratch, giving every entry a 15 dp square icon with
     * a 5 dp left margin. A null value gets the fixed authority_icon_noti drawable; other values
     * are cast to StatusBarNotification and drawn through NotificationUtil. A null NOTICE_DATAS
     * leaves the row empty.
     */
    private void refreshNotificationUI() {
        if (mNotiIconContainer != null) {
            mNotiIconContainer.removeAllViews();
            int iconWidth = (int)CommonUtil.convertDpToPixel(15, mContext);
            int iconMargin = (int)CommonUtil.convertDpToPixel(5, mContext);
            synchronized (LockScreenContainer.lock) {
                if (LockScreenContainer.NOTICE_DATAS == null) return;
                Set<String> keys = LockScreenContainer.NOTICE_DATAS.keySet();
                for (String key : keys) {
                    if (LockScreenContainer.NOTICE_DATAS.get(key) == null) {
                        View iconView = new View(mContext);
                        iconView.setBackgroundResource(R.drawable.authority_icon_noti);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iconWidth, iconWidth);
                        layoutParams.leftMargin = iconMargin;
                        mNotiIconContainer.addView(iconView, layoutParams);
                        continue;
                    }
                    // On API 17 and below, the method returns at the first non-null entry and
                    // keeps only the icons added before it.
                    if (Build.VERSION.SDK_INT <= 17) return;
                    // Android 4.2.2 (17) 이하에서는 아래 메소드를 사용하지 않는다.
                    StatusBarNotification sbn = (StatusBarNotification) LockScreenContainer.NOTICE_DATAS.get(key);
                    View iconView = new View(mContext);
                    iconView.setBackground(NotificationUtil.getNotiIcon(mContext,sbn));
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iconWidth, iconWidth);
                    layoutParams.leftMargin = iconMargin;
                    mNotiIconContainer.addView(iconView, layoutParams);
                }
            }
        }
    }
    /**
     * Undoes each of the six registrations made in onAttachedToWindow and closes the app-events
     * session. Each step has its own try, so a receiver that was never registered, which makes
     * unregisterReceiver throw, does not stop the remaining steps.
     */
    @Override
    protected void onDetachedFromWindow() {

        try {
            AppEventsLogger.deactivateApp(mContext);
        } catch (Exception e) {
        }

        try {
            mContext.unregisterReceiver(mLockscreenReceiver);
        } catch (Exception e) {
        }
        try {
            mContext.unregisterReceiver(mTimeChangedReceiver);
        } catch (Exception e) {
        }
        try {
            mContext.unregisterReceiver(batteryreceiver);
        } catch (Exception e) {
        }

        try {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mNotificationChange);
        } catch (Exception e) {
        }

        try {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(dataBraodcastReceiver);
        } catch (Exception e) {
        }

        try {
            TelephonyManager manager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            manager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        } catch (Exception e) {
        }


        super.onDetachedFromWindow();
    }

    /**
     * Reads the secure setting enabled_notification_listeners and looks for this package's name in
     * it. When the setting is unset the string is null, so contains throws and the method returns
     * false.
     */
    public static boolean checkNotificationEnabled(Context context) {
        try {
            String list = Settings.Secure.getString(
                    context.getContentResolver(),
                    "enabled_notification_listeners");

            return list.contains(context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sends the server open log for position at most once per reset, keyed by its decimal string
     * in mOpenList; the position is marked even when the layout has no content GUID and nothing is
     * sent. A successful reply with reserved 0 marks the reward GUID used, clears it in
     * ScreenDatabase, and then either chains to getUnlockReward or notifies and refreshes the
     * labels.
     */
    public void sendOpenLog(final int position) {
        try {
            final LockBaseLayout currentLayout = mLockPagerAdapter2.getLayout(position);
            String pos = String.valueOf(position);
            if (!mOpenList.contains(pos)) {
                mOpenList.add(pos);
                CommonUtil.sendGoogleLog(
                        mContext,
                        "ActionRightOpen",
                        "Content GUID - " + currentLayout.getScreenInfo().SCREEN_CONTENTS_GUID);
                final String contentsId = currentLayout.getContentGuid();
                final String[] guid = currentLayout.getScreenInfo().getIncentGuid();
                final float[] priceInfo = currentLayout.getScreenInfo().getIncentPrice();

                // 화면 열람 로그
                if (contentsId != null) {
                    String url = mContext.getString(R.string.host) + "LockScreen/InsertUserScreenOpen";
                    Map<String, Object> map = new HashMap<>();
                    LoginInfo.AutoAuth(mContext, map);

                    map.put("screenContentsGuid", contentsId);
                    map.put("position", position);

                    final String usedGuid;
                    final float incentValue;
                    // Cards of view type -9 claim the content reward at index 1; every other type
                    // claims the unlock reward at index 0. A missing GUID is sent as an empty
                    // string.
                    if ("-9".equals(currentLayout.getScreenInfo().VIEW_TYPE)) {
                        usedGuid = guid[1];
                        incentValue = priceInfo[1];
                    } else {
                        usedGuid = guid[0];
                        incentValue = priceInfo[0];
                    }
                    map.put("reserveGuid", usedGuid == null ? "" : usedGuid);

                    // Facebook card를 오픈시 추가 정보 저장

                    if (currentLayout instanceof LockFacebookLayout) {
                        // Of the Facebook info array, indices 0, 1, 2 and 4 are sent as title,
                        // description, image URL and placement id; index 3 is not used here.
                        String[] fbInfos = ((LockFacebookLayout) currentLayout).getFacebookInfos();
                        if (fbInfos != null) {
                            map.put("title", fbInfos[0]);
                            map.put("description", fbInfos[1]);
                            map.put("imgUrl", fbInfos[2]);
                            map.put("placementId", fbInfos[4]);
                        }
                    }

                    HttpUtil.getHttpJson(
                            url,
                            map,
                            JSONObject.class,
                            new HttpUtil.OnResultListener<JSONObject>() {
                                @Override
                                public void onResult(JSONObject json, int code) {
                                    try {
                                        // A null reply or a missing field throws and is swallowed,
                                        // so no reward is recorded; only errorCode 0 together with
                                        // data.reserved 0 counts as a granted reward.
                                        if (json.getInt("errorCode") == 0 &&
                                                json.getJSONObject("data").getInt("reserved") == 0) {
                                            synchronized (DataLockObject) {
                                                LockscreenService.USED_INCENT_GUID.add(usedGuid);

                                                ScreenDatabase db = ScreenDatabase.getIntance(
                                                        mContext.getApplicationContext()
                                                );
                                                db.clearIncentGUID(usedGuid);
                                                // For a -9 card that also carries an unlock GUID,
                                                // getUnlockReward reserves that second reward and
                                                // reports both amounts in one notification;
                                                // otherwise the single amount is notified here.
                                                if ("-9".equals(currentLayout.getScreenInfo().VIEW_TYPE)
                                                        && guid[0] != null) {
                                                    getUnlockReward(position, incentValue);
                                                } else {
                                                    notification(
                                                            mContext.getString(R.string.app_name),
                                                            String.format(
                                                                    mContext.getString(
                                                                            R.string.price_discount_desc
                                                                    ),
                                                                    CurrencyConverter.ConvertString(
                                                                            mContext,
                                                                            incentValue,
                                                                            true
                                                                    )
                                                            )
                                                    );
                                                    // Clones are passed so the GUID just used is blanked
                                                    // only in the copies, and the refreshed labels show
                                                    // what is still left.
                                                    setIncentiveText(null, guid.clone(), priceInfo.clone());
                                                    AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
                                                    logger.logEvent(
                                                            "fb_mobile_level_achieved",
                                                            incentValue
                                                    );

                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }
                    );
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Reserves the unlock reward reserveGuid[0] of the card at position and, on success, notifies
     * the combined amount priceInfo[0] + plusIncen; for example, an unlock price of 0.5 with
     * plusIncen 1.0 is reported as 1.5. Nothing is sent when the card has no unlock GUID, and
     * failures or malformed replies are swallowed.
     */
    public void getUnlockReward(final int position, final float plusIncen) {
        try {
            ScreenDatabase.ScreenInfo screenInfo =
                    mLockPagerAdapter2.getLayout(position).getScreenInfo();
            CommonUtil.sendGoogleLog(
                    mContext,
                    "ActionUnLock",
                    "Content GUID - " + screenInfo.SCREEN_CONTENTS_GUID
            );
            final float[] priceInfo = screenInfo.getIncentPrice();
            final String[] reserveGuid = screenInfo.getIncentGuid();
            String contentsId = screenInfo.SCREEN_CONTENTS_GUID;
            if (reserveGuid != null && reserveGuid[0] != null) {
                String url = mContext.getString(R.string.host) + "LockScreen/InsertReserve";
                Map<String, Object> map = new HashMap<>();
                LoginInfo.AutoAuth(mContext, map);

                map.put("screenContentsGuid", contentsId);
                map.put("reserveGuid", reserveGuid[0] == null ? "" : reserveGuid[0]);

                HttpUtil.getHttpJson(
                        url,
                        map,
                        JSONObject.class,
                        new HttpUtil.OnResultListener<JSONObject>() {
                            @Override
                            public void onResult(JSONObject json, int code) {
                                try {
                                    if (json.getInt("errorCode") == 0 &&
                                            json.getJSONObject("data").getInt("reserved") == 0) {
                                        synchronized (DataLockObject) {
                                            notification(
                                                    mContext.getString(R.string.app_name),
                                                    String.format(
                                                            mContext.getString(R.string.price_discount_desc),
                                                            CurrencyConverter.ConvertString(
                                                                    mContext,
                                                                    priceInfo[0] + plusIncen,
                                                                    true
                                                            )
                                                    )
                                            );
                                            LockscreenService.USED_INCENT_GUID.add(reserveGuid[0]);
                                            ScreenDatabase db = ScreenDatabase.getIntance(mContext.getApplicationContext());
                                            db.clearIncentGUID(reserveGuid[0]);
                                            setIncentiveText(null, reserveGuid.clone(), priceInfo.clone());
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
            }
        } catch (Exception e) {

        }
    }

    /**
     * Posts a notification that opens MainActivity with FLAG_ACTIVITY_CLEAR_TOP, cancels itself
     * when tapped, and adds the default sound, vibration and lights to its defaults.
     */
    private void notification(String title, String msg) {
        Intent mn = new Intent(mContext, MainActivity.class);
        mn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pending = PendingIntent.getActivity(mContext, 0, mn, 0);
        Notification notify = new NotificationCompat.Builder(mContext)
                .setContentIntent(pending)
                .setSmallIcon(R.drawable.whafficon)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(msg)
                .build();

        notify.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        NotificationManager notify_mgr = (NotificationManager) mContext.getSystemService(
                Context.NOTIFICATION_SERVICE);
        notify_mgr.notify(notify_mgr.hashCode(), notify);
    }

    /**
     * Called on page changes, on screen-on and after reloads. Analytics events go to a
     * minimum-priority background thread, and the incentive labels are always rewritten from
     * clones of this card's arrays. The server view log is sent once per position per reset, only
     * for cards with a non-empty content GUID, and its reply is ignored.
     */
    public void sendViewLog(final int position) {
        try {
            final LockBaseLayout currentLayout = mLockPagerAdapter2.getLayout(position);
            String contentGuid = currentLayout.getContentGuid();

            try {
                final String contentsId = contentGuid;
                final String contentGuid1 = contentGuid;
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtil.sendGoogleLog(
                                mContext,
                                "ActionUpDownSwipe",
                                "Content GUID - " + contentsId
                        );
                        AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
                        logger.logEvent("fb_mobile_content_view");

                        Map<String, Object> eventValue = new HashMap<String, Object>();
                        // Each view is reported to AppsFlyer with revenue 0.005 in USD and the
                        // content GUID as its id.
                        eventValue.put("af_revenue", 0.005f);
                        eventValue.put("af_content_type", "whafflocker view");
                        eventValue.put("af_content_id", contentGuid1);
                        eventValue.put("af_currency", "USD");
                        AppsFlyerLib.trackEvent(mContext, "af_content_view", eventValue);
                    }
                });
                t.setPriority(Thread.MIN_PRIORITY);
                t.start();
            } catch (Exception e) {
            }
            setIncentiveText(
                    currentLayout.getCallToAction(),
                    currentLayout.getScreenInfo().getIncentGuid().clone(),
                    currentLayout.getScreenInfo().getIncentPrice().clone()
            );

            String pos = String.valueOf(position);
            if (!(contentGuid == null || "".equals(contentGuid) || mViewList.contains(pos))) {
                mViewList.add(pos);
                String url = mContext.getString(R.string.host) + "LockScreen/InsertUserScreenView";
                Map<String, Object> map = new HashMap<>();
                LoginInfo.AutoAuth(mContext, map);

                map.put("screenContentsGuid", contentGuid);
                map.put("position", position);

                // Facebook card를 노출시 추가 정보 저장
                if (currentLayout instanceof LockFacebookLayout) {
                    String[] fbInfos = ((LockFacebookLayout) currentLayout).getFacebookInfos();
                    if (fbInfos != null) {
                        map.put("title", fbInfos[0]);
                        map.put("description", fbInfos[1]);
                        map.put("imgUrl", fbInfos[2]);
                        map.put("placementId", fbInfos[4]);
                    }
                }

                HttpUtil.getHttpJson(
                        url,
                        map,
                        JSONObject.class,
                        new HttpUtil.OnResultListener<JSONObject>() {
                            @Override
                            public void onResult(JSONObject json, int code) {
                            }
                        }
                );

            }
        } catch (Exception ex) {

        }
    }
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private void loadingViewCtr(ViewGroup view, boolean isBoolean) {
        try {
            if(Build.VERSION.SDK_INT < 18){
                if(isBoolean && loading2 == null) {
                    loading2 = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
                    LayoutParams params2 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params2.addRule(RelativeLayout.CENTER_IN_PARENT);
                    loading2.setLayoutParams(params2);
                    view.addView(loading2);
                }else {
                    if (!isBoolean && loading2 != null) {
                        view.removeView(loading2);
                        loading2 = null;
                    }
                }
            }else {
                if (isBoolean && loading == null) {
                    loading = new LoadingView(mContext);
                    LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    loading.setLayoutParams(params);
                    loading.setScaleX(2);
                    loading.setScaleY(2);
                    loading.setDuration(400);
                    loading.setRepeat(10000);
                    view.addView(loading);


                    boolean isLollipop = true;
                    if (Build.VERSION.SDK_INT < 21) {
                        isLollipop = false;
                    }
                    int marvel_1 = isLollipop ? R.drawable.load_1_lol : R.drawable.load_1;
                    int marvel_4 = isLollipop ? R.drawable.load_4_lol : R.drawable.load_4;
                    int marvel_5 = isLollipop ? R.drawable.load_5_lol : R.drawable.load_5;
                    int marvel_6 = isLollipop ? R.drawable.load_6_lol : R.drawable.load_6;


                    loading.addAnimation(Color.parseColor("#ff4c2f"), marvel_1, 0);
                    loading.addAnimation(Color.parseColor("#27a327"), marvel_4, 1);
                    loading.addAnimation(Color.parseColor("#4385f5"), marvel_5, 2);
                    loading.addAnimation(Color.parseColor("#495887"), marvel_6, 3);

                    loading.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (loading != null)
                                    loading.startAnimation();
                            } catch (Exception e) {

                            }
                        }
                    }, 100);
                } else {
                    if (!isBoolean && loading != null) {
                        view.removeView(loading);
                        loading = null;
                    }
                }
            }
        }catch (Exception e){}
    }

}
