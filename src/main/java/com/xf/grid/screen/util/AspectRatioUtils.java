/*
 * Maps a width and height to a short "w:h" label. It first tries a fixed list of common portrait
 * and landscape ratios, then falls back to a decimal ratio over 16.
 */
package com.xf.grid.screen.util;

import java.util.ArrayList;
import java.util.List;

public class AspectRatioUtils {

    private static final List<AspectRatio> RATIOS = new ArrayList<AspectRatio>() {
        {
            add(new AspectRatio(3, 4));
            add(new AspectRatio(3, 5));
            add(new AspectRatio(4, 5));
            add(new AspectRatio(5, 8));
            add(new AspectRatio(9, 16));
            add(new AspectRatio(4, 3));
            add(new AspectRatio(5, 3));
            add(new AspectRatio(5, 4));
            add(new AspectRatio(8, 5));
            add(new AspectRatio(16, 9));
        }
    };

    public static String getAspectRatio(int width, int height) {
        if (width > 0 && height > 0) {
            for (AspectRatio ratio : RATIOS) {
                // Integer division, so near matches count and list order decides. With 1920x1080,
                // 1920/16 = 1080/9 = 120 gives "16:9".
                if ((width / ratio.width) == (height / ratio.height)) {
                    return ratio.toString();
                }
            }
            // Scales height to 16 and rounds width to one decimal: 1000x700 gives 1000/43.75 =
            // 22.857, which prints as "22.9:16".
            return (Math.round((double) width / (height / 16.0) * 10) / 10.0) + ":16";
        } else {
            // Any zero or negative side gives "0:0".
            return "0:0";
        }
    }

    private static final class AspectRatio {

        int width;
        int height;

        public AspectRatio(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public String toString() {
            return width + ":" + height;
        }
    }
}
