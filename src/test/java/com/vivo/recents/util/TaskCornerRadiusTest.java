/*
 * Checks that the thumbnail corner radius from TaskCornerRadius tracks the system_fillet_level
 * setting once the fillet change listener is registered. Each step writes the setting, drains the
 * main looper, then compares the radius with a dimension resource.
 */
package com.vivo.recents.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.vivo.recents.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TaskCornerRadiusTest {

    @Test
    public void thumbnailCornersFollowTheSystemFilletLevel() {
        Context context = RuntimeEnvironment.getApplication();
        // as the plug-in's start registers it
        ThemeIconManagerWrapper.getInstance(context).registerSystemFilletChangeListener();

        Settings.System.putInt(context.getContentResolver(), "system_fillet_level", 3);
        // Drains the main looper so any change callback posted there has run before the radius is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getResources().getDimension(R.dimen.task_corner_radius_level_four),
                TaskCornerRadius.get(context, TaskCornerRadius.THUMBNAIL_VIEW), 0f);

        // Level 0 is expected to give the level-one dimension, just as level 3 gave level four:
        // the setting counts from zero and the resource names count from one.
        Settings.System.putInt(context.getContentResolver(), "system_fillet_level", 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getResources().getDimension(R.dimen.task_corner_radius_level_one),
                TaskCornerRadius.get(context, TaskCornerRadius.THUMBNAIL_VIEW), 0f);
    }
}
