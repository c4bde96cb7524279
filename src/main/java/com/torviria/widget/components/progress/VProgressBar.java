package com.torviria.widget.components.progress;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** Loading spinner (indeterminate ProgressBar) whose colour can follow the theme's accent colour. */
public class VProgressBar extends ProgressBar {
    private static final int DEFAULT_COLOR = 0xFF456FFF;

    public VProgressBar(Context context) {
        this(context, null);
    }

    public VProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyle);
        setIndeterminate(true);
        A(false);
    }

    /** Follow the system (theme accent) colour, or keep the default blue. */
    public void A(boolean followSystemColor) {
        int color = DEFAULT_COLOR;
        if (followSystemColor) {
            TypedArray a = getContext().obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
            color = a.getColor(0, DEFAULT_COLOR);
            a.recycle();
        }
        setIndeterminateTintList(ColorStateList.valueOf(color));
    }
}
