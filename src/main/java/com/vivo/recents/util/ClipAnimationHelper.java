package com.vivo.recents.util;

import android.content.Context;

import com.vivo.recents.anim.VivoClipAnimationHelper;

/**
 * The window clip helper for launches from recents: the opening app's surfaces are raised above
 * all others.
 */
public class ClipAnimationHelper extends VivoClipAnimationHelper {
    public ClipAnimationHelper(Context context) {
        super(context, true);
    }
}
