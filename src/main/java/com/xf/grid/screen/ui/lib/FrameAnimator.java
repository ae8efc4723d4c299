/*
 * Plays a sequence of drawable resource IDs on an ImageView by posting one Runnable per frame on
 * the view, instead of using AnimationDrawable. start shows frame 0 and posts frame 1. Each posted
 * run shows its frame and posts the next one; after the last frame it calls the listener and, when
 * repeat is set, starts again from frame 0. stop sets the shared stopped flag, removes the pending
 * post and leaves the last frame showing. The running, stopped and pending fields are shared
 * between these calls and the posted runnables.
 */
package com.xf.grid.screen.ui.lib;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * 帧动画控制器(不使用AnimationDrawable)
 * 
 */
public class FrameAnimator {

    public interface OnFinishListener {
        void onFinish();
    }

    // 帧动画ID集
    private int[] frames;

    private ImageView imageView;

    // 最后一帧的下标
    private int lastIndex;

    // true在ImageView的background上显示，false显示在ImageView的图像处
    private boolean useBackground;

    private OnFinishListener listener;

    /**
     * Volatile so a write is seen across threads. Once true, showFrame draws the last frame
     * whatever index it is given, and the schedule methods end the chain instead of posting.
     */
    private volatile boolean stopped;

    private boolean repeat;

    /**
     * Stops start from launching a second chain. It is cleared by stop, by a schedule call made
     * after stop, and at the end of a pass that does not repeat.
     */
    private boolean running;

    // 当前帧&下一帧切换的时间间隔
    private int frameDuration;

    // 末帧单独的停留时间
    private long lastFrameDuration;

    private int[] frameDurations;

    // 已排队、尚未执行的下一帧
    private Runnable pending;

    /**
     * lastIndex is frames.length - 1, so 12 frames give 11. A null frames array throws here.
     */
    public FrameAnimator(ImageView imageView, boolean useBackground, int[] frames, int frameDuration) {
        this.imageView = imageView;
        this.frames = frames;
        this.frameDuration = frameDuration;
        this.useBackground = useBackground;
        lastIndex = frames.length - 1;
    }

    /**
     * Does nothing while running. With frameDuration 50 and 12 frames, frame 0 appears at once and
     * frame 11 appears after 11 × 50 = 550 ms.
     */
    public void start(boolean repeat, OnFinishListener listener) {
        if (!isRunning()) {
            this.repeat = repeat;
            this.listener = listener;
            stopped = false;
            running = true;
            // stopped was just cleared, so this draws frame 0 itself and not the last frame.
            showFrame(0);
            // Per-frame delays apply only once frameDurations is set; otherwise every frame waits
            // frameDuration, which may be zero.
            if (frameDurations != null) {
                scheduleFrameDelay(1);
            } else {
                scheduleFrame(1);
            }
        }
    }

    /**
     * Repeats with no finish listener, so it runs until stop is called.
     */
    public void startLoop() {
        // 循环出现
        start(true, null);

    }

    /**
     * The pending frame post is removed, so a later start runs its own chain alone.
     */
    public void stop() {
        // Setting the flag also makes the next schedule call end the chain if a run has already
        // begun.
        stopped = true;
        running = false;
        if (pending != null) {
            imageView.removeCallbacks(pending);
        }
        // stopped is now true, so this draws the last frame as the resting image, not frame 0.
        showFrame(0);
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * With no view or no frames, it calls the listener and marks the animator stopped instead of
     * drawing.
     */
    private void showFrame(int i) {
        if (imageView != null && frames != null) {
            // 设置停止转动时，默认的帧
            if (stopped) {
                i = frames.length - 1;
            }

            if (!useBackground) {
                // The old drawable's callback is cleared before it is replaced, so it no longer
                // refers back to this view.
                Drawable drawable = imageView.getDrawable();
                if (drawable != null) {
                    drawable.setCallback(null);
                }
                imageView.setImageResource(frames[i]);

            } else {
                Drawable background = imageView.getBackground();
                if (background != null) {
                    background.setCallback(null);
                }
                imageView.setBackgroundResource(frames[i]);
            }
        } else {
            if (listener != null) {
                listener.onFinish();
            }
            stopped = true;
        }
    }

    /**
     * Same chain as scheduleFrame, except that each frame waits frameDurations[index] before it is
     * shown.
     */
    private void scheduleFrameDelay(final int index) {
        if (stopped) {
            running = false;
        } else {
            running = true;
            // pending holds the latest post so that stop can remove it.
            imageView.postDelayed(pending = new Runnable() {
                @Override
                public void run() {
                    showFrame(index);
                    if (index == lastIndex) {
                        // A single pass ends here, so start can run it again.
                        running = repeat;
                        if (listener != null) {
                            listener.onFinish();
                        }

                        if (repeat) {
                            scheduleFrameDelay(0);
                        }
                    } else {
                        scheduleFrameDelay(index + 1);
                    }
                }
            }, frameDurations[index]);
        }
    }

    /**
     * The delay is lastFrameDuration only when posting the last frame and that value is positive;
     * otherwise it is frameDuration. For example, index 11 of 12 with lastFrameDuration 300 waits
     * 300 ms.
     */
    private void scheduleFrame(final int index) {
        if (stopped) {
            running = false;
        } else {
            running = true;
            imageView.postDelayed(pending = new Runnable() {
                @Override
                public void run() {
                    showFrame(index);
                    if (index == lastIndex) {
                        // A single pass ends here, so start can run it again.
                        running = repeat;
                        if (listener != null) {
                            listener.onFinish();
                        }
                        if (repeat) {
                            // A repeat posts frame 0 next with the normal step, so the loop has no
                            // extra gap.
                            scheduleFrame(0);
                        }
                    } else {
                        scheduleFrame(index + 1);
                    }
                }
            }, index == lastIndex && lastFrameDuration > 0 ? lastFrameDuration : frameDuration);
        }
    }

}
