/*
 * Checks a rounded-rectangle drawable in two ways. The fill alpha is read back from its fill
 * paint. The corner rounding is checked by drawing into a real bitmap and sampling single pixels
 * at three corners and the centre.
 */
package com.torviria.core.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes draw really rasterise into the bitmap, so getPixel reflects the drawn
 * shape rather than an empty buffer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoundRectBorderDrawableTest {

    @Test
    public void fillAlphaScalesTheAlphaOfTheFillColour() {
        RoundRectBorderDrawable drawable = new RoundRectBorderDrawable(10, 0xFF112233);
        drawable.setFillAlpha(0.5f);
        // Scaling alpha 0xFF by 0.5 gives 127.5, and the expected 0x80 (128) shows it is rounded
        // up, while the RGB bytes 112233 are left as they were.
        assertEquals(0x80112233, drawable.mFillPaint.getColor());
    }

    @Test
    public void onlyTheRoundedCornersAreCutOut() {
        RoundRectBorderDrawable drawable = new RoundRectBorderDrawable(20, Color.RED);
        // The pixel checks below show which flag is which: with the second flag false, only the
        // top-right corner stays square.
        drawable.setRoundCorners(true, false, true, true);
        drawable.setBounds(0, 0, 100, 60);
        Bitmap bitmap = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(bitmap));
        // Pixel (1,1) falls inside the 20-pixel corner cut at top-left and stays transparent,
        // while (98,1) in the square corner is fully red.
        assertEquals(0, Color.alpha(bitmap.getPixel(1, 1)));
        assertEquals(0, Color.alpha(bitmap.getPixel(98, 58)));
        assertEquals(Color.RED, bitmap.getPixel(98, 1));
        assertEquals(Color.RED, bitmap.getPixel(50, 30));
    }
}
