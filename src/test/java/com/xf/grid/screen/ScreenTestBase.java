package com.xf.grid.screen;

import android.graphics.Bitmap;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.xf.grid.screen.api.ScreenListApi;
import com.xf.grid.screen.data.AppState;
import com.xf.grid.screen.net.NetManager;
import com.xf.grid.screen.net.model.response.ListResponse;
import com.xf.grid.screen.stubs.Host;
import com.xf.grid.screen.stubs.ShadowDownloads;
import com.xf.grid.screen.stubs.ShadowViewSwitcher;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Queue;

/**
 * The app started by its host against the server stand-in, with the sample data in a folder of
 * the test's own; the screen is unbound until a test binds it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowViewSwitcher.class, ShadowDownloads.class})
public abstract class ScreenTestBase {
    // Put in place of "example-device" in the sample to bind the screen.
    protected static final String DEVICE = "02:00:00:00:00:01";
    // A relative path, so the tests must run from the folder that holds stubs.
    private static final Path SAMPLE = Paths.get("stubs/server");

    protected Host host;
    private File data;

    @Before
    public void startHost() throws Exception {
        // A new process starts with none of the last test's state.
        AppState.deviceId = null;
        AppState.galleryCode = 0;
        AppState.galleryMessage = null;
        AppState.online = false;
        AppState.debug = false;
        // An empty list drops the pictures that the last test left with the list API.
        ScreenListApi.getInstance().onResponse(new ListResponse());

        // A folder per test, with the pictures beside data.json so the data can name them.
        Path dir = Files.createTempDirectory("screen");
        for (String picture : new String[] {"yellow.png", "green.png", "blue.png"}) {
            Files.copy(SAMPLE.resolve(picture), dir.resolve(picture));
        }
        data = dir.resolve("data.json").toFile();
        writeData(sample(false));
        // The host is made only once the data file is there.
        host = new Host(data);
    }

    @After
    public void closeHost() throws Exception {
        host.close();
        // The sender's queue outlives the app here, unlike in a process of its own: drop what is
        // left and let a request under way end, so that no reply reaches the next test.
        Object sender = ReflectionHelpers.getField(NetManager.getInstance(), "sender");
        ((Queue<?>) ReflectionHelpers.getField(sender, "sendQueue")).clear();
        // Allows 200 ms for a request under way to end before the next test.
        Thread.sleep(200);
    }

    /** The sample data file, with the screen bound to the sample's pictures or not. */
    protected static String sample(boolean bound) throws Exception {
        String sample = Files.readString(SAMPLE.resolve("sample.json"));
        // Every occurrence is replaced.
        return bound ? sample.replace("example-device", DEVICE) : sample;
    }

    /** The text of the code that a QRView shows, read by zxing. */
    protected static String decodeQr(View qrView) throws Exception {
        // Read by reflection, so the field must keep the name qrBitmap.
        Bitmap bitmap = ReflectionHelpers.getField(qrView, "qrBitmap");
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    protected void writeData(String json) throws Exception {
        Files.writeString(data.toPath(), json);
    }
}
