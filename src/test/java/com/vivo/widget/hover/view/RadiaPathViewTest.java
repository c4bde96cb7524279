/*
 * Checks that RadiaPathView scales a path drawn in a 36x36 box to its laid-out size. It also
 * checks that the light's alpha falls from its centre value towards its edge value as the axis
 * moves away from the centre.
 */
package com.vivo.widget.hover.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Path;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "xhdpi")
public class RadiaPathViewTest {

    @Test
    public void pathInDpIsScaledToTheViewAndTheLightDimsOffCentre() {
        Path circle = new Path();
        circle.addCircle(18, 18, 18, Path.Direction.CW);
        RadiaPathView view = new RadiaPathView(RuntimeEnvironment.getApplication(), circle, 36, 36);
        view.layout(0, 0, 144, 72);
        RectF bounds = new RectF();
        view.getShape().computeBounds(bounds, true);
        assertEquals(new RectF(0, 0, 144, 72), bounds);

        view.setAlpha(1f, 0.5f, 0.9f, 0.6f);
        view.setAxis(72, 36);
        assertEquals(0.9f, view.lightAlpha(), 0.001f);
        view.setAxis(144, 72);
        assertEquals(0.6f, view.lightAlpha(), 0.001f);
        // The axis (108, 54) lies halfway between the centre (72, 36) and the corner (144, 72),
        // and the expected 0.75 lies halfway between the centre's 0.9 and the corner's 0.6.
        view.setAxis(72 + 36, 36 + 18);
        assertEquals(0.75f, view.lightAlpha(), 0.001f);
    }
}
