package com.xf.grid.screen.ui.lib;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.xf.grid.screen.R;

/**
 * 普通动画和进度条动画
 */
public class XfProgressDialog extends Dialog {

    private TextView titleView;

    private ImageView loadingView;

    private FrameAnimator frameAnimator;

    private boolean showBar;

    private CircularProgressBar progressBar;

    private Handler handler = new Handler();

    private int progress;

    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            progressBar.setProgress(progress);
        }
    };

    public XfProgressDialog(Context context) {
        super(context, R.style.dialog_xf_progress);

        setContentView(R.layout.dialog_xf_progress);

        titleView = (TextView) findViewById(R.id.tv_title);
        loadingView = (ImageView) findViewById(R.id.iv_loading);
        progressBar = (CircularProgressBar) findViewById(R.id.circle_progress);

        // Frames advance every 50 ms and run from the drawable, not the background.
        frameAnimator = new FrameAnimator(loadingView, false, LoadingFrameIds.frameIds, 50);

        setShowBar(false);
    }

    /**
     * True shows the circular bar and false the frame animation; progress is reset to 0.
     */
    public void setShowBar(boolean showBar) {
        this.showBar = showBar;
        loadingView.setVisibility(showBar ? View.GONE : View.VISIBLE);
        progressBar.setVisibility(showBar ? View.VISIBLE : View.GONE);
        setProgress(0);
    }

    /**
     * Ignored unless the bar is shown; repeated calls replace the pending post, so only the newest
     * value is applied on the handler thread.
     */
    public void setProgress(int progress) {
        if (showBar) {
            this.progress = progress;
            handler.removeCallbacks(progressRunnable);
            handler.post(progressRunnable);
        }
    }

    @Override
    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    @Override
    public void show() {
        super.show();
        if (!showBar) {
            startFrames();
        }
    }

    /**
     * Exceptions from the base dismiss are swallowed so the frame animation is still stopped,
     * whichever mode the dialog is in by then.
     */
    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (frameAnimator.isRunning()) {
            stopFrames();
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        if (frameAnimator.isRunning()) {
            stopFrames();
        }
    }

    private void stopFrames() {
        frameAnimator.stop();
    }

    private void startFrames() {
        loadingView.setVisibility(View.VISIBLE);
        // Started in a post so the first frame is set after the view has been shown, unless the
        // dialog was dismissed before then.
        loadingView.post(new Runnable() {
            @Override
            public void run() {
                if (isShowing()) {
                    frameAnimator.startLoop();
                }
            }
        });
    }
}
