/*
 * Drives the app's start paths through the host. Opening the splash screen must end on the
 * slideshow with bound sample data, and on the binding screen with the base class's unbound data,
 * each within 8000 ms of run time. A boot broadcast must start the splash screen.
 */
package com.xf.grid.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.xf.grid.screen.ui.ImageDisplayActivity;
import com.xf.grid.screen.ui.QRCodeActivity;
import com.xf.grid.screen.ui.SplashActivity;

import org.junit.Test;

/** The start from the launcher and on boot. */
public class LaunchTest extends ScreenTestBase {

    @Test
    public void boundScreenGoesToTheSlideshow() throws Exception {
        // sample(true) puts DEVICE in place of the sample's device, binding the screen before the
        // splash screen opens.
        writeData(sample(true));
        host.open(SplashActivity.class);
        assertTrue(host.runUntil(() -> host.current.get() instanceof ImageDisplayActivity, 8000));
    }

    @Test
    public void unboundScreenGoesToTheBindingScreen() {
        host.open(SplashActivity.class);
        assertTrue(host.runUntil(() -> host.current.get() instanceof QRCodeActivity, 8000));
    }

    @Test
    public void bootOpensTheSplashScreen() throws Exception {
        // The system hands BOOT_COMPLETED to the receivers that the manifest declares for it.
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // Each receiver found for the intent is created from its class name and called directly.
        // The test then takes the next activity start recorded by the application's shadow.
        for (ResolveInfo receiver : host.app.getPackageManager().queryBroadcastReceivers(boot, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(host.app, boot);
        }
        assertEquals(SplashActivity.class.getName(),
                shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
    }
}
