/*
 * Reads the icon and colors of a task description, and falls back to transparent colors when the
 * wrapped description is null.
 */
package com.vivo.recents.compat;

import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.graphics.Color;

public class TaskDescriptionCompat {

    private ActivityManager.TaskDescription mTaskDescription;

    public TaskDescriptionCompat(ActivityManager.TaskDescription taskDescription) {
        this.mTaskDescription = taskDescription;
    }

    /**
     * Uses the in-memory icon when there is one and otherwise loads the icon file for
     * currentUserId; unlike the color getters, this method needs a non-null description.
     */
    public static Bitmap getIcon(ActivityManager.TaskDescription description, int currentUserId) {
        if (description.getInMemoryIcon() != null) {
            return description.getInMemoryIcon();
        }
        return ActivityManager.TaskDescription.loadTaskDescriptionIcon(description.getIconFilename(), currentUserId);
    }

    public int getBackgroundColor() {
        return mTaskDescription != null ? mTaskDescription.getBackgroundColor() : Color.TRANSPARENT;
    }

    public int getPrimaryColor() {
        return mTaskDescription != null ? mTaskDescription.getPrimaryColor() : Color.TRANSPARENT;
    }
}
