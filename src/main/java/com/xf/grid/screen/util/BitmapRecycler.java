package com.xf.grid.screen.util;

import android.net.Uri;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;

public class BitmapRecycler {

    /**
     * Releases a rotated copy: drops it from the image loader's memory cache and deletes the file
     * that its file:// URI names.
     */
    public static void recycle(String uri) {
        MemoryCacheUtils.removeFromCache(uri, ImageLoader.getInstance().getMemoryCache());
        new File(Uri.parse(uri).getPath()).delete();
    }
}
