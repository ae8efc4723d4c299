/*
 * Sets up process-wide state when the application starts and tears it down on exit. onCreate
 * stores the context in AppState, installs the crash handler and image loader, and starts the
 * background timer thread, the network manager and MiscService. It then copies the channel and the
 * online and debug flags into AppState. Activities register in a static list through addActivity
 * and removeActivity. handleBack and exit use that list to finish every screen and stop the
 * services and timer, and a call with a code then ends the process.
 */
package com.xf.grid.screen;

import android.app.Activity;
import android.app.Application;
import android.os.Process;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.xf.grid.screen.data.AppState;
import com.xf.grid.screen.data.SettingsStore;
import com.xf.grid.screen.net.NetManager;
import com.xf.grid.screen.service.MiscService;
import com.xf.grid.screen.service.TimerThread;
import com.xf.grid.screen.util.CrashHandler;

import java.util.ArrayList;
import java.util.List;

public class ScreenApp extends Application {

    /**
     * Open activities in the order they were added; static, so every static method below shares
     * it.
     */
    private static final List<Activity> activities = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first: SettingsStore's lookups below and exit() reach the context through
        // AppState.appContext.
        AppState.appContext = this;
        CrashHandler.getInstance().init();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        AppState.timer = new TimerThread("timer", Process.THREAD_PRIORITY_BACKGROUND);
        AppState.timer.start();
        NetManager.getInstance().start();
        MiscService.startService(this);

        SettingsStore settings = SettingsStore.getInstance();
        AppState.channel = getPackageName();
        AppState.online = settings.isOnline();
        AppState.debug = settings.isDebug();
    }

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Leaving the last open screen ends the app.
     */
    public static void handleBack(Activity activity) {
        // Acts only when the given activity is the single one left; with two open, or one that was
        // never added, nothing happens.
        if (activities.size() == 1 && activities.contains(activity)) {
            exit(0);
        }
    }

    public static void exit() {
        // Loops over a copy, so list changes made while screens finish cannot disturb the
        // iteration.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
        activities.clear();
        MiscService.stopService(AppState.appContext);
        NetManager.getInstance().stop();
        // AppState.timer is set in onCreate, so exit relies on onCreate having run.
        AppState.timer.quit();
    }

    public static void exit(int code) {
        exit();
        // Runs the full cleanup first, then ends the JVM with the given status.
        System.exit(code);
    }
}
