/*
 * A BitmapDrawable that can draw its bitmap at the bitmap's own density, and can make a new
 * drawable around the same bitmap.
 */
package com.vivo.recents.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class AdaptionBitmapDrawable extends BitmapDrawable{
    public AdaptionBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);

        if(bitmap != null){
            // With the target density equal to the bitmap's, the intrinsic size equals the
            // bitmap's pixel size, so drawing applies no density scaling.
            setTargetDensity(bitmap.getDensity());
        }
    }

    public AdaptionBitmapDrawable(Bitmap bitmap){
        super(bitmap);
    }

    public Drawable getCopyDrawable(Context context) {
        return new AdaptionBitmapDrawable(context.getResources(), getBitmap());
    }
}
