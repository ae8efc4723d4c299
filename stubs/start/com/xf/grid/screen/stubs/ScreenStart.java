/*
 * The start (not the app's code, not among the tests): runs the app in its host, Robolectric,
 * against the server stand-in, with the host's part done by Host, printing the app's log and
 * saving a screenshot of each screen it opens under target/screenshots. Run by
 * `mvn test -Pstart` (README).
 */
package com.xf.grid.screen.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.xf.grid.screen.ui.SplashActivity;
import com.xf.grid.screen.util.BitmapUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowViewSwitcher.class, ShadowDownloads.class})
public class ScreenStart {
    private int screens;

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Host host = new Host(new File(System.getProperty("data")));
        System.out.println("Server stand-in at " + host.server.url());
        host.onLeave = this::screenshot;
        host.open(SplashActivity.class);
        host.run(Integer.getInteger("seconds", 60) * 1000L);
        screenshot(host.current.get());
        host.close();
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
