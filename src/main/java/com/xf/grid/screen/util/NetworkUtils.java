/*
 * Reports whether any network the ConnectivityManager knows of is connected or connecting.
 */
package com.xf.grid.screen.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.xf.grid.screen.data.AppState;

public class NetworkUtils {

    /**
     * 获取网络连接状态,true:连接;false:断开
     */
    public static boolean isNetworkConnected() {
        try {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) AppState.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (mConnectivityManager == null) {
                return false;
            }
            NetworkInfo[] mNetworkInfo = mConnectivityManager.getAllNetworkInfo();
            if (mNetworkInfo == null) {
                return false;
            }
            // One connected or connecting entry is enough for true.
            for (NetworkInfo info : mNetworkInfo) {
                if (info.isConnectedOrConnecting()) {
                    return true;
                }
            }
        } catch (Throwable ignored) {
        }
        // Reached when no entry is connected, or on any exception.
        return false;
    }
}
