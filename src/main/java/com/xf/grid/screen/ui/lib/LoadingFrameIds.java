/*
 * Holds the twelve drawable IDs of the loading animation in play order. The array is public,
 * static and writable, so any change to it affects every later animation that uses it.
 */
package com.xf.grid.screen.ui.lib;

import com.xf.grid.screen.R;

/**
 * 加载效果的帧ID
 */
public final class LoadingFrameIds {
    
    public static final int[] frameIds = new int[] { R.drawable.load_1, R.drawable.load_2, R.drawable.load_3,
            R.drawable.load_4, R.drawable.load_5, R.drawable.load_6, R.drawable.load_7, R.drawable.load_8,
            R.drawable.load_9, R.drawable.load_10, R.drawable.load_11, R.drawable.load_12};
}
