/*
 * Shared base for the app's screens. Each instance keeps the screen on and holds a bright wake
 * lock while resumed. During that time it receives the repeating timer 20002, which asks
 * VersionApi for the latest version unless a download is running. A 10002 reply with forceUpdate
 * starts an APK download through DownloadManager, and progress is then polled every 2 s into the
 * shared dialog until it reaches 100 and the file is installed. Download state is static, so a
 * screen resumed later takes over polling of a download that another screen began.
 */
package com.xf.grid.screen.ui;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationClientOption.AMapLocationProtocol;
import com.amap.api.location.AMapLocationListener;
import com.xf.grid.screen.R;
import com.xf.grid.screen.ScreenApp;
import com.xf.grid.screen.api.ScreenListApi;
import com.xf.grid.screen.api.VersionApi;
import com.xf.grid.screen.data.AppState;
import com.xf.grid.screen.data.SettingsStore;
import com.xf.grid.screen.log.Logger;
import com.xf.grid.screen.net.model.response.VersionResponse;
import com.xf.grid.screen.ui.lib.ProgressDialogManager;
import com.xf.grid.screen.util.AppUtils;
import com.xf.grid.screen.util.LogTagUtils;
import com.xf.grid.screen.util.NetworkUtils;
import com.xf.grid.screen.util.ResponseHandler;

import java.io.File;

public abstract class BaseActivity extends FragmentActivity {

    /**
     * Static and shared by every screen; true from enqueue until polling sees 100 percent, and
     * while true it blocks both new version requests and a second download.
     */
    protected static boolean downloading;
    protected static long downloadId;
    protected static int downloadedBytes;
    protected static DownloadManager downloadManager;

    protected static final SettingsStore appConfig = SettingsStore.getInstance();
    protected static final ScreenListApi screenListApi = ScreenListApi.getInstance();

    private static ProgressDialogManager uiHelper = ProgressDialogManager.getInstance();

    protected String logTag;
    protected LayoutInflater layoutInflater;

    protected UiHandler uiHandler = new UiHandler();
    protected AMapLocationClient locationClient;
    protected boolean stopAfterFix;
    /**
     * Last fix with error code 0; failed updates leave it unchanged.
     */
    protected AMapLocation location;
    protected VersionResponse updateInfo;

    private String versionName;
    private String apkPath;

    private PowerManager.WakeLock wakeLock;

