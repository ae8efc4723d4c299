/*
 * Reads and writes settings in the private SharedPreferences file named settings. It falls back to
 * resource defaults for any key that was never stored. Each call opens the preferences through
 * AppState.appContext, so nothing here works before the application has set it.
 */
package com.xf.grid.screen.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.xf.grid.screen.R;

/**
 * The app's settings, kept in SharedPreferences; the defaults ship in res/values/settings.xml.
 */
public final class SettingsStore {
    private static final SettingsStore instance = new SettingsStore();

    public static SettingsStore getInstance() {
        return instance;
    }

    private SettingsStore() {
    }

    /**
     * The server's base URL; ApiRouter's paths are relative to it.
     */
    public String getServerUrl() {
        // A stored value wins; otherwise the R.string.server_url default is returned.
        return prefs().getString("server_url", resources().getString(R.string.server_url));
    }

    public void setServerUrl(String url) {
        // commit writes synchronously on the calling thread before returning.
        prefs().edit().putString("server_url", url).commit();
    }

    public boolean isOnline() {
        // Returns the R.bool.online default unless an online key has been stored.
        return prefs().getBoolean("online", resources().getBoolean(R.bool.online));
    }

    public boolean isDebug() {
        return prefs().getBoolean("debug", resources().getBoolean(R.bool.debug));
    }

    /**
     * Looked up again on every call, with no cached instance held here.
     */
    private static SharedPreferences prefs() {
        return AppState.appContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    private static Resources resources() {
        return AppState.appContext.getResources();
    }
}
