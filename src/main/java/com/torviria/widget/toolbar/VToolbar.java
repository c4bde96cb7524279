package com.torviria.widget.toolbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.VToolbarInternal;
import androidx.appcompat.widget.view.VToolbarNavigationView;

import com.torviria.core.utils.MaterialBlurUtils;

/**
 * Title bar: a navigation button, a title and a divider line under it, with its own background
 * (or none) and an optional blur behind it.
 */
public class VToolbar extends FrameLayout {
    private final VToolbarInternal mToolbarInternal;
    private final VToolbarNavigationView mNavigationView;
    private final TextView mTitleView;
    private final View mDivider;
    private final int mBackgroundColor;
    private Drawable mTitleHighlight;
    private boolean mHighlightVisible = true;
    private boolean mViewBlurEnabled;

    public VToolbar(Context context) {
        this(context, null);
    }

    public VToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBackgroundColor = context.getColor(R.color.torviria_vtoolbar_background_color_rom13_5);
        mToolbarInternal = new VToolbarInternal(context);
        addView(mToolbarInternal, new LayoutParams(LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.torviria_vtoolbar_height_rom13_5)));
        mNavigationView = new VToolbarNavigationView(context, this);
        mToolbarInternal.addView(mNavigationView);
        mTitleView = new TextView(context);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        mTitleView.setTextColor(context.getColor(R.color.torviria_vtoolbar_title_color_rom13_5));
        mTitleView.setSingleLine(true);
        mTitleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        mToolbarInternal.addView(mTitleView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        mDivider = new View(context);
        mDivider.setBackgroundColor(context.getColor(R.color.torviria_vtoolbar_divider_color_rom13_5));
        mDivider.setVisibility(GONE);
        addView(mDivider, new LayoutParams(LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.torviria_vtoolbar_divider_height_rom13_5), Gravity.BOTTOM));
        setBackgroundColor(mBackgroundColor);
    }

    public float getRomVersion() {
        return mToolbarInternal.getRomVersion();
    }

    /** Whether the toolbar's colours come from a global theme; it uses the built-in ones. */
    public boolean getThemeTag() {
        return false;
    }

    /** Whether the toolbar's parts re-colour themselves for the system's day/night and colour changes. */
    public boolean isAutoAdapt() {
        return true;
    }

    public boolean isFollowNightModeConfigurationChange() {
        return isAutoAdapt();
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    /** Centres the title in the bar (true) or puts it after the navigation button (false). */
    public void V(boolean titleCenter) {
        mTitleView.setGravity(Gravity.CENTER_VERTICAL | (titleCenter ? Gravity.CENTER_HORIZONTAL : Gravity.START));
    }

    /** Whether a clickable title shows the pressed highlight. */
    public void setHighlightVisibility(boolean visible) {
        mHighlightVisible = visible;
        updateTitleHighlight();
    }

    private void updateTitleHighlight() {
        if (mHighlightVisible && mTitleView.isClickable()) {
            if (mTitleHighlight == null) {
                TypedArray a = getContext().obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
                mTitleHighlight = a.getDrawable(0);
                a.recycle();
            }
            mTitleView.setBackground(mTitleHighlight);
        } else {
            mTitleView.setBackground(null);
        }
    }

    /** Navigation icon: a built-in icon code (see ToolbarIconUtils) or a drawable id. */
    public void setNavigationIcon(int icon) {
        int builtIn = ToolbarIconUtils.getIconResId(icon, getContext(), getRomVersion());
        mNavigationView.setNavigationIcon(builtIn != 0 ? builtIn : icon);
        mNavigationView.setViewDefaultColor();
    }

    public void setNavigationOnClickListener(OnClickListener listener) {
        mNavigationView.setOnClickListener(listener);
    }

    /** Shows (and enables) or hides the navigation button. */
    public void setLeftButtonEnable(boolean enable) {
        mNavigationView.setVisibility(enable ? VISIBLE : GONE);
        mNavigationView.setEnabled(enable);
    }

    public void setOnTitleClickListener(OnClickListener listener) {
        mTitleView.setOnClickListener(listener);
        mTitleView.setClickable(listener != null);
        updateTitleHighlight();
    }

    public void setTitleDividerVisibility(boolean visible) {
        mDivider.setVisibility(visible ? VISIBLE : GONE);
    }

    /** The toolbar's own background (true) or none, showing what lies behind it (false). */
    public void setUseVToolbarOSBackground(boolean use) {
        setBackgroundColor(use ? mBackgroundColor : Color.TRANSPARENT);
    }

    /**
     * Blurs what lies behind the toolbar, where the system and the global view-blur switch allow it;
     * applied again when the toolbar is attached, after the switch may have changed.
     */
    public void setViewBlurEnabled(boolean enabled) {
        mViewBlurEnabled = enabled;
        MaterialBlurUtils.applyBlurEffect(this, 1, null, false, enabled, false, false, null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        MaterialBlurUtils.applyBlurEffect(this, 1, null, false, mViewBlurEnabled, false, false, null);
    }
}
