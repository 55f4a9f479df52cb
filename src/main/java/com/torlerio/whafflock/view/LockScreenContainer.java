/*
 * Runs the lock screen as a sliding-up panel layout: a horizontal pager of lock pages sits
 * underneath, and a sliding status panel on top holds Wi-Fi, location, Bluetooth, ringer and
 * brightness controls plus a swipeable notification list. Notifications live in the static
 * NOTICE_DATAS map, guarded by the static lock object. Changes are announced through the local
 * broadcast "whafflocker_notification", whose receiver updates the clear button and the adapter.
 * Actions that leave the lock screen pass through the pattern popup when IS_PATTERN_LOCK is set,
 * then call delayRemove, which disables touch and later asks mLockScreenView to remove itself.
 * Touches restart a two-stage dimming timer that changes brightness through LockscreenService's
 * window layout params. Every constructor runs init, which builds the views and listeners that the
 * other instance methods use.
 */
package com.torlerio.whafflock.view;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.CycleInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.badoo.mobile.util.WeakHandler;
import com.bumptech.glide.Glide;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.torlerio.whafflock.Adapter.NotificationRecyclerAdapter;
import com.torlerio.whafflock.Adapter.helper.ItemTouchHelperAdapter;
import com.torlerio.whafflock.Adapter.helper.OnStartSwipeListener;
import com.torlerio.whafflock.Adapter.helper.RecyclerItemClickListener;
import com.torlerio.whafflock.Adapter.helper.SimpleItemTouchHelperCallback;
import com.torlerio.whafflock.Auth.LoginInfo;
import com.torlerio.whafflock.PagerAdapter.LockHorizontalAdapter;
import com.torlerio.whafflock.R;
import com.torlerio.whafflock.service.LockscreenService;
import com.torlerio.whafflock.util.CommonUtil;
import com.torlerio.whafflock.util.CustomTabUtil;
import com.torlerio.whafflock.util.HttpUtil;
import com.torlerio.whafflock.util.LogUtil;
import com.torlerio.whafflock.util.NotificationUtil;
import com.torlerio.whafflock.util.PageUnlockTransformer;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * 슬라이딩 영역 및 기타 영역 컨트롤
 */
public class LockScreenContainer extends SlidingUpPanelLayout implements LockPattern.OnPatternDetect {

    /**
     * Delay in milliseconds before message 0 dims the window to 0.3 brightness, counted from
     * onScreenOn or the last ACTION_UP; 10_000 is 10 seconds.
     */
    public static long SCREEN_OFF_TIME1 = 10_000;
    /**
     * Delay for message 1, which drops brightness to 0.01. Both messages are queued at the same
     * moment, so with these values the screen dims at 10 s and goes nearly dark at 20 s, not 30 s.
     */
    public static long SCREEN_OFF_TIME2 = 20_000;

    /**
     * Shared monitor for every read and write of NOTICE_DATAS, a plain HashMap touched by static
     * helpers and by instance handlers alike.
     */
    public static Object lock = new Object();

    /**
     * Static so patterCheckAndClick can read it without an instance; init overwrites it from the
     * "isPatternLock" preference (default false), so the true initializer only holds until the
     * first container is built.
     */
    public static boolean IS_PATTERN_LOCK = true;//패턴 락 사용 및 해제 여부

    CustomViewPager viewPager;
    ViewPropertyAnimatorCompat animatorCompat;
    LinearLayout wifiContainer, soundContainer, locationContainer, bluetoothContainer;
    TextView timeTv, weatherDate, weatherTemp, amApmTv;
    Button clearAllBtn;
    View weatherIcon;
    SeekBar brightSeekBar;
    CheckBox brightAutoCheck;
    CustomTabUtil mCustomTabUtil;
    /**
     * Static notification store keyed by NotificationUtil.getKey, plus the special key
     * "disable_noti" whose value is null. Dismiss and click handlers rely on that null to
     * recognise the settings row. Being static, it outlives any single container.
     */
    public static HashMap<String, Object> NOTICE_DATAS;
    private NotificationRecyclerAdapter adapter;
    /**
     * Collapsed panel height in pixels, read once in init; the slide translation math and the
     * touch-intercept threshold both use it.
     */
    int slidePanelHeight;
    AudioManager audioManager;
    ViewPropertyAnimatorCompat wifiBtnAnim, bluetoothBtnAnim;
    LockPattern mLockPattern;
    ViewGroup mLockPatternContainer;
    Context mContext;
    LockHorizontalAdapter mLockHorizontalAdapter;
    LockBaseLayout mSelectedInfo;
    private ItemTouchHelper itemTouchHelper;
    WifiManager wifi;
    /**
     * Starts at page 1, the middle page; onPageSelected keeps it current and backClick steps one
     * page either way from it.
     */
    int mCurrentPosition=1;
    /**
     * Dimming stage set by sceensaverWeakHandler: 0 is normal, 1 is dimmed (0.3), 2 is near-off
     * (0.01). dispatchTouchEvent restores brightness only when this is above 0.
     */
    int brightType = 0;
    LockScreenView mLockScreenView;
    TextView patternMsg;
    /**
     * isOpen changes only at the fully expanded or fully collapsed offsets. The two changing flags
     * block repeat toggles until the matching system receiver reports a final state.
     */
    boolean isOpen = false, isWifiChanging, isBluetoothChanging;

