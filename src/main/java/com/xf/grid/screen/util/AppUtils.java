/*
 * Helpers that read facts about the running app through the shared AppState.appContext: its
 * process name, its version code and name, and whether it is in the foreground. A further helper
 * starts the system installer on an APK path from AppState.currentActivity. Failures in the
 * version and process lookups are swallowed, and a fallback value is returned instead.
 */
package com.xf.grid.screen.util;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.xf.grid.screen.data.AppState;

import java.util.List;

public class AppUtils {

    /**
     * 获取当前进程名称
     * @return 进程名称
     */
    public static String getRunningProcessName() {
        // Finds this process by matching each running process's pid against our own pid.
        ActivityManager am = (ActivityManager) AppState.appContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
        PackageManager pm = AppState.appContext.getPackageManager();
        for (ActivityManager.RunningAppProcessInfo processInfo :runningAppProcesses) {
            try {
                if (processInfo.pid == android.os.Process.myPid()) {
                    // The process name is looked up as a package name; if that lookup throws, the
                    // exception is caught and the loop moves on.
                    ApplicationInfo applicationInfo = pm.getApplicationInfo(processInfo.processName,
                            PackageManager.GET_META_DATA);
                    pm.getApplicationLabel(applicationInfo);
                    return processInfo.processName;
                }
            } catch (Throwable ignore) {
            }
        }
        // Reached when no entry matches our pid or every matching lookup threw.
        return null;
    }

    public static short getVersionCode() {
        int versionCode = 0;
        try {
            String pkName = AppState.appContext.getPackageName();
            versionCode = AppState.appContext.getPackageManager().getPackageInfo(pkName, PackageManager.GET_CONFIGURATIONS)
                    .versionCode;
        } catch (Throwable ignore) {
        }
        // Only the low 16 bits survive the cast, so a version code of 70000 returns 4464; a failed
        // lookup returns 0.
        return (short) versionCode;
    }

    public static String getVersionName() {
        String versionName = null;
        try {
            String pkName = AppState.appContext.getPackageName();
            versionName = AppState.appContext.getPackageManager().getPackageInfo(pkName, PackageManager.GET_CONFIGURATIONS)
                    .versionName;
        } catch (Throwable ignore) {
        }
        // Null when the package lookup fails.
        return versionName;
    }

    /**
     * 当前app是否在前台
     * 设备锁屏时返回false
     */
    public static boolean isAppInForeground() {
        // A locked keyguard means not in the foreground, before any task is inspected.
        boolean keyguardScreenIsLocked = ((KeyguardManager)AppState.appContext.getSystemService(Context.KEYGUARD_SERVICE))
                .inKeyguardRestrictedInputMode();
        if (keyguardScreenIsLocked) {
            return false;
        } else {
            List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager) AppState.appContext
                    .getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
            if (tasks != null && tasks.size() > 0) {
                // 获取栈顶应用包名
                final String packageName = tasks.get(0).topActivity.getPackageName();
                // When AppState.channel is set, the top activity's package must equal it;
                // otherwise any top task counts as foreground.
                if (!TextUtils.isEmpty(AppState.channel)) {
                    return packageName.equals(AppState.channel);
                }
                return true;
            }
            // No task info returned means false.
            return false;
        }
    }

    /**
     * 安装apk
     * @param apkPath apk文件路径
     */
    public static void installApk(String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Builds a file URI straight from the raw path and tags it with the APK MIME type;
        // AppState.currentActivity must be non-null to start it.
        intent.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
        AppState.currentActivity.startActivity(intent);
    }
}
