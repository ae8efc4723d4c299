/*
 * The host's part (not the app's code), for the start and the tests: the server stand-in with the
 * server setting pointed at it, a location fix, the service that ScreenApp started, and each
 * activity the app starts opened in turn (the one it leaves is paused and stopped, and destroyed
 * when it finishes) and reported as the top task, while the main looper runs.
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

import com.xf.grid.screen.ScreenApp;
import com.xf.grid.screen.data.SettingsStore;
import com.xf.grid.screen.service.MiscService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

public final class Host {
    public static final double LONGITUDE = 116.3975;
    public static final double LATITUDE = 39.9087;

    public final Application app = RuntimeEnvironment.getApplication();
    public final ScreenServer server;
    public final ServiceController<MiscService> service;
    public ActivityController<? extends Activity> current;
    /** What the app started outside itself, such as the installer. */
    public final List<Intent> outside = new ArrayList<>();
    /** Called with each activity the app leaves, before it is paused. */
    public Consumer<Activity> onLeave = activity -> { };

    public Host(File data) throws IOException {
        server = new ScreenServer(data);
        SettingsStore.getInstance().setServerUrl(server.url());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(LONGITUDE);
        fix.setLatitude(LATITUDE);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        service = Robolectric.buildService(MiscService.class).create();
    }

    public <T extends Activity> T open(Class<T> type) {
        open(Robolectric.buildActivity(type));
        return type.cast(current.get());
    }

    private void open(ActivityController<? extends Activity> controller) {
        if (current != null) {
            onLeave.accept(current.get());
            current.pause().stop();
            if (current.get().isFinishing()) {
                current.destroy();
            }
        }
        current = controller.setup();
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = current.get().getComponentName();
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setTasks(Collections.singletonList(top));
        System.out.println("Opened " + top.topActivity.getShortClassName());
    }

    /** Runs the main looper for 100 ms of the app's time, then opens what the app started. */
    public void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        settle();
    }

    /**
     * Runs what is due on the main looper, without moving the app's clock, until done or the
     * real time is up: for the app's work on other threads.
     */
    public boolean await(BooleanSupplier done, long realMillis) {
        for (long end = System.currentTimeMillis() + realMillis;
                !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            settle();
        }
        return done.getAsBoolean();
    }

    private void settle() {
        try {
            // Real time for the app's sender thread and the server.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (next.getComponent() == null) {
                outside.add(next);
                System.out.println("Started outside the app: " + next);
                continue;
            }
            try {
                open(Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public void run(long millis) {
        for (long time = 0; time < millis; time += 100) {
            step();
        }
    }

    /** Steps until done, for at most the given time of the app's; tells whether it got done. */
    public boolean runUntil(BooleanSupplier done, long millis) {
        for (long time = 0; time < millis && !done.getAsBoolean(); time += 100) {
            step();
        }
        return done.getAsBoolean();
    }

    /** Leaves the current activity and ends the app as ScreenApp.exit does, and the server. */
    public void close() {
        if (current != null && !current.get().isDestroyed()) {
            current.pause().stop().destroy();
        }
        ScreenApp.exit();
        server.stop();
    }
}
