/*
 * Reports the default display's width or height, read fresh through WindowManager on each call, in
 * raw pixels or in dp. Both public methods share getMetrics for the lookup and toUnit for the
 * conversion.
 */
package com.lorvadex.videoplayer.SXX_Video_Player_util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Display size helpers. The unit "pixel" gives pixels; any other unit gives dp.
 */
public class SXX_Video_Player_ScreenUtil {

    public static int getDeviceWidth(Context context, String unit) {
        DisplayMetrics metrics = getMetrics(context);
        return toUnit(metrics.widthPixels, metrics, unit);
    }

    public static int getDeviceHeight(Context context, String unit) {
        DisplayMetrics metrics = getMetrics(context);
        return toUnit(metrics.heightPixels, metrics, unit);
    }

    private static DisplayMetrics getMetrics(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    private static int toUnit(int pixels, DisplayMetrics metrics, String unit) {
        // Only the exact string "pixel" gives pixels; null or any other text gives dp. Example:
        // 1080 pixels at density 2.75 is 392.7, rounded to 393.
        return "pixel".equals(unit) ? pixels : Math.round(pixels / metrics.density);
    }
}
