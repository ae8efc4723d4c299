/*
 * Builds a log tag from the tag string resource, an underscore and the class's simple name.
 */
package com.xf.grid.screen.util;

import com.xf.grid.screen.R;
import com.xf.grid.screen.data.AppState;

public class LogTagUtils {

    public static String getLogTag(Class<?> clazz) {
        return AppState.appContext.getResources().getString(R.string.tag) + "_" + clazz.getSimpleName();
    }
}