    /**
     * 알림이 왔을때 처리되는 리시버
     */
    BroadcastReceiver mNotificationChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Bundle extra = intent.getExtras();
                String action = "";

                if (extra != null && extra.containsKey("action")) {
                    action = extra.getString("action");
                }

                // The clear button always follows the map size, but the adapter refresh is skipped
                // for "delete" because both senders of that action have already updated the
                // adapter themselves.
                synchronized (lock) {
                    if (NOTICE_DATAS == null || NOTICE_DATAS.size() == 0) {
                        clearAllBtn.setVisibility(INVISIBLE);
                    } else {
                        clearAllBtn.setVisibility(VISIBLE);
                    }

                    if (!"delete".equals(action)) {
                        if (NOTICE_DATAS != null && adapter != null) {
                            adapter.refreshData(NOTICE_DATAS);
                        }
                    }
                }
            }catch (Exception e){

            }
        }
    };
    /**
     * Fires on every Wi-Fi state change, including the intermediate enabling and disabling states.
     * It reads wifi.isWifiEnabled() instead of the intent extra and scales the icon back from the
     * 0.9 pulse that the click handler started.
     */
    BroadcastReceiver wifiBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // wifi is assigned only in statePanelSet, so a broadcast that arrives before that
                // call is ignored.
                if (wifi == null) return;

                if (wifi.isWifiEnabled()) {
                    wifiContainer.getChildAt(0).setBackgroundResource(R.drawable.btn_wifi_on);
                } else {
                    wifiContainer.getChildAt(0).setBackgroundResource(R.drawable.btn_wifi_off);
                }

                ViewCompat.animate(wifiContainer.getChildAt(0)).scaleX(1).scaleY(1).setDuration(300).setInterpolator(new BounceInterpolator())
                        .setStartDelay(100);

                // Clearing the flag here lets the Wi-Fi container accept the next toggle tap.
                isWifiChanging = false;
            }catch (Exception e){}
        }
    };
    BroadcastReceiver bluetoothBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Defaults to -1 when the extra is absent. Such a value, like the TURNING_ON and
                // TURNING_OFF states, fails the check below, so the pulse keeps running and
                // isBluetoothChanging stays set until a final state arrives.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);

                if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF) {
                    if (state == BluetoothAdapter.STATE_ON)
                        bluetoothContainer.getChildAt(0).setBackgroundResource(R.drawable.btn_bluetooth_on);
                    else if (state == BluetoothAdapter.STATE_OFF)
                        bluetoothContainer.getChildAt(0).setBackgroundResource(R.drawable.btn_bluetooth_off);

                    ViewCompat.animate(bluetoothContainer.getChildAt(0)).scaleX(1).scaleY(1).setDuration(300).setInterpolator(new BounceInterpolator())
                            .setStartDelay(100);

                    isBluetoothChanging = false;
                }
            }catch (Exception e){}
        }
    };

    /**
     * Child 1 is the state panel that init adds second. Each measure pass strips any click
     * listener from it and makes it non-clickable.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        getChildAt(1).setOnClickListener(null);
        getChildAt(1).setClickable(false);
    }

    /**
     * Returns true when at least one activity matches the intent under MATCH_DEFAULT_ONLY. init
     * uses it so the "disable_noti" row is only offered when the listener settings screen can
     * actually be opened.
     */
    public static boolean isAvailable(Context ctx, Intent intent) {
        final PackageManager mgr = ctx.getPackageManager();

        List<ResolveInfo> list = mgr.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        return list.size() > 0;
    }

    /**
     * Every constructor keeps the application context, which is why each startActivity call in
     * this class adds FLAG_ACTIVITY_NEW_TASK.
     */
    public LockScreenContainer(Context context) {
        super(context);
        mContext = context.getApplicationContext();

        init();
    }

    public LockScreenContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context.getApplicationContext();

        init();
    }

    public LockScreenContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context.getApplicationContext();

        init();
    }

    //어플리케이션의 노티피케이션 리스너 활성화 여부를 리턴
    public static boolean getEnable(Context mContext) {
        // Compares this app's package with every enabled notification listener package; the loop
        // has no early exit, so it still returns true if any entry matches.
        Set<String> packageNames = NotificationManagerCompat.getEnabledListenerPackages(mContext);
        String pkgname = mContext.getPackageName();
        boolean is_found = false;

        for (String pkg : packageNames) {

            if (pkgname.equals(pkg)) {
                is_found = true;
            }
        }

        return is_found;
    }

    /**
     * 알림 제거
     * @param info
     */
    public static void removeNotification(StatusBarNotification info) {
        // The key must be built by the same NotificationUtil.getKey used when the entry was
        // stored; a missing key is a no-op. It neither refreshes the adapter nor broadcasts, so
        // callers must do that themselves.
        synchronized (LockScreenContainer.lock) {
            if (NOTICE_DATAS != null) {
                NOTICE_DATAS.remove(NotificationUtil.getKey(info));
            }
        }
    }

    /**
     * 알림 제거
     * @param key
     */
    public static void removeNotification(String key) {
        // Used with the literal "disable_noti" key for the settings placeholder row.
        synchronized (lock) {
            if (NOTICE_DATAS != null) {
                NOTICE_DATAS.remove(key);
            }
        }
    }

    private void init() {
        LogUtil.D("===============> lock screen container start!");

        // Created at most once per process and then shared, so notifications collected earlier
        // survive when a new container is built.
        if (NOTICE_DATAS == null) {
            NOTICE_DATAS = new HashMap<String, Object>();
        }

        // 알림 리스너가 비활성 상태면 설정 화면으로 유도하는 항목 추가
        Log.d("jiwoo","getEnable(mContext):"+getEnable(mContext));
        // The listener settings action applies from API 18 on. The row is added only when this app
        // is not an enabled listener and the screen resolves; put on an existing key replaces it,
        // so repeated inits never duplicate the row.
        if(Build.VERSION.SDK_INT >= 18 && !getEnable(mContext) &&  isAvailable(mContext, new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS")))
        {
            NOTICE_DATAS.put("disable_noti", null);
        }

        audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        IntentFilter filter = new IntentFilter("whafflocker_notification");
        // Registered with LocalBroadcastManager, so only senders inside this process reach it;
        // onDetachedFromWindow unregisters it.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mNotificationChange, filter);
        LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        IS_PATTERN_LOCK = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("isPatternLock", false);

        // Draws this whole layout through a hardware layer.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        mCustomTabUtil = new CustomTabUtil(mContext);

        viewPager = new CustomViewPager(mContext);
        // Keeps up to 10 pages on each side of the current one alive instead of destroying them
        // when they go off screen.
        viewPager.setOffscreenPageLimit(10);
        viewPager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        viewPager.setPageTransformer(true, new PageUnlockTransformer());

        // Order matters: the pager becomes child 0 (the main content) and the inflated state view
        // becomes child 1 (the sliding panel), which is also the child onMeasure reaches with
        // getChildAt(1).
        addView(viewPager);

        final View state = mLayoutInflater.inflate(R.layout.lock_state, this, false);
        addView(state);

        wifiContainer = (LinearLayout) state.findViewById(R.id.wifiContainer);
        locationContainer = (LinearLayout) state.findViewById(R.id.locationContainer);
        soundContainer = (LinearLayout) state.findViewById(R.id.soundContainer);
        bluetoothContainer = (LinearLayout) state.findViewById(R.id.bluetoothContainer);
        amApmTv = (TextView) state.findViewById(R.id.ampmTv);
        timeTv = (TextView) state.findViewById(R.id.timeTv);
        weatherDate = (TextView) state.findViewById(R.id.weatherDate);
        weatherTemp = (TextView) state.findViewById(R.id.weatherTemp);
        weatherIcon = state.findViewById(R.id.weatherIcon);
        brightSeekBar = (SeekBar) state.findViewById(R.id.brightSeekBar);
        brightAutoCheck = (CheckBox) state.findViewById(R.id.autoBrightCheck);
        clearAllBtn = (Button) state.findViewById(R.id.clearAllBtn);
        // Clears the shared map under the lock, refreshes the adapter directly, then broadcasts
        // "delete" so the receiver only updates the button visibility.
        clearAllBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                synchronized (lock) {
                    if (NOTICE_DATAS == null) return;

                    NOTICE_DATAS.clear();

                    adapter.refreshData(NOTICE_DATAS);

                    Intent i = new Intent("whafflocker_notification");
                    i.putExtra("action", "delete");
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(i);
                }
            }
        });

        // System broadcasts registered on the application context; onDetachedFromWindow
        // unregisters them inside try blocks.
        mContext.registerReceiver(wifiBroadcastReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
        mContext.registerReceiver(bluetoothBroadcastReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

        RecyclerView recyclerView = (RecyclerView) state.findViewById(R.id.recyclerView);

        try {
            synchronized (lock) {
                if(NOTICE_DATAS == null)
                {
                    NOTICE_DATAS = new HashMap<String, Object>();
                }
                // The swipe callback reads itemTouchHelper, which is only assigned a few lines
                // later. This works because the callback runs on a user drag, after init has
                // finished.
                adapter = new NotificationRecyclerAdapter(mContext, NOTICE_DATAS, new OnStartSwipeListener() {
                    @Override
                    public void onSwipeDrag(RecyclerView.ViewHolder viewHolder) {
                        itemTouchHelper.startSwipe(viewHolder);
                    }
                });

                if (NOTICE_DATAS.size() == 0) {
                    clearAllBtn.setVisibility(INVISIBLE);
                } else {
                    clearAllBtn.setVisibility(VISIBLE);
                }
            }
            // A dismiss removes the entry from the shared map first, then from the adapter, then
            // broadcasts "delete" so other containers' receivers update their clear buttons.
            itemTouchHelper = new ItemTouchHelper(new SimpleItemTouchHelperCallback(new ItemTouchHelperAdapter() {

                @Override
                public boolean onItemMove(int fromPosition, int toPosition) {
                    return adapter.onItemMove(fromPosition, toPosition);
                }

                @Override
                public void onItemDismiss(int position) {

                    Object info = adapter.getPositionData(position);
                    Log.d("minjun", "info======= " + info);

                    // A null item can only be the "disable_noti" placeholder, because that is the
                    // only key stored with a null value.
                    if (info == null) {
                        LockScreenContainer.removeNotification("disable_noti");
                    } else {
                        LockScreenContainer.removeNotification((StatusBarNotification) info);
                    }

                    adapter.onItemDismiss(position);

                    Intent i = new Intent("whafflocker_notification");
                    i.putExtra("action", "delete");
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(i);
                }
            }));

            itemTouchHelper.attachToRecyclerView(recyclerView);

            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            // A tap goes through the pattern gate first. The placeholder row then opens the
            // listener settings and a real notification launches through NotificationUtil, and in
            // both cases the lock screen is removed after 300 ms.
            recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(mContext, new RecyclerItemClickListener.OnItemClickListener() {

                @Override
                public void onItemClick(View view, int position) {
                    final int finalPosition = position;
                    LockScreenContainer.patterCheckAndClick(mContext, new LockScreenContainer.PatterCheckAndClickListener() {
                        @Override
                        public void onCallback() {
                            Object info = adapter.getPositionData(finalPosition);

                            if (info == null) {
                                Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(intent);

                                delayRemove(300);
                            } else {
                                NotificationUtil.startActivity(mContext, (StatusBarNotification) info);

                                delayRemove(300);
                            }
                        }
                    });
                }
            }));
        }catch (Exception e){
            Log.d("minjun", "itemtouchhelper exception" + e.getMessage());
        }

        final RelativeLayout slideChild = (RelativeLayout) state.findViewById(R.id.contentContainer);

        // Read once here; if the panel height changes later, the slide math and intercept
        // threshold keep the old value.
        slidePanelHeight = getPanelHeight();

        Log.d("minjun", "slidePanelHeight = "+ slidePanelHeight);

        addPanelSlideListener(new PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // position is the distance the panel travels, the state view height minus the
                // collapsed height. Example: 1600 - 200 = 1400 px.
                float position = state.getHeight() - slidePanelHeight;
                float child_height = slideChild.getHeight();

                Log.d("minjun", "state = " + position);
                Log.d("minjun", "child = " + child_height);

                // Exact end offsets decide the open state. Paging is disabled while the panel is
                // expanded so horizontal swipes cannot change the page underneath.
                if(Float.compare(slideOffset, 0.f) == 0) {

                    isOpen = false;

                    ViewCompat.animate(slideChild).translationY(0);


                    viewPager.setPagingEnabled(true);

                }else if(Float.compare(slideOffset, 1.f) == 0) {

                    isOpen = true;

                    viewPager.setPagingEnabled(false);

                    ViewCompat.animate(slideChild).translationY(0);

                } else {

                    // Only while opening is the content shifted. Example: position 1400 and child
                    // height 600. At offset 0.25, percent is 350, less than 600, so the
                    // translation is 1400 - 600 = 800. At 0.5, percent is 700, so it is 1400 - 700
                    // = 700, shrinking toward 0 as the offset nears 1. While closing, the content
                    // stays at 0.
                    if (isOpen == false) {

                        float percent = (position * slideOffset);
                        float child_percent = (child_height > percent) ? position - child_height : position - percent;

                        ViewCompat.animate(slideChild).translationY(child_percent);
                    }

                }

            }

            @Override
            public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {
            }
        });


        mLockHorizontalAdapter = new LockHorizontalAdapter(mContext, this); //각 페이지의 컨텐츠를 담당하는 어댑터
        viewPager.setAdapter(mLockHorizontalAdapter);
        // Opens on page 1 so that the pages on both sides are reachable by swiping.
        viewPager.setCurrentItem(mCurrentPosition);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPosition = position;
                int type = mLockHorizontalAdapter.getType(mCurrentPosition);

                // For a type 2 page, the currently selected screen info either performs its own
                // action or opens its URL. mLockScreenView is null until onAdded has seen a type 2
                // page, hence the early return.
                if (type == 2) {
                    if(mLockScreenView == null) return;

                    mSelectedInfo = mLockScreenView.getSelectedScreenInfo();
                    if(mSelectedInfo == null) return;

                    if(mSelectedInfo.isPerformActoin()) {

                        if(IS_PATTERN_LOCK){
                            // With pattern lock on, the popup appears 500 ms after the page
                            // settles and the pager snaps back to page 1. The action and removal
                            // run only from the popup's success callback.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    PopLockPatternView.Show(mContext, PopLockPatternView.Mode.unlock, new PopLockPatternView.OnResultListener() {
                                        @Override
                                        public void onResult() {
                                            mSelectedInfo.goAction();
                                            delayRemove();
                                        }
                                    });

                                    viewPager.setCurrentItem(1);
                                }
                            }, 500);
                        }else{
                            mSelectedInfo.goAction();
                            delayRemove();
                        }

                    } else {
                        final String url = mSelectedInfo.getScreenInfo().URL;
                        final String articleSeq = mSelectedInfo.getScreenInfo().ARTICLE_SEQ;
                        startUrlIntent(url, articleSeq);
                    }

                } else if (type == -1) {
                    mLockScreenView.getUnlockReward(mLockScreenView.mViewPagerPosition, 0);
                    delayRemove(500);
                    ViewCompat.animate(mLockHorizontalAdapter.getTypeLayout(1)).alpha(0).setDuration(300).start();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // When a type 2 page is added, this sets up the pattern views (only if pattern lock is on)
        // and caches layout 1 as mLockScreenView. Page selection, key handling and removal all
        // depend on that reference.
        mLockHorizontalAdapter.setViewAddedListener(new LockHorizontalAdapter.ViewAddedListener() {
            @Override
            public void onAdded(int position) {
                int type = mLockHorizontalAdapter.getType(position);

                if (type == 2) {
                    if (IS_PATTERN_LOCK)
                        initPattern();
                    LogUtil.D("type===" +type);
                    mLockScreenView = (LockScreenView) mLockHorizontalAdapter.getTypeLayout(1);
                }
            }
        });

        statePanelSet();
    }

    /**
     * Reads the current system state for each status icon and attaches the toggle listeners; init
     * calls it last, after all the containers are found.
     */
    public void statePanelSet() {
        wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);

        if (wifi.isWifiEnabled()) {
            wifiContainer.getChildAt(0).setBackgroundResource(R.drawable.btn_wifi_on);
        } else {
            wifiContainer.getChildAt(0).setBackgroundResource(R.drawable.btn_wifi_off);
        }

        wifiContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores further taps until wifiBroadcastReceiver clears the flag.
                if (isWifiChanging == false) {
                    isWifiChanging = true;
                } else {
                    return;
                }

                // A 5000 ms pulse with CycleInterpolator(10): ten swings between scale 1 and 0.9,
                // each 500 ms long, until the receiver replaces it with the bounce back to 1.
                wifiBtnAnim = ViewCompat.animate(wifiContainer.getChildAt(0)).scaleX(0.9f).scaleY(0.9f).setDuration(5000).setInterpolator(new CycleInterpolator(10));
                wifiBtnAnim.start();

                if (wifi.isWifiEnabled()) {
                    wifi.setWifiEnabled(false);
                } else {
                    wifi.setWifiEnabled(true);
                }
            }
        });

        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

        // The icon reflects only the GPS provider. A tap opens the system location settings behind
        // the pattern gate instead of toggling anything here.
        if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            locationContainer.getChildAt(0).setBackgroundResource(R.drawable.btn_location_on);
        } else {
            locationContainer.getChildAt(0).setBackgroundResource(R.drawable.btn_location_off);
        }

        locationContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LockScreenContainer.patterCheckAndClick(mContext, new LockScreenContainer.PatterCheckAndClickListener() {
                    @Override
                    public void onCallback() {
                        ViewCompat.animate(locationContainer.getChildAt(0)).scaleX(1).scaleY(1).setDuration(300).setInterpolator(new BounceInterpolator());

                        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);

                        delayRemove(300);
                    }
                });
            }
        });

        // bluetooth
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Without a Bluetooth adapter, the icon stays off. setOnClickListener below makes the
        // container clickable again, so the null check inside the handler is what keeps those taps
        // inert.
        if (bluetoothAdapter != null) {
            boolean isBluetotoothEnabled = bluetoothAdapter.isEnabled();

            if (isBluetotoothEnabled) {
                bluetoothContainer.getChildAt(0).setBackgroundResource(R.drawable.btn_bluetooth_on);
            } else {
                bluetoothContainer.getChildAt(0).setBackgroundResource(R.drawable.btn_bluetooth_off);
            }

        } else { // Device does not support Bluetooth
            bluetoothContainer.setClickable(false);
            bluetoothContainer.getChildAt(0).setBackgroundResource(R.drawable.btn_bluetooth_off);
        }

        bluetoothContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bluetoothAdapter == null) return;

                if (isBluetoothChanging == false) {
                    isBluetoothChanging = true;
                } else {
                    return;
                }

                bluetoothBtnAnim = ViewCompat.animate(bluetoothContainer.getChildAt(0)).scaleX(0.9f).scaleY(0.9f).setDuration(5000).setInterpolator(new CycleInterpolator(10));
                bluetoothBtnAnim.start();

                if (bluetoothAdapter.isEnabled()) {
                    bluetoothAdapter.disable();
                } else {
                    bluetoothAdapter.enable();
                }
            }
        });

        // Maps the ringer mode to an icon and label: silent shows Mute, vibrate shows Vibrate,
        // anything else shows Sound.
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                soundContainer.getChildAt(0).setBackgroundResource(R.drawable.btn_mute_off);
                ((TextView) soundContainer.getChildAt(1)).setText("Mute");
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                soundContainer.getChildAt(0).setBackgroundResource(R.drawable.btn_vibrate_off);
                ((TextView) soundContainer.getChildAt(1)).setText("Vibrate");
                break;
            default:
                soundContainer.getChildAt(0).setBackgroundResource(R.drawable.btn_sound_off);
                ((TextView) soundContainer.getChildAt(1)).setText("Sound");
                break;
        }

        soundContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // On API 24 and later, changing ringer mode around silent needs notification
                // policy access. Without it, the tap opens that settings screen and removes the
                // lock screen after 100 ms. The M-only helper is reached only on 24 and up.
                if (Build.VERSION.SDK_INT >= 24 && isNotificationPolicyAccessGranted() == false){
                    Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    delayRemove(100);
                } else {
                    // Cycles Normal to Vibrate to Silent and back to Normal, updating the icon and
                    // label to match each new mode.
                    switch (audioManager.getRingerMode()) {
                        case AudioManager.RINGER_MODE_SILENT:
                            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                            soundContainer.getChildAt(0).setBackgroundResource(R.drawable.btn_sound_off);
                            ((TextView) soundContainer.getChildAt(1)).setText("Sound");
                            break;
                        case AudioManager.RINGER_MODE_VIBRATE:
                            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                            soundContainer.getChildAt(0).setBackgroundResource(R.drawable.btn_mute_off);
                            ((TextView) soundContainer.getChildAt(1)).setText("Mute");
                            break;
                        default:
                            audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                            soundContainer.getChildAt(0).setBackgroundResource(R.drawable.btn_vibrate_off);
                            ((TextView) soundContainer.getChildAt(1)).setText("Vibrate");
                            break;
                    }
                }
            }
        });

        // Bright setting
        try {
            // Settings.System.getInt throws when a key is missing; the catch below then skips
            // everything after it, including attaching both brightness listeners.
            int autoBright = Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
            int bright = Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            brightAutoCheck.setChecked(autoBright == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);

            // In auto mode, the bar is parked at half its max, for example 127 if max were 255.
            // That value is written as the manual brightness only if write permission is already
            // granted; passing true suppresses opening the settings screen.
            if (brightAutoCheck.isChecked()) {
                brightSeekBar.setProgress(brightSeekBar.getMax() / 2);

                if (settingWritePermissionCheck(true))
                    Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightSeekBar.getProgress());
            } else {
                brightSeekBar.setProgress(bright);
            }

            // Permission is checked first. Turning auto on resets the bar to half its max and
            // writes that value, then the mode is written for either state.
            brightAutoCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (settingWritePermissionCheck(false) == false) return;

                    if (isChecked) {
                        brightSeekBar.setProgress(brightSeekBar.getMax() / 2);
                        Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightSeekBar.getProgress());
                    }

                    Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, isChecked ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                }
            });

            brightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    // Programmatic setProgress calls also arrive here with fromUser false. Only
                    // user drags write SCREEN_BRIGHTNESS.
                    if (settingWritePermissionCheck(false) == false) return;

                    // The first change in a drag that began with auto on unchecks the box once;
                    // that unchecking runs the checkbox listener, which writes manual mode.
                    if (preBrightAutoChecked) {
                        brightAutoCheck.setChecked(false);
                        preBrightAutoChecked = false;
                    }

                    if (fromUser) {
                        Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                    // Captures the auto state at touch start so onProgressChanged turns auto off
                    // at most once per drag.
                    preBrightAutoChecked = brightAutoCheck.isChecked();
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        } catch (Exception e) {
            LogUtil.D("bright exception!" + e.toString());
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean isNotificationPolicyAccessGranted() {
        NotificationManager notificationManager =
                (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);

        return notificationManager.isNotificationPolicyAccessGranted();
    }

    /**
     * Only meaningful between onStartTrackingTouch and the first onProgressChanged of the same
     * drag.
     */
    boolean preBrightAutoChecked;

    /**
     * Always returns true below API 23. On 23 and later without the write permission, it returns
     * false and, unless isAutoCheck is true, opens this package's manage-write screen and removes
     * the lock screen after 100 ms.
     */
    public boolean settingWritePermissionCheck(boolean isAutoCheck) {
        LogUtil.D("settingWritePermissionCheck call -"+ Build.VERSION.SDK_INT );
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LogUtil.D("setting write-->"+ Settings.System.canWrite(mContext));
            if (!Settings.System.canWrite(mContext)) {
                if (isAutoCheck == false) {
                    Intent goToSettings = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    goToSettings.setData(Uri.parse("package:" + mContext.getPackageName()));
                    goToSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(goToSettings);
                    delayRemove(100);
                }

                return false;
            }
        }

        return true;
    }

    /**
     * -1.0f hands brightness back to the system preference. Both dimming messages are then
     * rescheduled from now, which onAttachedToWindow relies on.
     */
    public void onScreenOn() {

        screenBrightness(-1.0f);

        sceensaverWeakHandler.removeCallbacksAndMessages(null);
        sceensaverWeakHandler.sendEmptyMessageDelayed(0, SCREEN_OFF_TIME1);
        sceensaverWeakHandler.sendEmptyMessageDelayed(1, SCREEN_OFF_TIME2);

        mIsScreenOn = true;
    }

    /**
     * Set true in onScreenOn.
     */
    public boolean mIsScreenOn = false;

    /**
     * Message 0 is the dim stage and message 1 the near-off stage; each records the stage in
     * brightType so the next touch can restore brightness.
     */
    WeakHandler sceensaverWeakHandler = new WeakHandler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case 0:

                    brightType = 1;

                    // 화면 밝기 낮추기
                    screenBrightness(0.3f);

                    break;
                case 1:

                    brightType = 2;

                    // 화면 끄기
                    screenBrightness(0.01f);

                    break;
            }

            return false;
        }
    });

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int actionType = event.getAction();

        // A touch-down cancels both pending stages and restores brightness if the screen was
        // dimmed. Only the matching ACTION_UP restarts the timers, so holding a finger down keeps
        // the screen lit.
        if (actionType == MotionEvent.ACTION_DOWN) {

            sceensaverWeakHandler.removeCallbacksAndMessages(null);

            // 화면이 어두워진 상태면 밝기를 복원
            if (brightType > 0) {
                screenBrightness(-1.0f);
                brightType = 0;
            }
        } else if (actionType == MotionEvent.ACTION_UP) {

            // 화면 어둡게 or 화면꺼짐 시간 설정
            sceensaverWeakHandler.sendEmptyMessageDelayed(0, SCREEN_OFF_TIME1);
            sceensaverWeakHandler.sendEmptyMessageDelayed(1, SCREEN_OFF_TIME2);
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        // Only move events are considered. A move whose y, measured from the top of this layout,
        // is below slidePanelHeight is taken by this layout instead of its children. Example: with
        // a 200 px panel, a move at y=150 is intercepted and one at y=300 is not.
        if (event.getAction() != MotionEvent.ACTION_MOVE) {
            return super.onInterceptTouchEvent(event);
        }
        else if (event.getY() < slidePanelHeight) {
            return true;
        }

        return super.onInterceptTouchEvent(event);
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        LogUtil.D("on detached from window");

        // Releases everything init acquired: the custom tab binding, pending dimming messages,
        // drawable callbacks, Glide's memory cache and all three receivers.
        mCustomTabUtil.unbind();

        sceensaverWeakHandler.removeCallbacksAndMessages(null);

        unbindDrawables(this);

        Glide.get(mContext).clearMemory();

        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mNotificationChange);

        try {
            // Context.unregisterReceiver throws IllegalArgumentException for a receiver that is
            // not registered, so each call is wrapped.
            mContext.unregisterReceiver(wifiBroadcastReceiver);
        } catch (Exception e) {
        }

        try {
            mContext.unregisterReceiver(bluetoothBroadcastReceiver);
        } catch (Exception e) {
        }

        try {
            // Takes the first dotted component of java.vm.version and requests a GC only when it
            // is below 2. Dalvik reports 1.x there and ART reports 2.x.
            int cacheVersion = Integer.parseInt(System.getProperty("java.vm.version").split("\\.")[0]);
            if(cacheVersion < 2)
                System.gc();
        }catch (Exception e){}
    }

    /**
     * Recursively detaches background drawable callbacks and clears ImageView bitmaps. AdapterView
     * is excluded from the child walk because its removeAllViews throws
     * UnsupportedOperationException.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null)
            view.getBackground().setCallback(null);

        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                unbindDrawables(((ViewGroup) view).getChildAt(i));

            ((ViewGroup) view).removeAllViews();
        }else {
            if(view instanceof ImageView) ((ImageView)view).setImageBitmap(null);
        }
    }

    @Override
    protected void onAttachedToWindow() {

        super.onAttachedToWindow();

        onScreenOn();
    }

    /**
     * Writes into the window params shared with LockscreenService and reapplies them to this view.
     * Any failure, such as this view not being in that window, is swallowed.
     */
    private void screenBrightness(float brightness) {

        try {
            LockscreenService.getWindowLayoutParams().screenBrightness = brightness;
            LockscreenService.getWindowmanager(mContext).updateViewLayout(this, LockscreenService.getWindowLayoutParams());
        } catch (Exception e) {

        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        LogUtil.D("container key dispatch");

        // The switch ignores the event action, so one key press, which delivers a down and an up
        // event, runs its branch for each. Every event is still passed on to super.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if(mLockScreenView != null) {
                    mLockScreenView.volumeDetect(event);
                    // 볼륨조절 관련 처리 GIF
                }

                break;
            case KeyEvent.KEYCODE_BACK:

                // Back first collapses an expanded panel; only from the collapsed state does it
                // step the pager.
                if(getPanelState() == PanelState.EXPANDED){

                    setPanelState(PanelState.COLLAPSED);

                }else{

                    backClick();
                }

                break;
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * From a type 2 page, back goes one page left; from a type 0 page, one page right. Example: at
     * position 2 with type 2, the pager moves to 1.
     */
    private void backClick() {

        int type = mLockHorizontalAdapter.getType(mCurrentPosition);

        if (type == 2) {
            viewPager.setCurrentItem(mCurrentPosition - 1, true);
        } else if (type == 0) {
            viewPager.setCurrentItem(mCurrentPosition + 1, true);
        }
    }

    @Override
    public void onPatternStart() {
        // Cancels a pending reset so a new drawing started within a second of an error is not
        // wiped mid-stroke.
        patternResetWeakHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPatternEnd(String code) {

        // The drawn code must equal the saved pattern string exactly. On success, the whole
        // container fades out over 450 ms, hides, claims the unlock reward, and removal runs after
        // the default 1000 ms.
        if (PopLockPatternView.getSavedPattern(mContext).equals(code)) {
            ViewCompat.animate(this).alpha(0).setDuration(450).setListener(new ViewPropertyAnimatorListener() {
                @Override
                public void onAnimationStart(View view) {

                }

                @Override
                public void onAnimationEnd(View view) {
                    setVisibility(View.GONE);
                    mLockScreenView.getUnlockReward(mLockScreenView.mViewPagerPosition, 0);
                }

                @Override
                public void onAnimationCancel(View view) {

                }
            }).start();

            delayRemove();
        } else {
            // On a mismatch, the device vibrates for 1000 ms, the message shakes 30 px with six
            // cycles over 700 ms, the error state shows, and the pattern resets after 1 s.
            mLockPattern.vibrate(1000);
            ViewCompat.animate(patternMsg).translationX(30).setDuration(700).setInterpolator(new CycleInterpolator(6)).start();
            mLockPattern.showError();
            patternResetWeakHandler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    WeakHandler patternResetWeakHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Any message clears the pattern view; it only ever receives the delayed reset sent
            // from onPatternEnd.
            mLockPattern.reset();
            return false;
        }
    });

    /**
     * Page layout 0 holds the pattern views. It must exist before this runs, which onAdded ensures
     * by calling it only for type 2 pages.
     */
    private void initPattern() {
        mLockPatternContainer = (ViewGroup) mLockHorizontalAdapter.getTypeLayout(0);
        ImageView patternBgIv = (ImageView) mLockPatternContainer.findViewById(R.id.patternBgIv);
        // nextInt(5) + 1 gives 1 through 5, which picks a drawable named "pattern_bg1" to
        // "pattern_bg5". getIdentifier returns 0 when no such name exists.
        int bgIdx = new Random().nextInt(5)+1;
        patternBgIv.setImageResource(getResources().getIdentifier("pattern_bg"+bgIdx, "drawable", mContext.getPackageName()));
        mLockPattern = (LockPattern) mLockPatternContainer.findViewById(R.id.lockPatternView);
        patternMsg = (TextView) mLockPatternContainer.findViewById(R.id.patternMessage);
        mLockPattern.setOnPatternDetect(this);
    }

    private void startUrlIntent(final String url, final String articleSeq) {
        // With pattern lock on, the URL opens only after a successful unlock in the popup shown
        // 500 ms later. Unlike the action path in onPageSelected, the pager is not moved back
        // here.
        if (IS_PATTERN_LOCK) {


            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    PopLockPatternView.Show(mContext, PopLockPatternView.Mode.unlock, new PopLockPatternView.OnResultListener() {
                        @Override
                        public void onResult() {
                            startUrlIntentExc(url, articleSeq);
                        }
                    });
                }
            }, 500);
        }else{
            startUrlIntentExc(url, articleSeq);
        }
    }

    private void startUrlIntentExc(final String url, final String articleSeq) {
        CommonUtil.firebaseLog(mContext, "Content_Open");

        boolean launched = false;

        // Only when custom tabs are enabled is the article open logged to the server and a tab
        // launch tried. Each step has its own try so a failed log still attempts the launch.
        if (mCustomTabUtil.isEnable()) {
            try {
                Map<String, Object> parameters = new HashMap<>();
                // parseInt throws on a null or non-numeric articleSeq, which skips the log request
                // for that open.
                parameters.put("articleSeq", Integer.parseInt(articleSeq));
                LoginInfo.AutoAuth(getContext(), parameters);

                HttpUtil.getHttpJson(getContext().getString(R.string.host) + "LockScreen/InsertArticleLog", parameters, JSONObject.class, new HttpUtil.OnResultListener<JSONObject>() {
                    @Override
                    public void onResult(JSONObject response, int statusCode) { }
                });
            } catch (Exception e) { }

            try {
                mCustomTabUtil.launchUrl(url);
                launched = true;
            } catch (Exception e) { }
        }

        // Falls back to a plain ACTION_VIEW intent whenever the tab was not launched; a URL with
        // no handling activity is silently ignored.
        if (!launched) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) { }
        }

        // The reward is claimed and removal is scheduled even when neither launch succeeded.
        if(mLockScreenView != null)
        mLockScreenView.getUnlockReward(mLockScreenView.mViewPagerPosition, 0);

        delayRemove(300);
    }

    private void delayRemove(){
        delayRemove(1_000);
    }

    /**
     * Touch is disabled immediately so nothing else fires during the wait. The Handler binds to
     * the calling thread's looper, so this must be called from a looper thread. mLockScreenView is
     * read only when the delay ends.
     */
    private void delayRemove(long delay){
        setTouchEnabled(false);

        final Handler handler = new Handler();

        handler.postDelayed(() -> mLockScreenView.removeThis(true), delay);
    }

    /**
     * These setters write straight into the status panel views, so they work only after init has
     * found those views.
     */
    public void setDate(String dateStr) {
        weatherDate.setText(dateStr);
    }

    public void setWeather(int weatherIconId, String tempStr) {
        weatherIcon.setBackgroundResource(weatherIconId);
        weatherTemp.setText(tempStr);
    }

    public void setTime(String timeStr, String ampmStr) {
        timeTv.setText(timeStr);
        amApmTv.setText(ampmStr);
    }

    /**
     * Callback for an action that may sit behind the pattern gate.
     */
    public static interface PatterCheckAndClickListener {
        public void onCallback();
    }

    /**
     * With pattern lock off, the callback runs synchronously; with it on, the callback runs only
     * from the popup's success result. Being static, it uses only the given context and the static
     * flag.
     */
    public static void patterCheckAndClick(final Context context, final PatterCheckAndClickListener callback) {

        if(IS_PATTERN_LOCK) {

            PopLockPatternView.Show(context, PopLockPatternView.Mode.unlock, new PopLockPatternView.OnResultListener() {
                @Override
                public void onResult() {
                    callback.onCallback();
                }
            });

        }else{
            callback.onCallback();
        }

    }

    private void initWebView() {

    }

    private void loadingViewCtr(ViewGroup container, boolean isLoading) {

    }
}
