/*
 * Drives a RecentsHoverFrameLayout with synthetic mouse hover events and checks three things: the
 * hover helper moves and enlarges the child under the pointer, moves the light view onto it, and
 * restores the child the pointer has left. Two side-by-side 200x100 children split a 400x100
 * layout, and a 36x36 circular RadiaPathView serves as the light.
 */
package com.vivo.recents.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Path;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.vivo.widget.hover.view.RadiaPathView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecentsHoverFrameLayoutTest {

    /**
     * Marks the event as coming from a mouse, dispatches it, then advances the main looper clock
     * by 300 ms so work the event scheduled has run before the caller asserts.
     */
    private static void hover(RecentsHoverFrameLayout layout, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        e.setSource(InputDevice.SOURCE_MOUSE);
        layout.dispatchHoverEvent(e);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void mouseHoverLeansAndGrowsTheChildUnderIt() {
        Context context = RuntimeEnvironment.getApplication();
        RecentsHoverFrameLayout layout = new RecentsHoverFrameLayout(context);
        View left = new View(context);
        View right = new View(context);
        layout.addView(left);
        layout.addView(right);
        layout.layout(0, 0, 400, 100);
        left.layout(0, 0, 200, 100);
        right.layout(200, 0, 400, 100);
        Path circle = new Path();
        circle.addCircle(18, 18, 18, Path.Direction.CW);
        RadiaPathView light = new RadiaPathView(context, circle, 36, 36);
        new RecentsRadiaHoverHelper(context, layout, light).init();

        hover(layout, MotionEvent.ACTION_HOVER_ENTER, 150, 80);
        hover(layout, MotionEvent.ACTION_HOVER_MOVE, 150, 80);
        // move coefficient 0.1 of the offset (50, 30) from the centre of left; scale 1.1
        assertEquals(5f, left.getTranslationX(), 0.01f);
        assertEquals(3f, left.getTranslationY(), 0.01f);
        assertEquals(1.1f, left.getScaleX(), 0.001f);
        // The light is expected at the hovered child's left edge and fully opaque.
        assertEquals(0, light.getLeft());
        assertEquals(1f, light.getAlpha(), 0.001f);

        // The point (250, 50) lies in right, whose centre is (300, 50), so the offset is (-50, 0);
        // times 0.1 this gives a translation of -5, while left returns to no translation and a
        // scale of 1.
        hover(layout, MotionEvent.ACTION_HOVER_MOVE, 250, 50);
        assertEquals(0f, left.getTranslationX(), 0.01f);
        assertEquals(1f, left.getScaleX(), 0.001f);
        assertEquals(-5f, right.getTranslationX(), 0.01f);
        assertEquals(1.1f, right.getScaleX(), 0.001f);
        assertEquals(200, light.getLeft());
        assertEquals(View.VISIBLE, light.getVisibility()); // entering right cancelled the exit from left
    }
}
