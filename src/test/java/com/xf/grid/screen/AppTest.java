/*
 * Drives the whole app through the shared test host to check three behaviours: the version update,
 * tracking of the display's orientation, and staying alive while in the foreground. The update
 * test first lets one version check pass with an equal version code and checks that nothing is
 * downloaded. It then raises the code in the served data and follows the download through to the
 * install intent. The waits are chosen against the intervals in TimerTable, such as the 60000 ms
 * version check.
 */
package com.xf.grid.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.xf.grid.screen.data.AppState;
import com.xf.grid.screen.ui.QRCodeActivity;
import com.xf.grid.screen.util.AppUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.Collections;

/** The update, the display watch and the background watchdog. */
public class AppTest extends ScreenTestBase {

    @Test
    public void aNewerVersionIsDownloadedAndInstalledAnEqualOneIsNot() throws Exception {
        host.open(QRCodeActivity.class);
        DownloadManager downloads = (DownloadManager) host.app.getSystemService(Context.DOWNLOAD_SERVICE);
        // 61000 covers one 60000 ms version check; with an equal version code no download is
        // queued.
        host.run(61000);
        assertEquals(0, shadowOf(downloads).getRequestCount());

        // Raises versionCode from 1 to 2 in the served data, so the next check sees a newer
        // version.
        writeData(sample(false).replace("\"versionCode\": 1", "\"versionCode\": 2"));
        // 65000 allows for the next 60000 ms check plus a margin.
        assertTrue(host.runUntil(() -> shadowOf(downloads).getRequestCount() == 1, 65000));
        Cursor enqueued = downloads.query(new DownloadManager.Query());
        enqueued.moveToFirst();
        // The queued request is found through the id column of the first row that the query
        // returns.
        ShadowDownloadManager.ShadowRequest download = shadowOf(shadowOf(downloads).getRequest(
                enqueued.getLong(enqueued.getColumnIndex(DownloadManager.COLUMN_ID))));
        assertEquals(host.server.url() + "files/screen.apk", download.getUri().toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Marks all 1000 of 1000 bytes as done and the download as successful, which should lead
        // to the install.
        download.setTotalSize(1000);
        download.setBytesSoFar(1000);
        download.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The install intent appears in host.outside once the finished download is noticed.
        assertTrue(host.runUntil(() -> !host.outside.isEmpty(), 3000));
        Intent install = host.outside.get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith(".apk"));
        // The dialog shown during the download is closed once the download ends.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theRotatedFlagFollowsTheDisplay() {
        // Changing the qualifiers and stepping the host once is enough for AppState.rotated to
        // follow.
        RuntimeEnvironment.setQualifiers("+land");
        host.step();
        assertTrue(AppState.rotated);
        RuntimeEnvironment.setQualifiers("+port");
        host.step();
        assertFalse(AppState.rotated);
    }

    @Test
    public void theAppSurvivesTheWatchdogWhileOnTop() {
        QRCodeActivity qr = host.open(QRCodeActivity.class);
        // Two checks: the app would end on the second, were it found in the background.
        host.run(21000);
        assertFalse(qr.isFinishing());
        assertTrue(AppUtils.isAppInForeground());

        // A task list whose top activity belongs to another package makes isAppInForeground false.
        ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
        other.topActivity = new ComponentName("other.app", "other.app.Main");
        shadowOf((ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(other));
        assertFalse(AppUtils.isAppInForeground());
    }
}
