/*
 * Holds no indent state itself: a GridIndentDelegate built from this layout and its attributes
 * receives the grid-indent switch, the support query and every configuration change.
 */
package com.torviria.widget.responsive;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import responsive.GridIndentDelegate;

/** LinearLayout whose content is indented to the layout grid on large screens. */
public class VGridLinearLayout extends LinearLayout {
    private final GridIndentDelegate mIndentDelegate;

    public VGridLinearLayout(Context context) {
        this(context, null);
    }

    public VGridLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mIndentDelegate = new GridIndentDelegate(this, context, attrs, 0, 0);
    }

    public boolean isSystemIndentSupport() {
        return mIndentDelegate.isSystemIndentSupport();
    }

    public void setGridIndent(boolean gridIndent) {
        mIndentDelegate.setGridIndent(gridIndent);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // The super call comes first so the layout's own configuration handling is done before the
        // delegate reacts to the new configuration.
        super.onConfigurationChanged(newConfig);
        mIndentDelegate.onConfigurationChanged(newConfig);
    }
}
