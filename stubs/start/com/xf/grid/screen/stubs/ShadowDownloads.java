/*
 * The host's part (not the app's code): Robolectric's DownloadManager cursor answers the sizes of
 * a download only through getLong, and getInt gives 0 for them, and it has no local file name; as
 * on a device, getInt gives the sizes too, so that a download whose sizes are set is seen to
 * progress, and the local file name is the path of the request's destination.
 */
package com.xf.grid.screen.stubs;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

@Implements(DownloadManager.class)
public class ShadowDownloads extends ShadowDownloadManager {

    @Implementation
    @Override
    protected Cursor query(DownloadManager.Query query) {
        return new CursorWrapper(super.query(query)) {
            @Override
            public int getInt(int columnIndex) {
                int value = super.getInt(columnIndex);
                return value != 0 ? value : (int) getLong(columnIndex);
            }

            @Override
            public String getString(int columnIndex) {
                return columnIndex == getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME)
                        ? Uri.parse(super.getString(getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath()
                        : super.getString(columnIndex);
            }
        };
    }
}
