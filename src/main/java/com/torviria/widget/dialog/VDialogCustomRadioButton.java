package com.torviria.widget.dialog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.widget.RadioButton;

/** Radio button of a single-choice dialog row; style 1 takes the theme's accent colour. */
public class VDialogCustomRadioButton extends RadioButton {
    public VDialogCustomRadioButton(Context context, int style) {
        super(context);
        if (style == 1) {
            TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
            setButtonTintList(ColorStateList.valueOf(a.getColor(0, 0xFF456FFF)));
            a.recycle();
        }
    }
}
