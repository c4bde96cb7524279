/*
 * Drives an index bar with synthetic touches and records the order of its slide callbacks. Touch
 * positions are worked out from the selector's own topOffset, top padding and itemHeight after an
 * exact measure and layout. The test therefore finds rows the same way the view does, whatever
 * those values come to.
 */
package com.torviria.widget.components.indexbar;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VThumbSelectorTest {

    @Test
    public void slidingReportsTheLetterUnderTheFinger() {
        VThumbSelector selector = new VThumbSelector(RuntimeEnvironment.getApplication(), null);
        selector.setAlphabet(Arrays.asList("A", "B", "C", "D", "E", "F"));
        // An exact 60 by 2000 measure and layout gives itemHeight and topOffset their values,
        // which the touch positions below depend on.
        selector.measure(View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        selector.layout(0, 0, 60, 2000);
        List<String> events = new ArrayList<>();
        selector.setSlideListener(new VThumbSelector.SlideListener() {
            @Override
            public void onSlideStart(View view, int position) {
                events.add("start " + selector.getAlphabetBackup().get(position).getContent());
            }

            @Override
            public void onSlide(View view, int position) {
                events.add("slide " + selector.getAlphabetBackup().get(position).getContent());
            }

            @Override
            public void onSlideEnd(View view) {
                events.add("end");
            }
        });

        // Row i spans top + i*row up to top + (i+1)*row, so 1.5 rows down lands in index 1, "B",
        // which the down event reports as the start.
        float top = selector.topOffset + selector.getPaddingTop();
        float row = selector.itemHeight;
        touch(selector, MotionEvent.ACTION_DOWN, top + row * 1.5f);
        // 1.7 rows is still inside row B; the expected list has no slide entry for it, so a move
        // within the same row is not reported.
        touch(selector, MotionEvent.ACTION_MOVE, top + row * 1.7f);
        // 4.2 rows falls in index 4, "E", so this move is reported as a slide.
        touch(selector, MotionEvent.ACTION_MOVE, top + row * 4.2f);
        touch(selector, MotionEvent.ACTION_UP, top + row * 4.2f);
        assertEquals(Arrays.asList("start B", "slide E", "end"), events);
    }

    /**
     * Builds one event at x 30, the middle of the 60-wide view, with equal down and event times.
     * It hands the event straight to onTouchEvent, bypassing dispatch, and recycles it afterwards.
     */
    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 30, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }
}
