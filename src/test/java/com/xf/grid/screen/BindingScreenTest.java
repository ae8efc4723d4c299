/*
 * Checks the QR binding screen. It covers the QR payload in plain and online modes, the switch to
 * the slideshow once the device is bound, the no-network view, and a status message that the
 * splash screen sends to the server. decodeQr reads back the text drawn in the code view, and the
 * waits are set against TimerTable's intervals.
 */
package com.xf.grid.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.xf.grid.screen.data.AppState;
import com.xf.grid.screen.net.proto.ScreenInfoProtos.ScreenInfo;
import com.xf.grid.screen.stubs.Host;
import com.xf.grid.screen.ui.ImageDisplayActivity;
import com.xf.grid.screen.ui.QRCodeActivity;
import com.xf.grid.screen.ui.SplashActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The binding screen and its status messages reported to the server. */
public class BindingScreenTest extends ScreenTestBase {

    @Test
    public void unboundScreenShowsItsInfoAndOpensTheSlideshowOnceBound() throws Exception {
        View code = host.open(QRCodeActivity.class).findViewById(R.id.v_qr_code);
        // The code stays hidden at first; 15000 ms leaves room for one 10000 ms poll.
        assertEquals(View.GONE, code.getVisibility());
        assertTrue(host.runUntil(() -> code.getVisibility() == View.VISIBLE, 15000));

        // Offline, the payload is plain JSON holding the device id and its position.
        JSONObject info = new JSONObject(decodeQr(code));
        assertEquals(DEVICE, info.getString("deviceId"));
        assertEquals(Host.LONGITUDE, info.getDouble("longitude"), 1e-9);
        assertEquals(Host.LATITUDE, info.getDouble("latitude"), 1e-9);

        // Serving the bound sample must move the app on to ImageDisplayActivity within 15000 ms.
        writeData(sample(true));
        assertTrue(host.runUntil(() -> host.current.get() instanceof ImageDisplayActivity, 15000));
    }

    @Test
    public void onlineScreenShowsItsInfoAsProtobufAndItsVersionAndTestMode() throws Exception {
        // Online mode turns the payload into a Base64-encoded ScreenInfo protobuf; debug mode
        // shows the test-mode label.
        AppState.online = true;
        AppState.debug = true;
        QRCodeActivity qr = host.open(QRCodeActivity.class);
        View code = qr.findViewById(R.id.v_qr_code);
        assertTrue(host.runUntil(() -> code.getVisibility() == View.VISIBLE, 15000));

        // Decoded in two steps: Base64 first, then protobuf parsing of the bytes.
        ScreenInfo info = ScreenInfo.parseFrom(Base64.decode(decodeQr(code), Base64.DEFAULT));
        assertEquals(DEVICE, info.getDeviceId());
        assertEquals(Host.LONGITUDE, info.getLongitude(), 1e-9);
        assertEquals("Version: 1.0", ((TextView) qr.findViewById(R.id.tv_version)).getText().toString());
        assertEquals(View.VISIBLE, qr.findViewById(R.id.tv_test_mode).getVisibility());
    }

    @Test
    public void withoutNetworkTheNoNetworkViewIsShownTurnedOnALandscapeScreen() {
        // Landscape comes first, so the no-network view appears turned, with iv_rotate visible.
        RuntimeEnvironment.setQualifiers("+land");
        host.step();
        // With no active network, the screen shows the error image and text in place of its
        // content.
        shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        QRCodeActivity qr = host.open(QRCodeActivity.class);
        host.step();

        assertEquals(View.VISIBLE, qr.findViewById(R.id.iv_error).getVisibility());
        assertEquals(qr.getString(R.string.txt_no_network),
                ((TextView) qr.findViewById(R.id.tv_info)).getText().toString());
        assertEquals(View.GONE, qr.findViewById(R.id.content).getVisibility());
        assertEquals(View.VISIBLE, qr.findViewById(R.id.iv_rotate).getVisibility());
    }

    @Test
    public void statusMessagesReachTheServer() {
        host.open(SplashActivity.class);
        // The status text that the splash screen shows is reported, and it must reach the server
        // within 8000 ms.
        assertTrue(host.runUntil(() -> host.server.messages(DEVICE).contains("网络可用, 正在获取当前位置, 请稍候..."), 8000));
    }
}
