package com.vivo.content;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the phone maker's icon redraw utility: draws an icon, centred and scaled to fit,
 * into a square bitmap of the launcher's icon size.
 */
public class ImageUtil {
    private static ImageUtil sInstance;
    private final int mIconSize;

    private ImageUtil(Context context) {
        mIconSize = context.getSystemService(ActivityManager.class).getLauncherLargeIconSize();
    }

    public static synchronized ImageUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ImageUtil(context);
        }
        return sInstance;
    }

    public Bitmap createRedrawIconBitmap(Drawable icon) {
        Bitmap bitmap = Bitmap.createBitmap(mIconSize, mIconSize, Bitmap.Config.ARGB_8888);
        int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : mIconSize;
        int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : mIconSize;
        float scale = (float) mIconSize / Math.max(w, h);
        int dw = Math.round(w * scale);
        int dh = Math.round(h * scale);
        Rect old = new Rect(icon.getBounds());
        icon.setBounds((mIconSize - dw) / 2, (mIconSize - dh) / 2, (mIconSize + dw) / 2, (mIconSize + dh) / 2);
        icon.draw(new Canvas(bitmap));
        icon.setBounds(old);
        return bitmap;
    }
}
