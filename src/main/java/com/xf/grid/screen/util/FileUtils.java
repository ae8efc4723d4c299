/*
 * Path helpers: a fixed image directory under /sdcard, and a joiner for path segments.
 */
package com.xf.grid.screen.util;

import java.io.File;

public class FileUtils {

    /**
     * 获取图片目录
     * @return 图片目录路径，路径不存在则自动创建
     */
    public static String getImageDirectory() {
        String path = "/sdcard/wuxianchuang" + File.separator + "image";
        File file = new File(path);
        if (!file.exists()) {
            // The path is returned whether or not mkdirs succeeds.
            file.mkdirs();
        }
        return path;
    }

    public static String joinPath(String... name) {
        // Needs at least one segment; joinPath("a", "b", "c") gives "a/b/c".
        File file = new File(name[0]);
        for (int i = 1; i < name.length; i++) {
            file = new File(file, name[i]);
        }
        return file.getPath();
    }
}
