/*
 * Exercises UI pieces on their own: BaseActivity's static progress dialog, XfAlertDialog with its
 * input and two buttons, and VerticalTextView's measuring. It also covers FrameAnimator's timing
 * and QRView's logo. Native graphics mode makes text bounds and bitmap pixels come from real
 * drawing, which the measuring, logo-pixel and QR-decoding checks depend on. The animator test
 * advances the main looper in exact millisecond steps, so each frame change can be pinned to its
 * moment.
 */
package com.xf.grid.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.xf.grid.screen.ui.BaseActivity;
import com.xf.grid.screen.ui.QRCodeActivity;
import com.xf.grid.screen.ui.lib.FrameAnimator;
import com.xf.grid.screen.ui.lib.QRView;
import com.xf.grid.screen.ui.lib.VerticalTextView;
import com.xf.grid.screen.ui.lib.XfAlertDialog;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The progress dialog, the alert dialog and the controls. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControlsTest extends ScreenTestBase {

    /**
     * Dialog.findViewById is generic, so the return type alone selects TextView.
     */
    private static TextView text(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }

    @Test
    public void theProgressDialogShowsItsTitleAndProgressUntilHidden() {
        host.open(QRCodeActivity.class);
        // true gives the determinate form: the circular bar shows and the iv_loading image is
        // hidden.
        BaseActivity.showProgress(R.string.msg_downloading, true);
        // The dialog is inspected only after a host step has let the show take effect.
        host.step();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(host.app.getString(R.string.msg_downloading), text(dialog, R.id.tv_title).getText().toString());
        CircularProgressBar bar = dialog.findViewById(R.id.circle_progress);
        assertEquals(View.GONE, dialog.findViewById(R.id.iv_loading).getVisibility());

        // A progress of 40 must appear on the bar as exactly 40f.
        BaseActivity.updateProgress(40);
        host.step();
        assertEquals(40f, bar.getProgress(), 0f);
        // hideProgress returns true only when it closed a showing dialog; the second call finds
        // none and returns false.
        assertTrue(BaseActivity.hideProgress());
        assertFalse(dialog.isShowing());
        assertFalse(BaseActivity.hideProgress());

        // false gives the indeterminate form: the loading image in place of the bar.
        BaseActivity.showProgress(R.string.msg_downloading, false);
        host.step();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.iv_loading).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.circle_progress).getVisibility());
        BaseActivity.hideProgress();
    }

    @Test
    public void theAlertDialogKeepsConfirmOffWhileTheInputIsEmptyAndCallsEachButtonsListener() {
        Activity activity = host.open(QRCodeActivity.class);
        // clicks[0] counts confirm presses and clicks[1] cancel presses; an array, so the lambdas
        // can change it.
        int[] clicks = new int[2];
        XfAlertDialog dialog = new XfAlertDialog.Builder(activity).setTitle("绑定").setHint("绑定码")
                .setConfirmButton("确定", (d, which) -> clicks[0]++)
                .setCancelButton("取消", (d, which) -> clicks[1]++).create();
        dialog.show();
        assertEquals("绑定", text(dialog, R.id.tv_title).getText().toString());
        // With no message set, the message view is hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_message).getVisibility());
        EditText input = dialog.findViewById(R.id.et_input);
        assertEquals("绑定码", input.getHint().toString());
        View confirm = dialog.findViewById(R.id.btn_confirm);
        // Confirm stays disabled while the input is empty, and it follows each text change in both
        // directions.
        assertFalse(confirm.isEnabled());
        input.setText("1234");
        assertTrue(confirm.isEnabled());
        input.setText("");
        assertFalse(confirm.isEnabled());
        // Leaves one character, so confirm is enabled for the click below.
        input.setText("1");

        // Each button calls its own listener once and dismisses the dialog.
        confirm.performClick();
        assertEquals(1, clicks[0]);
        assertFalse(dialog.isShowing());
        // Shown again, so that cancel is tested on the same dialog.
        dialog.show();
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertEquals(1, clicks[1]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theVerticalTextViewMeasuresTurned() {
        VerticalTextView view = new VerticalTextView(host.app, null);
        String text = "竖排文字 vertical";
        view.setText(text);
        // Both specs are UNSPECIFIED, so the view is free to take the size its text needs.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        Rect bounds = new Rect();
        view.getPaint().getTextBounds(text, 0, text.length(), bounds);
        // Turned text: the text's width becomes the measured height, and the view ends up narrower
        // than it is tall.
        assertEquals(bounds.width(), view.getMeasuredHeight());
        assertTrue(view.getMeasuredWidth() < view.getMeasuredHeight());
    }

    /**
     * Compares constant states, because each call builds a new Drawable, but drawables from the
     * same resource share one state.
     */
    private static boolean shows(ImageView view, int frame) {
        Drawable expected = view.getContext().getDrawable(frame);
        return view.getDrawable().getConstantState() == expected.getConstantState();
    }

    @Test
    public void theFrameAnimatorStepsThroughItsFramesAndShowsTheLastWhenStopped() {
        // Posts of a view run once it is in a window.
        ImageView view = new ImageView(host.app);
        ((ViewGroup) host.open(QRCodeActivity.class).findViewById(R.id.content)).addView(view);
        int[] frames = {R.drawable.load_1, R.drawable.load_2, R.drawable.load_3};
        // Three frames of 50 ms each, played in a loop by startLoop.
        FrameAnimator animator = new FrameAnimator(view, false, frames, 50);
        animator.startLoop();
        // The first frame shows at once when the loop starts.
        assertTrue(shows(view, R.drawable.load_1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertTrue(shows(view, R.drawable.load_2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertTrue(shows(view, R.drawable.load_3));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // After the third frame, the loop wraps back to the first.
        assertTrue(shows(view, R.drawable.load_1));
        animator.stop();
        // stop shows the last frame, load_3, whatever frame was showing, and marks the animator
        // stopped.
        assertTrue(shows(view, R.drawable.load_3));
        assertFalse(animator.isRunning());

        // Started again before the stopped chain's next frame was due, it runs one chain alone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        // The stopped chain's next frame was due 50 ms after the last change; idling 25 ms before
        // and 25 ms after this start reaches that moment, and load_1 still showing proves that the
        // old chain no longer advances.
        animator.startLoop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        assertTrue(shows(view, R.drawable.load_1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        // The new chain changes frame 50 ms after its own start.
        assertTrue(shows(view, R.drawable.load_2));
        animator.stop();

        // With no frame duration the frames follow at once; a pass played to its end can start again.
        FrameAnimator once = new FrameAnimator(view, false, frames, 0);
        int[] finished = new int[1];
        for (int pass = 1; pass <= 2; pass++) {
            // The runnable counts the passes that have finished.
            once.start(false, () -> finished[0]++);
            shadowOf(Looper.getMainLooper()).idle();
            // Idling plays the whole zero-length pass, so each pass ends once and leaves the
            // animator stopped.
            assertEquals(pass, finished[0]);
            assertFalse(once.isRunning());
        }
    }

    @Test
    public void aQrCodeWithALogoHoldsTheLogoInItsCentreAndStillReads() throws Exception {
        QRView view = new QRView(host.app);
        // true asks for the logo in the middle of the code.
        view.generateQr("https://example.com/bind", true);
        // Read by reflection from the private qrBitmap field, which holds the drawn code.
        Bitmap code = ReflectionHelpers.getField(view, "qrBitmap");
        // The centre pixel has the exact colour asserted, so the logo covers the middle of the
        // code.
        assertEquals(0xff1976d2, code.getPixel(code.getWidth() / 2, code.getHeight() / 2));
        // The URL still decodes, as QR error correction makes up for the covered centre.
        assertEquals("https://example.com/bind", decodeQr(view));
    }
}
