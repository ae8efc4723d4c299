/*
 * Drives the slideshow through the host with sample pictures whose centre pixels have known
 * colours. Each test steps 10 s of run time per picture and reads the shown bitmap to see which
 * picture is up. The tests cover the order of pictures and the back key, the big picture on a
 * phone, the saved rotated copy and its removal, an empty picture list, losing the binding, the
 * red packet with its QR code, the location report and losing the network. Data changes are made
 * by rewriting the data file mid-run, with waits of up to 65 s after each rewrite.
 */
package com.xf.grid.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xf.grid.screen.ui.ImageDisplayActivity;
import com.xf.grid.screen.ui.QRCodeActivity;
import com.xf.grid.screen.ui.SplashActivity;
import com.xf.grid.screen.util.FileUtils;
import com.xf.grid.screen.util.Md5Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Map;

/** The slideshow, its red packet, its location report and network changes. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlideshowTest extends ScreenTestBase {
    /**
     * The centre colours of yellow.png, green.png and blue.png that shows() compares against, as
     * ARGB.
     */
    private static final int YELLOW = 0xfffdd835;
    private static final int GREEN = 0xff43a047;
    private static final int BLUE = 0xff1e88e5;

    /**
     * Writes bound or unbound data, opens the splash screen and waits up to 8000 ms for the
     * slideshow. The activity returned is the one current after the extra 500 ms, so a second
     * opening has already replaced the first.
     */
    private Activity slideshow(boolean bound) throws Exception {
        writeData(sample(bound));
        host.open(SplashActivity.class);
        assertTrue(host.runUntil(() -> host.current.get() instanceof ImageDisplayActivity, 8000));
        // The splash screen fetches twice, so the slideshow may be opened twice.
        host.run(500);
        return host.current.get();
    }

    /** Whether the picture of that colour comes to be shown, once it has loaded. */
    private boolean shows(int colour) {
        ImageSwitcher switcher = host.current.get().findViewById(R.id.imageSwitcher);
        // Polls for up to 4000 ms, since loading a picture takes run time. Each poll reads the
        // bitmap of the switcher's current view and needs the switcher visible and the centre
        // pixel equal to the colour.
        return host.await(() -> {
            Bitmap bitmap = ((BitmapDrawable) ((ImageView) switcher.getCurrentView()).getDrawable()).getBitmap();
            return switcher.getVisibility() == View.VISIBLE
                    && bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) == colour;
        }, 4000);
    }

    /**
     * Ten seconds of run time, which these tests treat as one picture step.
     */
    private void nextPicture() {
        host.run(10000);
    }

    @Test
    public void picturesAreShownInTurnAndTheBackKeyIsIgnoredOnAnAdvertisement() throws Exception {
        // From the opened slideshow, one step shows blue, then yellow, then green, then blue
        // again, a cycle of three.
        Activity activity = slideshow(true);
        nextPicture();
        assertTrue(shows(BLUE));
        nextPicture();
        assertTrue(shows(YELLOW));
        nextPicture();
        assertTrue(shows(GREEN));
        // The green picture is an advertisement in the sample, so back is ignored while it is
        // shown.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        nextPicture();
        assertTrue(shows(BLUE));
        // Back on the last open screen ends the process, so another screen is open here.
        Robolectric.buildActivity(ImageDisplayActivity.class).create();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void largePicturesOnPhonesShowTheirBigPicture() throws Exception {
        // An activity that resolves ACTION_DIAL gives the device a dialer, which is what the test
        // treats as a phone.
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "dialer";
        dialer.activityInfo.name = "Dialer";
        shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL), dialer);
        // Puts a 2500 by 2000 entry at the front of the list, with blue.png as its picture and
        // yellow.png as its big picture. After three steps the screen shows yellow, the big
        // picture, not blue.
        writeData(sample(true).replace("\"pictures\": [", "\"pictures\": [{\"picture\": \"blue.png\", "
                + "\"bigPicture\": \"yellow.png\", \"width\": 2500, \"height\": 2000}, "));
        host.open(SplashActivity.class);
        assertTrue(host.runUntil(() -> host.current.get() instanceof ImageDisplayActivity, 8000));
        nextPicture();
        nextPicture();
        nextPicture();
        assertTrue(shows(YELLOW));
    }

    @Test
    public void rotatedCopiesAreSavedAndReleasedWhenTheirPictureLeaves() throws Exception {
        // In landscape, a copy named by the MD5 of the server URL plus files/green.png must appear
        // in the image directory.
        RuntimeEnvironment.setQualifiers("+land");
        slideshow(true);
        File copy = new File(FileUtils.getImageDirectory(), Md5Utils.toMd5Hex(host.server.url() + "files/green.png"));
        assertTrue(host.await(copy::exists, 4000));

        // Removing the green entry from the data must lead to that copy being deleted within 65 s.
        writeData(sample(true).replace("{\"picture\": \"green.png\", \"width\": 90, \"height\": 160, \"advertise\": true},", ""));
        assertTrue(host.runUntil(() -> !copy.exists(), 65000));
    }

    @Test
    public void aScreenWithoutPicturesShowsTheServersMessage() throws Exception {
        // Bound data whose pictures list is emptied by the regex. The QR screen, opened directly,
        // must pass to the slideshow, which after one step shows the expected message in tv_info.
        writeData(sample(false).replace("example-device", DEVICE).replaceAll("\"pictures\": \\[[^]]*]", "\"pictures\": []"));
        host.open(QRCodeActivity.class);
        assertTrue(host.runUntil(() -> host.current.get() instanceof ImageDisplayActivity, 15000));
        host.step();
        assertEquals("暂无图片", ((TextView) host.current.get().findViewById(R.id.tv_info)).getText().toString());
    }

    @Test
    public void anUnboundScreenGoesBackToTheBindingScreen() throws Exception {
        slideshow(true);
        // Rewriting the data unbound while the slideshow runs must bring back the QR screen within
        // 65 s.
        writeData(sample(false));
        assertTrue(host.runUntil(() -> host.current.get() instanceof QRCodeActivity, 65000));
    }

    @Test
    public void aPromotionShowsTheRedPacketWithItsCodeWhichMovesUntilAPictureWithoutOne() throws Exception {
        Activity activity = slideshow(true);
        View packet = activity.findViewById(R.id.v_red_packet);
        // The red packet starts hidden and becomes visible only on yellow, the second step, whose
        // code encodes the promotion URL read back with zxing.
        assertEquals(View.GONE, packet.getVisibility());
        nextPicture();
        nextPicture();
        assertTrue(shows(YELLOW));
        assertEquals(View.VISIBLE, packet.getVisibility());
        assertEquals("https://example.com/promotion", decodeQr(activity.findViewById(R.id.qr_red_packet)));

        RelativeLayout.LayoutParams place = (RelativeLayout.LayoutParams) packet.getLayoutParams();
        // Its margins are compared as one string before and after 3 s, to show that the packet has
        // moved.
        String before = place.leftMargin + "," + place.topMargin;
        host.run(3000);
        assertNotEquals(before, place.leftMargin + "," + place.topMargin);

        // The next picture, green, has no promotion, so the packet is hidden again.
        nextPicture();
        assertEquals(View.GONE, packet.getVisibility());
    }

    @Test
    public void theLocationIsReportedToTheServer() throws Exception {
        slideshow(true);
        // Waits up to 65 s for a report for DEVICE, then compares its longitude and latitude with
        // the host's values to within 1e-9.
        assertTrue(host.runUntil(() -> host.server.location(DEVICE) != null, 65000));
        Map<String, String> report = host.server.location(DEVICE);
        assertEquals(com.xf.grid.screen.stubs.Host.LONGITUDE, Double.parseDouble(report.get("longitude")), 1e-9);
        assertEquals(com.xf.grid.screen.stubs.Host.LATITUDE, Double.parseDouble(report.get("latitude")), 1e-9);
    }

    @Test
    public void losingTheNetworkShowsTheErrorAndThenTheBindingScreen() throws Exception {
        Activity activity = slideshow(true);
        // Marks the default network inactive and sends CONNECTIVITY_ACTION with the
        // no-connectivity extra. After one step tv_info shows err_no_network, and within 31 s the
        // QR screen opens.
        shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        host.step();
        assertEquals(activity.getString(R.string.err_no_network),
                ((TextView) activity.findViewById(R.id.tv_info)).getText().toString());
        assertTrue(host.runUntil(() -> host.current.get() instanceof QRCodeActivity, 31000));
    }
}
