/*
 * The start (not the app's code, not among the tests): runs the app in its host, Robolectric,
 * against the server stand-in, and does the host's part: the location fix, the started service,
 * opening each activity the app starts (the one it leaves is paused and stopped, and destroyed
 * when it finishes), reporting it as the top task, printing the log and saving a screenshot of
 * each screen under target/screenshots. Run by `mvn test -Pstart` (README).
 */
package com.xf.grid.screen.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.xf.grid.screen.data.SettingsStore;
import com.xf.grid.screen.service.MiscService;
import com.xf.grid.screen.ui.SplashActivity;
import com.xf.grid.screen.util.BitmapUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowViewSwitcher.class)
public class ScreenStart {
    private final Application app = RuntimeEnvironment.getApplication();
    private int screens;

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        ScreenServer server = new ScreenServer(new File(System.getProperty("data")));
        SettingsStore.getInstance().setServerUrl(server.url());
        System.out.println("Server stand-in at " + server.url());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(116.3975);
        fix.setLatitude(39.9087);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        Robolectric.buildService(MiscService.class).create();
        ActivityController<? extends Activity> current = open(Robolectric.buildActivity(SplashActivity.class));

        int steps = Integer.getInteger("seconds", 60) * 10;
        for (int step = 0; step < steps; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (next.getComponent() == null) {
                    System.out.println("Started outside the app: " + next);
                    continue;
                }
                screenshot(current.get());
                current.pause().stop();
                if (current.get().isFinishing()) {
                    current.destroy();
                }
                Class<? extends Activity> type =
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                current = open(Robolectric.buildActivity(type, next));
            }
        }
        screenshot(current.get());
        server.stop();
    }

    private ActivityController<? extends Activity> open(ActivityController<? extends Activity> controller) {
        controller.setup();
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = controller.get().getComponentName();
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setTasks(Collections.singletonList(top));
        System.out.println("Opened " + top.topActivity.getShortClassName());
        return controller;
    }

    private void screenshot(Activity activity) {
        File dir = new File(System.getProperty("screenshots"));
        dir.mkdirs();
        File file = new File(dir, (++screens) + "-" + activity.getClass().getSimpleName() + ".png");
        // The first draw starts the views' entry animations; the second shows them ended.
        BitmapUtils.capture(activity.getWindow().getDecorView());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        BitmapUtils.save(BitmapUtils.capture(activity.getWindow().getDecorView()), file.getPath());
        System.out.println("Screenshot " + file);
    }
}
