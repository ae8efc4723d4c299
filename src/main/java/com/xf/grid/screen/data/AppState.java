/*
 * Holds process-wide values as public static fields that any class reads and writes directly. It
 * also launches activities from whichever one is current.
 */
package com.xf.grid.screen.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.xf.grid.screen.service.TimerThread;

/**
 * The app's shared state.
 */
public final class AppState {
    public static Context appContext;
    /**
     * Set by other code; startActivity launches from it, so it must be non-null whenever a class
     * is passed there.
     */
    public static Activity currentActivity;
    public static TimerThread timer;
    public static DisplayMetrics displayMetrics;
    // Rotated mode: a landscape screen used as a portrait one turned on its side.
    public static boolean rotated;
    public static String deviceId;
    public static String channel;
    public static boolean debug;
    public static boolean online;
    public static long startTime;
    public static long lastActiveTime;
    // The last gallery result code and its message.
    public static int galleryCode;
    public static String galleryMessage;

    /**
     * Same as the three-argument form, with no extras.
     */
    public static void startActivity(Class<?> cls, boolean finishCurrent) {
        startActivity(cls, null, finishCurrent);
    }

    public static void startActivity(Class<?> cls, Bundle extras, boolean finishCurrent) {
        // A null class is ignored, and nothing is started or finished.
        if (cls == null) {
            return;
        }
        Activity activity = currentActivity;
        Intent intent = new Intent(activity, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // The Intent is built from the current activity, so the new screen opens in that
        // activity's task.
        activity.startActivity(intent);
        // Finished only after the new screen has been started, so the current one is never closed
        // before its successor is launched.
        if (finishCurrent) {
            activity.finish();
        }
    }
}
