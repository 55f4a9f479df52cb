package com.cyratra.android;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Connection to the SDK monitor app, a developer tool that shows the widgets of an app while it
 * runs. Messages go to the monitor's bound service (found by {@link #ACTION_SDK_MONITOR}); those
 * sent while the binding is under way are queued and sent on connection, others are dropped. Every message carries
 * the app name; widget messages carry the widget id. The monitor answers a widget through the
 * Messenger given with {@link #sendWidgetCreated} (what 211: toggle the highlight).
 */
public class MonitorManager {

    private static final String TAG = "TaboolaSDK :: MonitorManager";

    public static final String ACTION_SDK_MONITOR = "com.cyratra.android.SDK_MONITOR";

    static final int MSG_WIDGET_CREATED = 201;
    static final int MSG_WIDGET_PLACEMENT_CHANGED = 202;
    static final int MSG_WIDGET_ATTACHED = 203;
    static final int MSG_WIDGET_DETACHED = 204;
    static final int MSG_HTML_CONTENT = 205;
    static final int MSG_WIDGET_PROPERTIES = 206;
    static final int MSG_LOG = 207;

    static final String KEY_APP_NAME = "appName";
    static final String KEY_WIDGET_ID = "widgetId";
    static final String KEY_PLACEMENT = "placement";
    static final String KEY_HTML = "html";
    static final String KEY_PROPERTIES = "properties";
    static final String KEY_LOG_LEVEL = "logLevel";
    static final String KEY_LOG_TAG = "logTag";
    static final String KEY_LOG_MESSAGE = "logMessage";

    private static MonitorManager sInstance;

    private final String mAppName;
    private final List<Message> mPending = new ArrayList<>();
    private Messenger mService;
    private boolean mIsBinding;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            List<Message> pending;
            synchronized (mPending) {
                mService = new Messenger(service);
                pending = new ArrayList<>(mPending);
                mPending.clear();
            }
            for (Message message : pending) {
                send(message);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (mPending) {
                mService = null;
                mIsBinding = false;
            }
        }
    };

    private MonitorManager(String appName) {
        mAppName = appName;
    }

    public static synchronized MonitorManager getInstance(String appName) {
        if (sInstance == null) {
            sInstance = new MonitorManager(appName);
        }
        return sInstance;
    }

    /**
     * Binds once to the monitor's service; later calls do nothing while bound.
     */
    public void bindService(Context context) {
        synchronized (mPending) {
            if (mIsBinding) {
                return;
            }
            mIsBinding = true;
        }
        try {
            Context appContext = context.getApplicationContext();
            List<ResolveInfo> services = appContext.getPackageManager()
                    .queryIntentServices(new Intent(ACTION_SDK_MONITOR), 0);
            if (services == null || services.isEmpty()) {
                throw new IllegalStateException("no SDK monitor service");
            }
            ServiceInfo serviceInfo = services.get(0).serviceInfo;
            Intent intent = new Intent(ACTION_SDK_MONITOR);
            intent.setComponent(new ComponentName(serviceInfo.packageName, serviceInfo.name));
            if (!appContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)) {
                throw new IllegalStateException("SDK monitor service refused the binding");
            }
        } catch (Exception e) {
            Log.e(TAG, "bindService :: " + e.toString());
            synchronized (mPending) {
                mIsBinding = false;
            }
        }
    }

    public void sendWidgetCreated(String widgetId, String placement, Messenger widgetMessenger) {
        Message message = widgetMessage(MSG_WIDGET_CREATED, widgetId);
        message.getData().putString(KEY_PLACEMENT, placement);
        message.replyTo = widgetMessenger;
        send(message);
    }

    public void sendWidgetPlacementNameChanged(String widgetId, String placement) {
        Message message = widgetMessage(MSG_WIDGET_PLACEMENT_CHANGED, widgetId);
        message.getData().putString(KEY_PLACEMENT, placement);
        send(message);
    }

    public void sendWidgetAttached(String widgetId) {
        send(widgetMessage(MSG_WIDGET_ATTACHED, widgetId));
    }

    public void sendWidgetDetached(String widgetId) {
        send(widgetMessage(MSG_WIDGET_DETACHED, widgetId));
    }

    public void sendHtmlContent(String widgetId, String html) {
        Message message = widgetMessage(MSG_HTML_CONTENT, widgetId);
        message.getData().putString(KEY_HTML, html);
        send(message);
    }

    /**
     * The properties arrive as a Bundle in key order.
     */
    public void sendWidgetProperties(String widgetId, TreeMap<String, String> properties) {
        Message message = widgetMessage(MSG_WIDGET_PROPERTIES, widgetId);
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : properties.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        message.getData().putBundle(KEY_PROPERTIES, bundle);
        send(message);
    }

    /**
     * Called by Logger for every line it writes, so this class logs with android.util.Log only.
     */
    public void sendLogMessage(int level, String tag, String msg) {
        Message message = Message.obtain(null, MSG_LOG);
        Bundle data = new Bundle();
        data.putString(KEY_APP_NAME, mAppName);
        data.putInt(KEY_LOG_LEVEL, level);
        data.putString(KEY_LOG_TAG, tag);
        data.putString(KEY_LOG_MESSAGE, msg);
        message.setData(data);
        send(message);
    }

    private Message widgetMessage(int what, String widgetId) {
        Message message = Message.obtain(null, what);
        Bundle data = new Bundle();
        data.putString(KEY_APP_NAME, mAppName);
        data.putString(KEY_WIDGET_ID, widgetId);
        message.setData(data);
        return message;
    }

    private void send(Message message) {
        Messenger service;
        synchronized (mPending) {
            service = mService;
            if (service == null) {
                // Kept only while a binding is under way; without one there is no monitor to tell.
                if (mIsBinding) {
                    mPending.add(message);
                }
                return;
            }
        }
        try {
            service.send(message);
        } catch (RemoteException e) {
            Log.e(TAG, "send :: " + e.toString());
        }
    }
}
