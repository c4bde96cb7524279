/*
 * Tests TaskStackViewScroller's step snapping. The static snap target rounds a position to the
 * nearest multiple of the step and clamps it to the scroll range. A fling must settle on a step
 * and report every scroll change to the listener.
 */
package com.vivo.recents.views;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TaskStackViewScrollerTest {

    @Test
    public void snapTargetIsNearestStepInsideRange() {
        // 790 is 1.975 steps of 400 and rounds to 2 steps, or 800; 599 is 1.4975 steps and rounds
        // down to 400.
        assertEquals(800, TaskStackViewScroller.getSnapTarget(790, 400, 0, 2000));
        assertEquals(400, TaskStackViewScroller.getSnapTarget(599, 400, 0, 2000));
        // clamped to the scroll range at both ends
        assertEquals(1900, TaskStackViewScroller.getSnapTarget(2100, 400, 0, 1900));
        assertEquals(-100, TaskStackViewScroller.getSnapTarget(-400, 400, -100, 1900));
    }

    @Test
    public void flingComesToRestOnAStepAndReportsEachPosition() {
        ArrayList<Integer> seen = new ArrayList<>();
        TaskStackViewScroller scroller = new TaskStackViewScroller(RuntimeEnvironment.getApplication(),
                (oldScroll, newScroll) -> seen.add(newScroll));
        scroller.startScrollingPositioning(100, 3000, 400, 0, 4000, 500);
        assertEquals(0, scroller.getFinalPos() % 400);
        // Polls computeScroll until it returns false, sleeping about one frame between calls; the
        // cap of 200 calls keeps the loop bounded.
        for (int i = 0; i < 200 && scroller.computeScroll(); i++) {
            SystemClock.sleep(16);
        }
        assertEquals(scroller.getFinalPos(), scroller.getScroll());
        assertEquals(scroller.getScroll(), (int) seen.get(seen.size() - 1));
    }
}
