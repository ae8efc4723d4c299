package com.xf.grid.screen.callback;

/**
 * Upload progress: onStart gets the total length, onEnd the running total written so far.
 */
public interface ProgressListener {
    void onStart(long total);

    void onEnd(long written);
}
