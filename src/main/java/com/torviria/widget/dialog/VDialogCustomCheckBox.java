package com.torviria.widget.dialog;

import android.content.Context;
import android.widget.CheckBox;

/** Check box of a multi-choice dialog row. */
public class VDialogCustomCheckBox extends CheckBox {
    /** @param id view id, 0 for none */
    public VDialogCustomCheckBox(Context context, int id) {
        super(context);
        if (id != 0) {
            setId(id);
        }
    }
}
