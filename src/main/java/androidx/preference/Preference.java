/*
 * Reads one setting's attributes through a single sorted attribute array, keeps its value in the
 * shared preferences of a lazily made PreferenceManager, and binds it to a list row. The first
 * onBindViewHolder sets the initial value and starts watching the enabled accessibility services;
 * onPrepareForRemoval stops watching and drops the row. Vendor list rows go to onBindVivoHolder,
 * while any other row gets its title, summary and icon views filled. notifyChanged rebinds only
 * the last bound row, so a change made before any bind shows at the first bind.
 */
package androidx.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.AbsSavedState;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.torviria.widget.listitem.VListContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vclick.drawable.ClickDrawable;

/**
 * One setting: key, title, summary, icon and enabled state from its attributes, its value kept in
 * the default shared preferences, bound to a list row (a vendor list item or a plain row).
 */
public class Preference extends VPreference {
    public interface SummaryProvider<T extends Preference> {
        CharSequence provideSummary(T preference);
    }

    public interface OnPreferenceChangeListener {
        boolean onPreferenceChange(Preference preference, Object newValue);
    }

    /**
     * Sorted because obtainStyledAttributes needs ascending ids; index() then finds each
     * attribute's position by binary search, so the order the ids are listed in here does not
     * matter.
     */
    private static final int[] ATTRS = sorted(android.R.attr.key, android.R.attr.title, android.R.attr.summary,
            android.R.attr.icon, android.R.attr.widgetLayout, android.R.attr.order, android.R.attr.enabled,
            android.R.attr.persistent, android.R.attr.defaultValue, android.R.attr.iconSpaceReserved);

    protected Context mContext;
    /**
     * One listener shared by every bound row; it goes through performClick, so a disabled
     * preference ignores taps.
     */
    protected final View.OnClickListener mClickListener = v -> performClick();
    /** The plain (non-vendor) row this preference was last bound to. */
    protected View mGoogleItemView;
    private final String mKey;
    private final CharSequence mTitle;
    private final CharSequence mSummary;
    private final Drawable mIcon;
    private final int mWidgetLayoutResId;
    private final int mOrder;
    private final boolean mEnabled;
    private final boolean mPersistent;
    private final boolean mIconSpaceReserved;
    private Object mDefaultValue;
    /**
     * Set by the first bind, so the initial value and the accessibility observer are set up once,
     * however often the row is bound again.
     */
    private boolean mInitialValueSet;
    private SummaryProvider mSummaryProvider;
    private OnPreferenceChangeListener mOnChangeListener;
    private PreferenceManager mPreferenceManager;
    private PreferenceViewHolder mHolder;
    private ContentObserver mAccessObserver;
    private final List<Preference> mDependents = new ArrayList<>();

    private static int[] sorted(int... attrs) {
        Arrays.sort(attrs);
        return attrs;
    }

    /**
     * Returns the position of attr in ATTRS, or a negative value when attr is absent; every
     * attribute the constructor passes is in ATTRS.
     */
    private static int index(int attr) {
        return Arrays.binarySearch(ATTRS, attr);
    }

