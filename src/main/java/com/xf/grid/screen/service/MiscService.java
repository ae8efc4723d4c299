/*
 * Background service that keeps shared AppState current while the app runs. On creation it
 * registers a connectivity receiver and starts two self-reposting tasks on its main-thread
 * handler. One task refreshes display metrics every 100 ms. The other checks every 10 s whether
 * the app is in the foreground and exits it from the second background result on. Connectivity
 * changes update the offline start time and the device id, then are announced through
 * MessageRouter as message 50002, and onDestroy undoes the receiver and both tasks.
 */
package com.xf.grid.screen.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.xf.grid.screen.ScreenApp;
import com.xf.grid.screen.data.AppState;
import com.xf.grid.screen.log.Logger;
import com.xf.grid.screen.util.AppUtils;
import com.xf.grid.screen.util.DeviceUtils;

public class MiscService extends Service {

    private static Intent serviceIntent;
    /**
     * Set in onCreate and cleared on destroy or stop; stopService does nothing while it is null.
     */
    private static MiscService instance;
    private boolean firstCheck = true;
    private Handler handler = new Handler();
    private final IBinder binder = new ServiceBinder();

    private Runnable displayMetricsTask = new Runnable() {

        @Override
        public void run() {
            // Dropping any pending copy first keeps a single repost chain, even though onCreate
            // also calls run directly.
            handler.removeCallbacks(this);
            AppState.displayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(AppState.displayMetrics);
            // Rotated means landscape: 1920 x 1080 gives true, 1080 x 1920 gives false.
            AppState.rotated =
                    AppState.displayMetrics.widthPixels > AppState.displayMetrics.heightPixels;
            handler.postDelayed(this, 100);
        }
    };

    private Runnable backgroundCheckTask = new Runnable() {

        @Override
        public void run() {
            // The first time the app is found in the background it is spared; afterwards it is killed.
            if (!AppUtils.isAppInForeground()) {
                // firstCheck turns false only on a background result, so the first such result is
                // spared and any later one exits the app, even after a return to the foreground.
                if (!firstCheck) {
                    Logger.info("Background screen, kill....");
                    ScreenApp.exit(0);
                }
                firstCheck = false;
            }
            handler.postDelayed(this, 10 * 1000);
        }
    };

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                boolean noConnectivity = intent.getBooleanExtra(
                        ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                // The offline moment is stored in seconds, but the availability check below resets
                // it to 0 whenever a network is still usable, so it survives only when none is.
                if (noConnectivity) {
                    AppState.startTime = System.currentTimeMillis() / 1000;
                }
                ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = connManager.getActiveNetworkInfo();
                if (netInfo != null && netInfo.isAvailable()) {
                    AppState.startTime = 0L;
                    Logger.warn("Network ok");
                    AppState.deviceId = DeviceUtils.getMacAddress();
                } else {
                    Logger.warn("No available network");
                }
                Message msg = Message.obtain();
                msg.what = 50002;
                // Sent whether or not a network is available; the receiving handler has to check
                // the state itself.
                MessageRouter.getInstance().dispatch(msg);
            }
        }

    };


    public static void startService(Context context) {
        serviceIntent = new Intent(context, MiscService.class);
        context.startService(serviceIntent);
    }

    public static void stopService(Context context) {
        if (instance != null && serviceIntent != null) {
            context.stopService(serviceIntent);
            instance = null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);
        displayMetricsTask.run();
        backgroundCheckTask.run();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
        unregisterReceiver(networkReceiver);
        handler.removeCallbacks(displayMetricsTask);
        handler.removeCallbacks(backgroundCheckTask);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private class ServiceBinder extends Binder {

    }

}
