/*
 * Identifies the device. It reads the wlan0 MAC address, first through a shell read of sysfs, then
 * through NetworkInterface. It also judges whether the device acts as a phone: it must be able to
 * dial, must not report HDMI through any of several sysfs switch files, and must not be in
 * television UI mode. Read errors are swallowed or logged, and a fallback value is returned.
 */
package com.xf.grid.screen.util;

import android.app.UiModeManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.xf.grid.screen.data.AppState;
import com.xf.grid.screen.log.Logger;

import java.io.File;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

public final class DeviceUtils {

    /**
     * Addresses that getMacAddress treats the same as no address.
     */
    private static final List<String> invalidMacAddresses = new ArrayList<String>() {
        {
            add("00:00:00:00:00:00");
        }
    };

    /**
     * Falls back to the interface read only when the shell read is empty or listed; null when both
     * fail.
     */
    public static String getMacAddress() {
        String hardWareId = getMacFromShell();
        if (TextUtils.isEmpty(hardWareId) || invalidMacAddresses.contains(hardWareId)) {
            hardWareId = getMacFromNetworkInterface();
            if (TextUtils.isEmpty(hardWareId) || invalidMacAddresses.contains(hardWareId)) {
                hardWareId = null;
            }
        }
        return hardWareId;
    }

    public static String getMacFromShell() {
        String macSerial = null;
        String str = "";
        try {
            // Reads the sysfs address file through a child process; any exec or read failure
            // returns null.
            Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);

            // Takes the first line, trimmed and lowercased; no output leaves null.
            for (; null != str; ) {
                str = input.readLine();
                if (str != null) {
                    macSerial = str.trim().toLowerCase();// 去空格
                    break;
                }
            }
            pp.destroy();
        } catch (Throwable ex) {
        }
        return macSerial;
    }

    public static String getMacFromNetworkInterface() {
        String macSerial = null;
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Interface names are compared case-insensitively.
                if (nif.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        // Empty string when the interface exposes no hardware address, which
                        // getMacAddress treats as missing.
                        return "";
                    }

                    StringBuilder mac = new StringBuilder();
                    for (byte b : macBytes) {
                        // Two digits a byte, as the shell read gives them; for example bytes 0A,1B
                        // give "0a:1b".
                        mac.append(String.format("%02x:", b & 0xFF));
                    }

                    // Drops the trailing colon left by the per-byte format.
                    if (mac.length() > 0) {
                        mac.deleteCharAt(mac.length() - 1);
                    }
                    macSerial = mac.toString().toLowerCase();
                }
            }
        } catch (Throwable ex) {
        }
        return macSerial;
    }

    /**
     * 设备能拨号、未连接HDMI且不处于电视模式时返回true
     */
    public static boolean isPhone() {
        boolean isPhone = false;
        try {
            // Dialing ability without HDMI is required; television mode then overrides to false.
            isPhone = canDial() && !isHdmiConnected();
            UiModeManager uiModeManager = (UiModeManager) AppState.appContext.getSystemService(Context.UI_MODE_SERVICE);
            if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
                isPhone = false;
            }
        } catch (Throwable t) {
            // Any failure is logged and leaves false.
            Logger.error(t);
        }
        return isPhone;
    }

    public static boolean canDial() {
        PackageManager packageManager = AppState.appContext.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // Only a resolvable dial activity counts.
        ComponentName cn = intent.resolveActivity(packageManager);
        return cn != null;
    }

    /**
     * Checks the files in order: the first positive state stops with true, zero or negative keeps
     * looking, and absent files are skipped.
     */
    private static boolean isHdmiConnected() {
        String[] hdmiFiles = {"/sys/devices/virtual/switch/hdmi/state",
                "/sys/class/switch/hdmi/state",
                "/sys/class/display/display0.HDMI/connect",
                "/sys/class/display/display0.hdmi/connect"};

        boolean isConnected = false;
        for (String hdmiFile : hdmiFiles) {
            try {
                File file = new File(hdmiFile);
                if (file.exists()) {
                    Scanner scanner = new Scanner(file);
                    int state = scanner.nextInt();
                    scanner.close();

                    isConnected = (state > 0);
                    if (isConnected) {
                        break;
                    }
                }
            } catch (Exception ex) {
                // A read failure, such as non-integer content, ends the search with false even if
                // a later file would report connected.
                isConnected = false;
                break;
            }
        }
        return isConnected;
    }
}
