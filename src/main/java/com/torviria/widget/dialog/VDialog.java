package com.torviria.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/** Dialog whose whole body is a custom view. */
public class VDialog extends Dialog {
    public VDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setCustomView(View view) {
        setContentView(view);
    }
}
