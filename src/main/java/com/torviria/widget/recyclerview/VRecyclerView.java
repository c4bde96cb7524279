/*
 * Hands all grid-indent handling to one GridIndentDelegate built from this view and its
 * attributes, then forwards the card-style and indent-type settings and each configuration change
 * to it.
 */
package com.torviria.widget.recyclerview;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import responsive.GridIndentDelegate;

/** RecyclerView whose rows are indented to the layout grid; card style uses the card indent. */
public class VRecyclerView extends RecyclerView {
    private final GridIndentDelegate mIndentDelegate;

    public VRecyclerView(Context context) {
        this(context, null);
    }

    public VRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Built in the two-argument constructor, which the one-argument form also reaches, so the
        // delegate exists before any setter can be called.
        mIndentDelegate = new GridIndentDelegate(this, context, attrs, 0, 0);
    }

    public void setCardStyle(boolean cardStyle) {
        mIndentDelegate.setCardStyle(cardStyle);
    }

    /** 0 indents by padding, 1 by margins. */
    public void setIndentType(int indentType) {
        mIndentDelegate.setIndentType(indentType);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mIndentDelegate.onConfigurationChanged(newConfig);
    }
}
