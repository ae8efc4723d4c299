package com.xf.grid.screen.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

import com.xf.grid.screen.data.AppState;
import com.xf.grid.screen.log.Logger;

import java.io.FileOutputStream;

public class BitmapUtils {

    /**
     * Returns a new bitmap and leaves the input as is; at 90 degrees a 400x300 bitmap comes back
     * 300x400.
     */
    public static Bitmap rotate(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Writes the bitmap as PNG; a failure is only logged.
     */
    public static void save(Bitmap bitmap, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Lays the view out at the screen's size, so that content changed just before is drawn, and
     * draws it into a new bitmap.
     */
    public static Bitmap capture(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(AppState.displayMetrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(AppState.displayMetrics.heightPixels, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // ARGB_8888 takes 4 bytes a pixel: a 1920x1080 screen needs about 8.3 MB.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * A square copy of 2 * half pixels on a side.
     */
    public static Bitmap scale(Bitmap bitmap, int half) {
        // Example: half 150 gives 300x300; the aspect ratio is not kept.
        return Bitmap.createScaledBitmap(bitmap, 2 * half, 2 * half, true);
    }
}
