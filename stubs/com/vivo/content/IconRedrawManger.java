package com.vivo.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the phone maker's icon redraw manager that the app reaches by reflection: an app's
 * icon drawn at the launcher's icon size (ImageUtil); a clone app's icon gets a small badge in its
 * lower right corner. The mask argument is taken but not applied.
 */
public class IconRedrawManger {
    private static IconRedrawManger sInstance;
    private final Context mContext;

    private IconRedrawManger(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized IconRedrawManger getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new IconRedrawManger(context);
        }
        return sInstance;
    }

    public Bitmap createIconBitmap(Context context, Drawable icon, String packageName, String className,
            boolean encrypted, int mask) {
        return icon == null ? null : ImageUtil.getInstance(mContext).createRedrawIconBitmap(icon);
    }

    public Bitmap createDoubleAppBitmap(Context context, Drawable icon, String packageName, String className,
            boolean encrypted, int mask) {
        Bitmap bitmap = createIconBitmap(context, icon, packageName, className, encrypted, mask);
        if (bitmap != null) {
            float r = bitmap.getWidth() / 6f;
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.rgb(0x41, 0x6F, 0xF0));
            new Canvas(bitmap).drawCircle(bitmap.getWidth() - r, bitmap.getHeight() - r, r, paint);
        }
        return bitmap;
    }
}
