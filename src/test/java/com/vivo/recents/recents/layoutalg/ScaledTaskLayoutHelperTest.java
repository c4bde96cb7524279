/*
 * Checks that the helper sizes the stack view larger than the window by dividing each side by 0.9
 * and rounding to even sizes. It then centres the view over the window, records the window size,
 * and shifts points by the resulting margin.
 */
package com.vivo.recents.recents.layoutalg;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Rect;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScaledTaskLayoutHelperTest {

    @Test
    public void stackViewIsEnlargedToEvenSizesAndCentered() {
        View stack = new View(RuntimeEnvironment.getApplication());
        ScaledTaskLayoutHelper helper = new ScaledTaskLayoutHelper();
        helper.measureTaskStackView(stack, 1000, 2000);
        helper.layoutTaskStackView(stack, true, 0, 0, 1000, 2000);

        // 1000 / 0.9 = 1111.1 -> 1112; 2000 / 0.9 = 2222.2 -> 2223 -> even 2224
        assertEquals(new Rect(-56, -112, 1056, 2112),
                new Rect(stack.getLeft(), stack.getTop(), stack.getRight(), stack.getBottom()));

        Rect window = new Rect();
        helper.setWindowSize(window);
        assertEquals(new Rect(0, 0, 1000, 2000), window);

        int[] point = {10, 20};
        // The offset adds the margins: 10 + 56 = 66 and 20 + 112 = 132.
        helper.offset(point);
        assertEquals(66, point[0]);
        assertEquals(132, point[1]);
    }
}
