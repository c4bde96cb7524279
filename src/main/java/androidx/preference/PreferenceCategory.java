/*
 * Renders a preference group's header row and, for card groups, styles the group's visible
 * children as cards. On each bind it sets up the content container, divider and list heading from
 * the title, summary, icon, widget, loading and divider state, then assigns every visible child a
 * card type by its position and copies the group's card margin, radius, background and divider
 * color onto it. refreshCardStyle re-sorts the children, reruns the card pass without a holder and
 * notifies only the children whose card type changed. The widget, divider and loading setters call
 * notifyChanged only when a value really changes, which triggers a rebind. The category itself
 * always reports disabled.
 */
package androidx.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.TypedArrayUtils;

import com.torviria.core.utils.ColorUtils2;
import com.torviria.core.utils.DensityUtils;
import com.torviria.core.utils.DeviceUtils;
import com.torviria.core.utils.LogUtils2;
import com.torviria.core.utils.ReflectionUtils;
import com.torviria.core.utils.ResourceUtils;
import com.torviria.core.utils.RomVersionUtils;
import com.torviria.widget.listitem.VListHeading;

/**
 * A {@link Preference} that displays a title as a divider,代表该分组中的title
 */

public class PreferenceCategory extends PreferenceGroup {

    private static final String TAG = "vandroidxpreference_5.1.1.1_" + "PreferenceCategory";
    /**
     * Minimum heading height used for card groups whose category has a title, computed once per
     * instance: 38 dp on a pad, 40 dp otherwise, converted to pixels.
     */
    private final int mMinHeight = DensityUtils.dpToPx(DeviceUtils.isPad() ? 38.0F : 40.0F);
    /**
     * Snapshot of the visible child count, taken in initCardStyle before the empty check.
     */
    private int mVisiblePreferenceCount = 0;

    public PreferenceCategory(@NonNull Context context) {
        this(context, null);
    }

    public PreferenceCategory(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Uses the library's own category style attribute when the theme resolves it, and falls
        // back to the platform's preferenceCategoryStyle otherwise.
        this(context, attrs, TypedArrayUtils.getAttr(context, R.attr.preferenceCategoryStyle, android.R.attr.preferenceCategoryStyle));
    }

