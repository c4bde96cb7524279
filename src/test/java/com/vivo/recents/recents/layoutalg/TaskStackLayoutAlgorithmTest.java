/*
 * Builds a normal horizontal page layout algorithm from the factory for a 1080 by 2340 display and
 * gives it a stack of eight tasks. It then compares the first card's transform at scroll 0 with
 * all transforms at the scroll for index 2. The calls go in the order initialize, update, then the
 * transform queries, each taking the same state object.
 */
package com.vivo.recents.recents.layoutalg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;

import com.vivo.recents.recents.model.TaskStack;
import com.vivo.recents.shared.model.Task;
import com.vivo.recents.views.TaskStackView;
import com.vivo.recents.views.TaskViewTransform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The page layout places the cards of a stack for a scroll position. */
@RunWith(RobolectricTestRunner.class)
public class TaskStackLayoutAlgorithmTest {

    @Test
    public void scrollingToACardBringsItWhereTheFirstWasAndHidesFarCards() {
        Context context = RuntimeEnvironment.getApplication();
        TaskStackLayoutAlgorithmFactory.AlgorithmType type = TaskStackLayoutAlgorithmFactory.AlgorithmType.NORMAL;
        ITaskStackLayoutAlgorithm algorithm = TaskStackLayoutAlgorithmFactory.create(context, type,
                new TaskStackView(context, false, type));
        // These two flags select paged, horizontal layout; the same state object is passed to
        // every later call.
        TaskLayoutState state = new TaskLayoutState().setLayoutPage(true).setLayoutHorizontal(true);
        Rect display = new Rect(0, 0, 1080, 2340);
        algorithm.initialize(state, display, display);
        ArrayList<Task> tasks = new ArrayList<>();
        // Tasks are created with ids 8 down to 1, each with its own component, so every task key
        // is distinct.
        for (int id = 8; id > 0; id--) {
            ActivityManager.RecentTaskInfo info = new ActivityManager.RecentTaskInfo();
            info.taskId = id;
            info.baseIntent = new Intent().setComponent(new ComponentName("com.app" + id, "Main"));
            tasks.add(new Task(new Task.TaskKey(info)));
        }
        TaskStack stack = new TaskStack();
        stack.setTasks(tasks, false);
        algorithm.update(state, stack, false);

        // The transform of index 0 at scroll 0 is the reference position that card 2 should reach.
        TaskViewTransform first = algorithm.getTaskTransform(state, 0, TaskTransformOptions.obtain(0, false),
                new TaskViewTransform());
        float scroll = algorithm.getScrollForTaskIndex(state, 2);
        ArrayList<TaskViewTransform> cards = new ArrayList<>();
        // Transforms are filled for every card, including hidden ones, so the list holds eight
        // entries, each with its own visible flag.
        algorithm.getVisibleTaskTransforms(state, TaskTransformOptions.obtain(scroll, false), cards);

        assertEquals(8, cards.size());
        // At the scroll for index 2, card 2 sits within 1 px of where card 0 was at scroll 0.
        assertEquals(first.translationX, cards.get(2).translationX, 1f);
        float step = Math.abs(cards.get(3).translationX - cards.get(2).translationX);
        // Every neighbour gap matches the first gap within 1 px, so the cards are evenly spaced
        // and run in one direction.
        for (int i = 1; i < 8; i++) {
            assertEquals("equal steps, in order", cards.get(1).translationX - cards.get(0).translationX,
                    cards.get(i).translationX - cards.get(i - 1).translationX, 1f);
        }
        assertTrue(step > 0);
        assertTrue(cards.get(0).visible && cards.get(4).visible);
        // Cards 0 and 4 are each two away from card 2 and are visible; card 7 is five away and is
        // hidden.
        assertFalse("more than three cards away", cards.get(7).visible);
    }
}
