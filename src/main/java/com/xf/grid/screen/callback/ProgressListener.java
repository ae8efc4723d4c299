package com.xf.grid.screen.callback;

/**
 * Upload progress: onStart gets the total length, onProgress the running total written so far.
 */
public interface ProgressListener {
    void onStart(long total);

    /**
     * written is a running total, not the size of the last chunk.
     */
    void onProgress(long written);
}