    public PreferenceCategory(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PreferenceCategory(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Reads the category-level style attributes after the base constructor has run.
        loadVivoStyleRes(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    public void loadVivoStyleRes(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super.loadVivoStyleRes(context, attrs, defStyleAttr, defStyleRes);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VPreference, defStyleAttr, defStyleRes);
        // The widget flag defaults to false when the style doesn't set it.
        mShowWidget = typedArray.getBoolean(R.styleable.VPreference_vshowWidget, false);
        typedArray.recycle();
    }

    /**
     * Configures the bound row's content container, divider and heading from current state. Each
     * view is looked up by id and skipped when the layout lacks it, so layouts without some of
     * these ids still bind.
     */
    private void loadVivoListItem(@NonNull PreferenceViewHolder holder) {
        if (LogUtils2.isDebug) {
            LogUtils2.debug(TAG, getTitle() + " loadVivoListItem holder=" + holder.itemView + ",mShowDivider=" + mShowDivider);
        }
        View view = holder.itemView.findViewById(R.id.preference_divider);
        View listHeadingView = holder.itemView.findViewById(R.id.preference_heading);
        LinearLayout listContentView = (LinearLayout) holder.itemView.findViewById(R.id.preference_category_content);
        if (listContentView != null) {
            // A category with no title, summary, icon or widget layout collapses to zero minimum
            // height and zero top padding and drops out of focus and accessibility, so it only
            // takes up space.
            if (TextUtils.isEmpty(getTitle()) && TextUtils.isEmpty(getSummary()) && getIcon() == null && getWidgetLayoutResource() == 0) {
                listContentView.setMinimumHeight(0);
                listContentView.setPadding(listContentView.getPaddingLeft(), 0, listContentView.getPaddingRight(), listContentView.getPaddingBottom());
                holder.itemView.setFocusable(false);
                holder.itemView.setFocusableInTouchMode(false);
                holder.itemView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            } else {
                // Otherwise the container gets a 44 dp minimum height and 12 dp top padding; its
                // left, right and bottom padding are kept.
                listContentView.setMinimumHeight(DensityUtils.dpToPx(44.0F));
                listContentView.setPadding(listContentView.getPaddingLeft(), DensityUtils.dpToPx(12.0F), listContentView.getPaddingRight(), listContentView.getPaddingBottom());
            }
        }

        if (view != null) {
            view.setVisibility(mShowDivider ? View.VISIBLE : View.GONE);
            if (mShowDivider) {
                // On a pad the divider gets 20 dp top and bottom margins and 30 dp side margins;
                // the cast relies on the divider sitting in a LinearLayout.
                if (DeviceUtils.isPad()) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                    params.topMargin = DensityUtils.dpToPx(20.0F);
                    params.bottomMargin = DensityUtils.dpToPx(20.0F);
                    params.leftMargin = DensityUtils.dpToPx(30.0F);
                    params.rightMargin = DensityUtils.dpToPx(30.0F);
                    view.setLayoutParams(params);
                }
                // On overseas builds below merged ROM version 6.0 the side margins are set to
                // zero; because this check runs after the pad block, it wins on such a pad.
                if (ReflectionUtils.isOverSeas() && RomVersionUtils.getMergedRomVersion(mContext) < 6.0) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                    params.leftMargin = DensityUtils.dpToPx(0.0F);
                    params.rightMargin = DensityUtils.dpToPx(0.0F);
                    view.setLayoutParams(params);
                }
            }
            // The divider is never focusable and is hidden from accessibility, whether it is shown
            // or not.
            view.setFocusable(false);
            view.setFocusableInTouchMode(false);
            view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
        if (listHeadingView instanceof VListHeading) {
            VListHeading heading = (VListHeading) listHeadingView;
            // Caching the heading lets the card-group branch below and later calls reach it; it
            // holds the heading of the most recently bound row.
            mListHeading = heading;
            // The heading is hidden only with no title, no summary, no loading indicator and the
            // widget flag off; this test uses the loading and widget flags, while the container
            // test above uses the icon and widget layout.
            if (TextUtils.isEmpty(getTitle()) && !mShowLoading && TextUtils.isEmpty(getSummary()) && !mShowWidget) {
                mListHeading.setFocusable(false);
                mListHeading.setFocusableInTouchMode(false);
                mListHeading.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                heading.setVisibility(View.GONE);
            } else {
                heading.setVisibility(View.VISIBLE);
                mListHeading.setAccessibilityHeading(true);
            }
            // Title, loading state and summary are pushed even when the heading is hidden, so it
            // shows current values if a later bind makes it visible.
            heading.setTitle(getTitle());
            heading.setLoadingVisible(mShowLoading);
            heading.setSummary(getSummary());
            // Widget choice: a view given through setWidget is passed as type 4; failing that, a
            // widget layout resource is inflated and passed as type 4; with neither, type 2 is
            // used; with the widget flag off, type 1.
            if (mShowWidget) {
                if (mWidgetView != null) {
                    heading.setWidgetTypeInternal(4, mWidgetView);
                } else if (getWidgetLayoutResource() != 0) {
                    // Inflation happens only when the resource id differs from the cached one;
                    // afterwards mWidgetView is non-null, so later binds take the first branch and
                    // reuse the inflated view.
                    if (mCustomWidgetLayout != getWidgetLayoutResource()) {
                        mCustomWidgetLayout = getWidgetLayoutResource();
                        mWidgetView = LayoutInflater.from(getContext()).inflate(mCustomWidgetLayout, null);
                        heading.setWidgetTypeInternal(4, mWidgetView);
                    }
                } else {
                    heading.setWidgetType(2);
                }
            } else {
                heading.setWidgetType(1);
            }
            // A value of -1 means no start/end margin was set for the heading.
            if (mListHeadingSAEMargin != -1) {
                setMarginStartAndEnd(mListHeadingSAEMargin);
            }
            // With a global theme on, the title color is resolved through the theme, falling back
            // to the category title color resource.
            if (ColorUtils2.isGlobalThemeEnabled(mContext) && heading.getTitleView() != null) {
                heading.getTitleView().setTextColor(ResourceUtils.getColor2(mContext, ColorUtils2.resolveThemeResId(mContext, PreferenceResUtils.getCategoryTitleThemeColorResID(), true, "vigour_preference_summary_ex_text_color", "color", "vivo")));
            }
        } else {
            // Layouts without the custom heading instead get the system color treatment on the
            // plain android title TextView.
            categoryFollowSystemColor(getContext(), (TextView) holder.findViewById(android.R.id.title));
        }
        // Card groups hide the divider and size the heading as the gap between cards.
        if (isCardGroup()) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
            // Without a title the heading is forced visible but fixed at mCardSpacing high with no
            // top margin; if mCardSpacing is 24 px, the heading is exactly 24 px tall.
            if (TextUtils.isEmpty(getTitle()) && mListHeading != null) {
                mListHeading.setVisibility(View.VISIBLE);
                mListHeading.setMinimumHeight(mCardSpacing);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mListHeading.getLayoutParams();
                params.height = mCardSpacing;
                params.topMargin = 0;
                mListHeading.setLayoutParams(params);
            } else if (!TextUtils.isEmpty(getTitle()) && mListHeading != null) {
                mListHeading.setMinimumHeight(mMinHeight);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mListHeading.getLayoutParams();
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                params.topMargin = mTitleCardSpacing;
                mListHeading.setLayoutParams(params);
            } else {
                if (mListHeading != null) {
                    mListHeading.setMinimumHeight(mMinHeight);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mListHeading.getLayoutParams();
                    params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    params.topMargin = 0;
                    mListHeading.setLayoutParams(params);
                }
            }
            if (mListHeading != null) {
                // In card groups the heading's start and end margins are 10 dp on a pad and 4 dp
                // elsewhere.
                mListHeading.setMarginStartAndEnd(DensityUtils.dpToPx(DeviceUtils.isPad() ? 10.0F : 4.0F));
            }
        }
        // Gives an outside listener the fully configured row view as a last step.
        if (mViewListener != null) {
            mViewListener.viewInit(holder.itemView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Marks the whole row as an accessibility heading before the heading-specific setup runs.
        holder.itemView.setAccessibilityHeading(true);
        loadVivoListItem(holder);
        // Order matters: the row and heading are laid out first, then the children are restyled,
        // then the category's own card type is set to -1.
        initCardStyle(holder);
        setCardType(-1);
    }

    @Override
    public boolean shouldDisableDependents() {
        // Dependents follow the base enabled state, because isEnabled below is overridden to
        // always return false.
        return !super.isEnabled();
    }

    @Override
    public boolean isEnabled() {
        // Always false, so the header is never treated as an interactive entry.
        return false;
    }

    @Override
    public void initCardStyle(PreferenceViewHolder holder) {
        if (!isCardGroup()) {
            if (LogUtils2.isDebug) {
                LogUtils2.debug(TAG, getTitle() + " initCardStyle fail : is not cardGroup");
            }
            return;
        }
        getVisiblePreference();
        if (LogUtils2.isDebug) {
            LogUtils2.debug(TAG, getTitle() + " initCardStyle isCardGroup:" + isCardGroup() + ",count=" + getPreferenceCount() + ",visibleCount=" + getVisiblePreferenceCount() + ",mListContentSAEMargin=" + mListContentSAEMargin + ",mCardRadius=" + mCardRadius);
        }
        mVisiblePreferenceCount = getVisiblePreferenceCount();
        try {
            // An empty group stops here, before any child is touched.
            if (getVisiblePreferenceCount() == 0)
                return;
        } catch (Exception e) {
            //FindBugs: Empty Catch Block
        }
        if (!isCardGroup())
            return;
        // Overseas builds skip both the card types and the appearance loop below.
        if (isOverSeas)
            return;
        try {
            // a single entry, the first, the middle ones and the last one each get their own card type
            if (getVisiblePreferenceCount() == 1) {
                getVisiblePreference(0).setCardType(1);
            } else if (getVisiblePreferenceCount() == 2) {
                getVisiblePreference(0).setCardType(2);
                getVisiblePreference(1).setCardType(3);
            } else {
                // With five children the types come out 2, 4, 4, 4, 3; the loop covers indices 1
                // through count minus 2.
                getVisiblePreference(0).setCardType(2);
                for (int i = 1; i < getVisiblePreferenceCount() - 1; i++) {
                    getVisiblePreference(i).setCardType(4);
                }
                getVisiblePreference(getVisiblePreferenceCount() - 1).setCardType(3);

                if (LogUtils2.isDebug) {
                    for (int i = 0; i < getVisiblePreferenceCount(); i++) {
                        LogUtils2.debug(TAG, getVisiblePreference(i).getTitle() + " getCardType:" + getVisiblePreference(i).getCardType() + ",order=" + getOrder());
                    }
                }
            }
        } catch (Exception e) {
            //FindBugs: Empty Catch Block
        }
        // Every visible child, whatever its position, gets the group's content margin, card margin
        // and radius; background and divider color are copied only when nonzero, so a zero value
        // leaves the child's own setting in place.
        for (int i = 0; i < getVisiblePreferenceCount(); i++) {
            VPreference preference = getVisiblePreference(i);
            if (preference != null) {
                preference.mListContentSAEMargin = mListContentSAEMargin;
                preference.setCardMargin(mCardMargin);
                preference.setCardRadius(mCardRadius);
                if (mCardBackground != 0) {
                    preference.setCardBackground(mCardBackground);
                }
                if (mCardDividerColor != 0) {
                    preference.setDividerLineColor(mCardDividerColor);
                }
            }
        }
    }

    @Override
    public void setWidget(View widgetView) {
        // Rebinds only for a different view; the next bind hands it to the heading as widget type
        // 4 if the widget flag is on.
        if (mWidgetView != widgetView) {
            mWidgetView = widgetView;
            notifyChanged();
        }
    }

    @Override
    public void setWidgetVisibility(boolean visible) {
        // A change triggers a rebind, which picks the widget type again in loadVivoListItem.
        if (mShowWidget != visible) {
            mShowWidget = visible;
            notifyChanged();
        }
    }

    public void setDividerVisibility(boolean visible) {
        // The flag is read on the next bind; card groups hide the divider regardless.
        if (mShowDivider != visible) {
            mShowDivider = visible;
            notifyChanged();
        }
    }

    public void setLoadingVisibility(boolean visible) {
        // The flag drives the heading's loading indicator and counts toward keeping the heading
        // visible.
        if (mShowLoading != visible) {
            mShowLoading = visible;
            notifyChanged();
        }
    }

    @Override
    public void refreshCardStyle() {
        // Sorts first so card positions follow the current order, then recomputes card types and
        // rebinds only the children whose type differs from their last one.
        sortPreferences();
        initCardStyle(null);
        // The visible list is walked while holding this object's lock.
        synchronized (this) {
            for (Preference preference : mVisiblePreferences) {
                if (LogUtils2.isDebug) {
                    LogUtils2.debug(TAG, preference.getTitle() + " lastCardType =  " + preference.getLastCardType() + ",current=" + preference.getCardType());
                }
                if (preference.getLastCardType() != preference.getCardType()) {
                    preference.notifyChanged();
                }
            }
        }
    }
}
