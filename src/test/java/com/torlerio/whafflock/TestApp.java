package com.torlerio.whafflock;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import stubserver.Server;

/** What the tests and the start command share: the stand-in server, the user and the launcher. */
public final class TestApp {
    /** The port of R.string.host (stub.port where a copy of the build moved it). */
    public static final int PORT = Integer.getInteger("stub.port", 8080);

    private TestApp() {
    }

    public static Server startServer() throws Exception {
        return Server.start(PORT, new File("stubs/stubserver/data"));
    }

    /** Stores a session as the login screens do after User/insertUserNew. */
    public static void logIn(String token) {
        app().getSharedPreferences("myPrifle", Context.MODE_PRIVATE).edit().putString("ACCESS_TOKEN", token).commit();
    }

    public static void grantStartPermissions() {
        Shadows.shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Starts the manifest's launcher activity and waits for its requests to settle. */
    public static Activity launch() throws InterruptedException {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity activity = Robolectric.buildActivity(launcherClass(intent), intent).setup().get();
        settle();
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> launcherClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper until the background requests have answered: until it has had nothing
     * to do for 1.5 s (time for a slow first request), or 8 s have passed.
     */
    public static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            boolean busy = !Shadows.shadowOf(Looper.getMainLooper()).isIdle();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (busy) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 1500) {
                break;
            }
            Thread.sleep(20);
        }
    }

    /** Posts a form to the stand-in server, as a phone would; returns the answer's body. */
    public static String post(String path, String form) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("http://localhost:" + PORT + "/" + path).openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(http.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    /** The activity the last startActivity asked for, started for real; null if none. */
    public static Activity topActivity() throws InterruptedException {
        Intent next = Shadows.shadowOf(app()).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return null;
        }
        Activity activity = Robolectric.buildActivity(launcherClass(next), next).setup().get();
        settle();
        return activity;
    }

    /** The texts a person sees under root, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
