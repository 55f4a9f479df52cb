package com.privinex.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers shared by the SDK: log tags, reading responses, dates, the network state, and the star
 * and close images, which are drawn here rather than shipped as resources.
 */
public class Util {

    private static final int STAR_SIZE = 40;
    private static final int CLOSE_WIDTH = 96;
    private static final int CLOSE_HEIGHT = 48;

    /**
     * "OfferView" gives "Adscend_OfferView".
     */
    public static String tag(String name) {
        return "Adscend_" + name;
    }

    /**
     * Reads the whole stream as UTF-8 and closes it. Line breaks are kept.
     */
    public static String readStream(InputStream in) throws IOException {
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            char[] buffer = new char[4096];
            int read;
            while ((read = reader.read(buffer)) != -1) {
                builder.append(buffer, 0, read);
            }
        } finally {
            reader.close();
        }
        return builder.toString();
    }

    /**
     * Formats date with the pattern, in US digits and the device's time zone.
     */
    public static String dateString(String format, Date date) {
        return new SimpleDateFormat(format, Locale.US).format(date);
    }

    /**
     * Reads date with inFormat and writes it with outFormat. A date that does not parse is
     * returned as it is.
     */
    public static String dateString(String date, String inFormat, String outFormat) {
        try {
            Date parsed = new SimpleDateFormat(inFormat, Locale.US).parse(date);
            return new SimpleDateFormat(outFormat, Locale.US).format(parsed);
        } catch (ParseException | NullPointerException e) {
            return date;
        }
    }

    /**
     * True when the device has a connected network.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * A filled rating star.
     */
    public static Bitmap fullStar() {
        return star(Color.parseColor("#FFB300"));
    }

    /**
     * An empty rating star, the same shape in light grey.
     */
    public static Bitmap emptyStar() {
        return star(Color.parseColor("#D6D6D6"));
    }

    /**
     * The close button's image: a dark rounded box with the word "Close".
     */
    public static Bitmap closeImg() {
        Bitmap bitmap = Bitmap.createBitmap(CLOSE_WIDTH, CLOSE_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint box = new Paint(Paint.ANTI_ALIAS_FLAG);
        box.setColor(Color.parseColor("#424242"));
        canvas.drawRoundRect(new RectF(0, 0, CLOSE_WIDTH, CLOSE_HEIGHT), 10, 10, box);

        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setColor(Color.WHITE);
        text.setTextSize(22);
        text.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("Close", CLOSE_WIDTH / 2f, CLOSE_HEIGHT / 2f + 8, text);
        return bitmap;
    }

    /**
     * A five-pointed star filling a STAR_SIZE square, in one colour.
     */
    private static Bitmap star(int color) {
        Bitmap bitmap = Bitmap.createBitmap(STAR_SIZE, STAR_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);

        float center = STAR_SIZE / 2f;
        float outer = STAR_SIZE / 2f;
        float inner = outer * 0.4f;
        Path path = new Path();
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float radius = i % 2 == 0 ? outer : inner;
            float x = center + (float) (radius * Math.cos(angle));
            float y = center + (float) (radius * Math.sin(angle));
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
        canvas.drawPath(path, paint);
        return bitmap;
    }
}
