/*
 * Checks both click modes of a loading switch. When not waiting, each click toggles the state and
 * the checked listener hears the new value. In wait mode, a click starts loading and calls the
 * wait listener instead, and further clicks are ignored until endLoading.
 */
package com.torviria.widget.components.switches;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VLoadingMoveBoolButtonTest {

    @Test
    public void clickTogglesAndReportsEachNewState() {
        VLoadingMoveBoolButton button = new VLoadingMoveBoolButton(RuntimeEnvironment.getApplication());
        // Starts from a known unchecked state without going through a click, so the first reported
        // value must be true.
        button.setCheckedDirectly(false);
        button.setNotWait(true);
        List<Boolean> reported = new ArrayList<>();
        button.setOnBBKCheckedChangeListener((view, isChecked) -> {
            // The listener receives the inner switch view, not the wrapper that was clicked.
            assertSame(button.getMoveBoolButton(), view);
            reported.add(isChecked);
        });

        button.performClick();
        assertTrue(button.isChecked());
        button.performClick();
        assertFalse(button.isChecked());
        assertEquals(List.of(true, false), reported);
    }

    @Test
    public void inWaitModeAClickLoadsAndAsksTheClientInsteadOfToggling() {
        VLoadingMoveBoolButton button = new VLoadingMoveBoolButton(RuntimeEnvironment.getApplication());
        List<Boolean> reported = new ArrayList<>();
        button.setOnBBKCheckedChangeListener((view, isChecked) -> reported.add(isChecked));
        // A one-element array lets the lambda increment a counter it captures.
        int[] waits = {0};
        button.setNotWait(false);
        button.setOnWaitListener(view -> waits[0]++);

        button.performClick();
        // The second click arrives while loading, and the count of 1 shows it does not reach the
        // wait listener again.
        button.performClick();
        assertEquals(1, waits[0]);
        assertTrue(button.isLoading());
        assertFalse(button.isChecked());
        assertTrue(reported.isEmpty());

        // After loading ends, a click asks the wait listener again, bringing the count to 2.
        button.endLoading();
        button.performClick();
        assertEquals(2, waits[0]);
    }
}
