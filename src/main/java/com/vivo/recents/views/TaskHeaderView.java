/*
 * Its constructors only forward to RelativeLayout's matching constructors, and it adds nothing, so
 * it behaves as a plain RelativeLayout.
 */
package com.vivo.recents.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class TaskHeaderView extends RelativeLayout {

    public TaskHeaderView(Context context) {
        super(context);
    }

    public TaskHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TaskHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
