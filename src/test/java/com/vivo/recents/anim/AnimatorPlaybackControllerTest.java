/*
 * Turns a pending animation that holds one translation animator into a playback controller.
 * Setting the play fraction seeks the child animator. end() jumps it to its final value and runs
 * the end action, which finishes the pending animation and notifies its end listeners.
 */
package com.vivo.recents.anim;

import static org.junit.Assert.assertEquals;

import android.animation.ObjectAnimator;
import android.app.Application;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnimatorPlaybackControllerTest {

    @Test
    public void playFractionDrivesChildrenAndEndLeavesEndState() {
        View v = new View(RuntimeEnvironment.getApplication());
        PendingAnimation pa = new PendingAnimation(400);
        ObjectAnimator move = ObjectAnimator.ofFloat(v, View.TRANSLATION_Y, 0, -100).setDuration(400);
        pa.add(move);
        ArrayList<Boolean> ends = new ArrayList<>();
        pa.addEndListener(state -> ends.add(state.isSuccess));
        AnimatorPlaybackController controller = pa.createPlaybackController();
        controller.setEndAction(() -> pa.finish(true));

        // A fraction of 0.5 gives -50, half of the 0 to -100 range.
        controller.setPlayFraction(0.5f);
        assertEquals(-50f, v.getTranslationY(), 0.01f);

        // end() leaves the final value and runs the end action, which calls finish(true).
        controller.end();
        assertEquals(-100f, v.getTranslationY(), 0.01f);
        // the end listeners hear once, even if finish is called again
        pa.finish(false);
        // The single entry is true, coming from finish(true); the later finish(false) adds
        // nothing.
        assertEquals(1, ends.size());
        assertEquals(true, ends.get(0));
    }
}
