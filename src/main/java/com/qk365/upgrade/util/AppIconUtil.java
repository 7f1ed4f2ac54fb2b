/*
 * Gets the app's icon as a Bitmap, drawing non-bitmap drawables into a new ARGB bitmap at their
 * intrinsic size.
 */
package com.qk365.upgrade.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 应用图标
 */
public class AppIconUtil {

    /**
     * @return 应用的图标, 取不到时为 null
     */
    public static Bitmap getAppIcon(Context context) {
        try {
            Drawable icon = context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
            // The drawable's own bitmap is returned as it is, without a new one being drawn.
            if (icon instanceof BitmapDrawable) {
                return ((BitmapDrawable) icon).getBitmap();
            }
            int width = icon.getIntrinsicWidth();
            int height = icon.getIntrinsicHeight();
            // Drawables with no intrinsic size, such as a plain colour, report -1 and cannot size
            // a bitmap, so the method gives null.
            if (width <= 0 || height <= 0) {
                return null;
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            icon.setBounds(0, 0, width, height);
            icon.draw(canvas);
            return bitmap;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