    public Preference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        mContext = context;
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS, defStyleAttr, defStyleRes);
        mKey = a.getString(index(android.R.attr.key));
        mTitle = a.getText(index(android.R.attr.title));
        mSummary = a.getText(index(android.R.attr.summary));
        mIcon = a.getDrawable(index(android.R.attr.icon));
        mWidgetLayoutResId = a.getResourceId(index(android.R.attr.widgetLayout), 0);
        // A preference with no order gets Integer.MAX_VALUE, so PreferenceGroup's sort places it
        // after every ordered one; equal orders keep their insertion order because List.sort is
        // stable.
        mOrder = a.getInt(index(android.R.attr.order), Integer.MAX_VALUE);
        mEnabled = a.getBoolean(index(android.R.attr.enabled), true);
        mPersistent = a.getBoolean(index(android.R.attr.persistent), true);
        mIconSpaceReserved = a.getBoolean(index(android.R.attr.iconSpaceReserved), false);
        // The default is parsed, by the subclass's onGetDefaultValue, only when the attribute is
        // present; otherwise mDefaultValue stays null, and that null is what reaches
        // onSetInitialValue.
        if (a.hasValue(index(android.R.attr.defaultValue))) {
            mDefaultValue = onGetDefaultValue(a, index(android.R.attr.defaultValue));
        }
        a.recycle();
        loadVivoStyleRes(context, attrs, defStyleAttr, defStyleRes);
    }

    public Context getContext() {
        return mContext;
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public CharSequence getSummary() {
        // Once a summary provider is set, it replaces the attribute summary entirely, even when it
        // returns null.
        return mSummaryProvider != null ? mSummaryProvider.provideSummary(this) : mSummary;
    }

    public void setSummaryProvider(SummaryProvider summaryProvider) {
        mSummaryProvider = summaryProvider;
        notifyChanged();
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public boolean isIconSpaceReserved() {
        return mIconSpaceReserved;
    }

    public int getWidgetLayoutResource() {
        return mWidgetLayoutResId;
    }

    public int getOrder() {
        return mOrder;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public PreferenceManager getPreferenceManager() {
        // Made on first use when none is held; the file name comes from the context's package, so
        // preferences of the same package share one file.
        if (mPreferenceManager == null) {
            mPreferenceManager = new PreferenceManager(mContext);
        }
        return mPreferenceManager;
    }

    public boolean isPersistent() {
        // A preference with a null or empty key never reads or writes storage, whatever the
        // persistent attribute says.
        return mPersistent && !TextUtils.isEmpty(mKey);
    }

    private SharedPreferences prefs() {
        return getPreferenceManager().getSharedPreferences();
    }

    protected boolean persistString(String value) {
        if (!isPersistent()) {
            return false;
        }
        // apply() writes in the background and returns at once, so true means the value was handed
        // over, not that it is on disk.
        prefs().edit().putString(mKey, value).apply();
        return true;
    }

    protected String getPersistedString(String defaultReturnValue) {
        // Returns the given default when the preference is not persistent or when nothing is
        // stored under the key yet.
        return isPersistent() ? prefs().getString(mKey, defaultReturnValue) : defaultReturnValue;
    }

    protected boolean persistBoolean(boolean value) {
        if (!isPersistent()) {
            return false;
        }
        prefs().edit().putBoolean(mKey, value).apply();
        return true;
    }

    protected boolean getPersistedBoolean(boolean defaultReturnValue) {
        return isPersistent() ? prefs().getBoolean(mKey, defaultReturnValue) : defaultReturnValue;
    }

    /** Asks the change listener whether to take a new value; true without a listener. */
    public boolean callChangeListener(Object newValue) {
        return mOnChangeListener == null || mOnChangeListener.onPreferenceChange(this, newValue);
    }

    public void notifyDependencyChange(boolean disableDependents) {
        // Each dependent with a bound row has that row enabled when disableDependents is false and
        // disabled when it is true. Unbound dependents are skipped, and a later bind resets a
        // dependent's row to its own isEnabled value.
        for (Preference dependent : mDependents) {
            if (dependent.mHolder != null) {
                dependent.setEnabledStateOnViews(dependent.mHolder.itemView, !disableDependents);
            }
        }
    }

    public boolean shouldDisableDependents() {
        return !isEnabled();
    }

    /** Binds the last bound row again, so it shows the current state. */
    public void notifyChanged() {
        if (mHolder != null) {
            onBindViewHolder(mHolder);
        }
    }

    public Object onGetDefaultValue(TypedArray a, int index) {
        return null;
    }

    /** Takes the stored value, or the default one, when the preference is first shown. */
    public void onSetInitialValue(Object defaultValue) {
    }

    public void onClick() {
    }

    public void performClick() {
        if (isEnabled()) {
            onClick();
        }
    }

    /** Called when the running accessibility services change, while the preference is shown. */
    public void onAccessResponse() {
    }

    public void onPrepareForRemoval() {
        // Unregisters the observer made on the first bind and nulls it, so a second call does
        // nothing; mInitialValueSet is left as it is, so a bind after this sets up neither the
        // initial value nor the observer again.
        if (mAccessObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mAccessObserver);
            mAccessObserver = null;
        }
        mHolder = null;
    }

    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfoCompat info) {
    }

    public void setBadgeVisibility(boolean badgeVisibility) {
        if (mShowBadge != badgeVisibility) {
            mShowBadge = badgeVisibility;
            notifyChanged();
        }
    }

    /** Custom widget shown at the end of the row. */
    public void setWidget(View widgetView) {
        mWidgetView = widgetView;
        notifyChanged();
    }

    public void setWidgetVisibility(boolean visible) {
        mShowWidget = visible;
        notifyChanged();
    }

    /** Press background of a vendor row whose whole row takes the click. */
    public void setListBackground(VListContent listContent, boolean itemClick) {
        // Makes a fresh click drawable on each call; passing false removes whatever background the
        // row had, not just the click one.
        listContent.setBackground(itemClick ? new ClickDrawable(mContext) : null);
    }

    public void setEnabledStateOnViews(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Walks the whole view tree depth first, so every nested child ends in the same
            // enabled state as the row.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                setEnabledStateOnViews(group.getChildAt(i), enabled);
            }
        }
    }

    public void onBindViewHolder(PreferenceViewHolder holder) {
        // Kept so that notifyChanged, and other preferences' notifyDependencyChange, can reach
        // this row later.
        mHolder = holder;
        if (!mInitialValueSet) {
            mInitialValueSet = true;
            // Runs before the row is filled, so a value the subclass loads here already shows in
            // this same bind.
            onSetInitialValue(mDefaultValue);
            // The main-looper handler makes onAccessResponse run on the UI thread; the observer
            // watches the secure setting that lists the enabled accessibility services, without
            // descendants.
            mAccessObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange) {
                    onAccessResponse();
                }
            };
            mContext.getContentResolver().registerContentObserver(
                    Settings.Secure.getUriFor(Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES), false, mAccessObserver);
        }
        View row = holder.itemView;
        // Vendor rows return early, leaving mGoogleItemView and the plain title, summary and icon
        // lookups untouched.
        if (row instanceof VListContent) {
            onBindVivoHolder(row);
            return;
        }
        mGoogleItemView = row;
        // Each view is filled only if the row has it with the expected type, so a layout may leave
        // out any of title, summary or icon.
        View title = holder.findViewById(android.R.id.title);
        if (title instanceof TextView) {
            ((TextView) title).setText(getTitle());
        }
        View summary = holder.findViewById(android.R.id.summary);
        if (summary instanceof TextView) {
            ((TextView) summary).setText(getSummary());
            // A null or empty summary hides the view, so the row shows no blank line.
            summary.setVisibility(TextUtils.isEmpty(getSummary()) ? View.GONE : View.VISIBLE);
        }
        View icon = holder.findViewById(android.R.id.icon);
        if (icon instanceof ImageView) {
            ((ImageView) icon).setImageDrawable(mIcon);
        }
        row.setOnClickListener(mClickListener);
        setEnabledStateOnViews(row, isEnabled());
    }

    /** Binds a vendor list row: title, subtitle (or summary), badge, click and enabled state. */
    public void onBindVivoHolder(View view) {
        // The cast holds because onBindViewHolder calls this only for VListContent rows; any other
        // caller must pass one too, or the cast throws ClassCastException.
        mListContent = (VListContent) view;
        mListContent.setTitle(getTitle());
        // A non-empty subtitle set on this preference wins over both the summary attribute and any
        // summary provider.
        mListContent.setSubtitle(!TextUtils.isEmpty(mSubtitle) ? mSubtitle : getSummary());
        mListContent.setBadgeVisible(mShowBadge);
        mListContent.setOnClickListener(mClickListener);
        setEnabledStateOnViews(view, isEnabled());
    }

    public Parcelable onSaveInstanceState() {
        // A plain preference saves nothing; a subclass can return its own state instead.
        return BaseSavedState.EMPTY_STATE;
    }

    public void onRestoreInstanceState(Parcelable state) {
        // Accepts only the empty state or null; any other Parcelable is state meant for a
        // subclass, so this throws.
        if (state != BaseSavedState.EMPTY_STATE && state != null) {
            throw new IllegalArgumentException("Wrong state class -- expecting Preference State");
        }
    }

    public static class BaseSavedState extends AbsSavedState {
        public static final Parcelable.Creator<BaseSavedState> CREATOR = new Parcelable.Creator<BaseSavedState>() {
            @Override
            public BaseSavedState createFromParcel(Parcel in) {
                return new BaseSavedState(in);
            }

            @Override
            public BaseSavedState[] newArray(int size) {
                return new BaseSavedState[size];
            }
        };

        public BaseSavedState(Parcel source) {
            super(source);
        }

        public BaseSavedState(Parcelable superState) {
            super(superState);
        }
    }
}