    protected class UiHandler extends ResponseHandler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10002: {
                    // errorId and response are fields inherited from ResponseHandler, read after
                    // its handleMessage has run.
                    if (errorId == 100) {
                        updateInfo = (VersionResponse) response;
                        if (updateInfo.forceUpdate && !downloading) {
                            versionName = updateInfo.versionName;
                            startDownload();
                        }
                    }
                    break;
                }
                case 20002: {
                    if (!downloading) {
                        VersionApi.getInstance().requestVersion();
                    }
                    break;
                }
            }
        }

    }

    private AMapLocationListener locationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // While offline every update is ignored, including the onLocationUpdated call. When
            // online the hook runs for each update, failed or null ones too, so overrides should
            // read location rather than assume a new fix.
            if (NetworkUtils.isNetworkConnected()) {
                if (aMapLocation != null) {
                    if (aMapLocation.getErrorCode() == 0) {
                        location = aMapLocation;
                        // With stopAfterFix set, the first good fix ends continuous locating.
                        if (stopAfterFix) {
                            locationClient.stopLocation();
                        }
                    }
                }
                onLocationUpdated();
            }
        }

    };

    /**
     * Runs on the main thread through uiHandler; each pass reads one row for downloadId and closes
     * the cursor.
     */
    private Runnable downloadProgressTask = new Runnable() {
        @Override
        public void run() {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            Cursor cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                int fileNameIdx = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
                int fileUriIdx = cursor.getColumnIndex(DownloadManager.COLUMN_URI);
                String filename = cursor.getString(fileNameIdx);
                cursor.getString(fileUriIdx);
                int bytesTotalIdx = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                int bytesSoFarIdx = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                int totalSizeBytes = cursor.getInt(bytesTotalIdx);
                int currSizeBytes = cursor.getInt(bytesSoFarIdx);

                // Counts smaller than the one already shown are ignored, so the bar never moves
                // back.
                if (currSizeBytes >= downloadedBytes) {
                    downloadedBytes = currSizeBytes;
                    // Percent from bytes: 5,000,000 of 20,000,000 gives 25. Before the size is
                    // known DownloadManager reports -1 as the total, which gives a negative value
                    // that is not 100, so polling continues.
                    int progress = (int) (downloadedBytes * 100.0 / totalSizeBytes);
                    Logger.info("Transferred bytes: " + downloadedBytes + " progress: " + progress + "totalSizeBytes: " + totalSizeBytes);
                    updateProgress(progress);
                    if (progress == 100) {
                        hideProgress();
                        AppUtils.installApk(filename);
                        // Clearing the flag ends the repost below and lets timer 20002 request
                        // versions again.
                        downloading = false;
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            if (downloading) {
                // Reposted only while downloading; onStop removes it and onResume starts it again.
                uiHandler.postDelayed(this, 2 * 1000);
            }
        }
    };

    protected abstract void setupViews();

    protected abstract void loadData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        logTag = LogTagUtils.getLogTag(getClass());
        ScreenApp.addActivity(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        layoutInflater = getLayoutInflater();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Fallback for when MiscService has not yet filled the metrics.
        if (AppState.displayMetrics == null) {
            AppState.displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(AppState.displayMetrics);
        }
        setupViews();
        // Posting defers loadData to a later pass of the main looper, after setupViews and the
        // rest of creation.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Points AppState at the screen in front; onPause sets it back to null.
        AppState.currentActivity = this;
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A new lock is taken on every resume and released in onPause, so the screen stays bright
        // only while this activity is in front; logTag doubles as the lock tag.
        wakeLock = pm.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, logTag);
        wakeLock.acquire();

        if (downloading) {
            showProgress(R.string.msg_downloading, true);
            downloadProgressTask.run();
        }
        // Paired with the cancel in onPause, so only the resumed screen gets timer messages; a
        // schedule while the id is still live is only logged by TimerThread.
        AppState.timer.scheduleRepeating(20002, uiHandler);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (wakeLock != null) {
            wakeLock.release();
        }
        AppState.currentActivity = null;
        AppState.timer.cancelTimer(20002);
    }

    @Override
    protected void onStop() {
        super.onStop();
        uiHandler.removeCallbacks(downloadProgressTask);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ScreenApp.removeActivity(this);
    }

    @Override
    public void onBackPressed() {
        ScreenApp.removeActivity(this);
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        System.gc();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passing 0 and 0 turns off the transition animation when an existing instance receives a
        // new intent.
        overridePendingTransition(0, 0);
    }

    @Override
    @Deprecated
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    protected void setFullscreen(boolean fullscreen) {
        // Only the fullscreen window flag and the hide-navigation bit change; other visibility
        // bits are kept by the OR and AND-NOT.
        int visibility = getWindow().getDecorView().getSystemUiVisibility();
        if (fullscreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            visibility = visibility | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        } else {
            visibility = visibility & ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        getWindow().getDecorView().setSystemUiVisibility(visibility);
    }

    public static void showProgress(int titleResId, boolean showBar) {
        uiHelper.showProgress(titleResId, showBar);
    }

    /**
     * Returns true only when a dialog was showing and has been hidden.
     */
    public static boolean hideProgress() {
        boolean result = false;
        if (uiHelper != null && uiHelper.isShowing()) {
            uiHelper.hideProgress();
            result = true;
        }
        return result;
    }

    public static boolean updateProgress(int progress) {
        boolean result = false;
        if (uiHelper != null && uiHelper.isShowing()) {
            uiHelper.updateProgress(progress);
            result = true;
        }
        return result;
    }

    /**
     * Must run before startLocation or stopLocation, which use locationClient directly.
     */
    protected void initLocation() {
        locationClient = new AMapLocationClient(this.getApplicationContext());
        locationClient.setLocationOption(buildLocationOption());
        locationClient.setLocationListener(locationListener);
    }

    protected void startLocation() {
        locationClient.startLocation();
    }

    protected void stopLocation() {
        locationClient.stopLocation();
    }

    /**
     * Empty by default; subclasses override it to react to location updates.
     */
    protected void onLocationUpdated() {

    }

    private AMapLocationClientOption buildLocationOption() {
        // Continuous high-accuracy locating, GPS first, every 5 s, with addresses and a 30 s
        // network timeout. The protocol setter is static, so it applies to every client.
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationMode.Hight_Accuracy);
        option.setGpsFirst(true);
        option.setHttpTimeOut(30 * 1000);
        option.setInterval(5 * 1000);
        option.setNeedAddress(true);
        option.setOnceLocation(false);
        option.setOnceLocationLatest(false);
        AMapLocationClientOption.setLocationProtocol(AMapLocationProtocol.HTTP);
        return option;
    }

    private void startDownload() {
        if (!downloading) {
            // Set before anything else, so a second 10002 reply that arrives meanwhile is ignored.
            downloading = true;
            downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request =
                    new DownloadManager.Request(Uri.parse(updateInfo.downloadUrl));
            // The device id serves as the title of the hidden download and, together with the
            // version, as its description.
            request.setTitle(AppState.deviceId);
            request.setDescription(AppState.deviceId + " v:" + updateInfo.versionName);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
            request.setAllowedNetworkTypes(
                    DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            // The millisecond suffix keeps names unique when the same version is downloaded again.
            String fileName = AppUtils.getRunningProcessName() + "_" + versionName + "_"
                    + System.currentTimeMillis() + ".apk";
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

            apkPath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
                    + File.separator + fileName;
            Logger.info("mApkFilePath:", apkPath);
            // The count is static; without this reset, a size left from an earlier download would
            // make the greater-or-equal check reject every early update.
            downloadedBytes = 0;

            // The returned id is the one downloadProgressTask filters its query by.
            downloadId = downloadManager.enqueue(request);
            showProgress(R.string.msg_downloading, true);
            downloadProgressTask.run();
        }
    }

}
