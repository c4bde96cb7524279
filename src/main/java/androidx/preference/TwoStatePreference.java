/*
 * Keeps a boolean checked value for a preference, saves it with persistBoolean, and shows it in a
 * list row whose switch is a VLoadingMoveBoolButton. The code has two modes. When mTempItemClick
 * is true, a click on the whole row toggles the value through onClick. Otherwise the switch's own
 * checked callback runs onPerformCheckedChanged and performSwitchCheck. Optional waiting is also
 * supported: a wait listener and a wait type are kept as tags on a private placeholder view,
 * resetNotWaitChange turns them into the button's not-wait flag for the current value, and
 * stopWaiting ends loading and commits the final value. Fast repeated toggles are debounced
 * through a main-looper Handler.
 */
package androidx.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.StringRes;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.ColorUtils2;
import com.torviria.core.utils.LogUtils2;
import com.torviria.core.utils.ResourceUtils;
import com.torviria.core.utils.RomVersionUtils;
import com.torviria.core.utils.ViewUtils;
import com.torviria.widget.components.switches.VLoadingMoveBoolButton;
import com.torviria.widget.components.switches.VMoveBoolButton;
import com.torviria.widget.listitem.VListContent;

import accessibility.AccessibilityStatusUtils;

/**
 * mChecked is the committed value. mTempChecked follows what the switch last reported. Each
 * setChecked, setCheckedAlways and refreshChecked path writes both together.
 */
public abstract class TwoStatePreference extends Preference {

    /**
     * Wait type under which resetNotWaitChange turns waiting on whatever the current value is, and
     * under which stopWaiting leaves waiting turned on.
     */
    public static final int BOTH_WAIT = 2;

    /**
     * Message code for the delayed checked change posted by onPerformClickCheckedChanged and
     * handled by mCheckedChangeHandler.
     */
    private static final int MSG_CHEKECED_CHANGED = 1024;
    private static final String TAG = "vandroidxpreference_5.1.1.1_VTwoStatePreference";

    /**
     * Read by isChecked, shouldDisableDependents and syncSummaryView, so changing it directly
     * skips persistence and view refresh.
     */
    protected boolean mChecked;
    /**
     * Stays false until the first set. This lets setChecked persist the first value even when it
     * equals the field's default of false.
     */
    private boolean mCheckedSet;
    /**
     * When true, dependents are disabled while checked instead of while unchecked; see
     * shouldDisableDependents.
     */
    private boolean mDisableDependentsState;
    /**
     * Spoken on/off words, looked up in the constructor by resource name. They are used for
     * announcements and for accessibility state descriptions.
     */
    protected CharSequence mTextOn;
    protected CharSequence mTextOff;
    /**
     * onPerformClickCheckedChanged updates this before mChecked. The debounced handler then passes
     * it on, and initSwitchButtonRom14 compares it with the button's state.
     */
    protected boolean mTempChecked;
    /**
     * Recomputed by refreshAccessState as mIsItemClick OR accessibility services running. It
     * decides whether clicks go through the row (true) or through the switch callback (false).
     */
    protected boolean mTempItemClick;
    private CharSequence mSummaryOff;
    private CharSequence mSummaryOn;
    protected VLoadingMoveBoolButton mVLoadingMoveBoolButton;
    private VMoveBoolButton mVMoveBoolButton;
    protected boolean notifySuspend = true;
    /**
     * Set to true by the style-loading override and by setInit. Set to false once
     * initSwitchButtonRom14 has configured the button's wait behaviour.
     */
    protected boolean isDefaultInit = true;
    /**
     * Mirrors the not-wait flag that resetNotWaitChange last gave the button. onClick uses it to
     * decide whether to commit the new value at once.
     */
    private boolean mIsNotWait;
    @Nullable
    private VMoveBoolButton.OnWaitListener mOnWaitListener;
    /**
     * Cached copy of the wait-type tag. It is -1 until a type is set, and resetNotWaitChange's
     * default branch treats -1 as never waiting.
     */
    private int mWaitType = -1;
    /**
     * Waits only when turning off. resetNotWaitChange sets not-wait = !isChecked, so while checked
     * (the next toggle turns it off) not-wait is false and the button waits.
     */
    public static final int ON_TO_OFF = 0;
    /**
     * Waits only when turning on. Not-wait = isChecked, so while unchecked not-wait is false and
     * the switch-on toggle waits.
     */
    public static final int OFF_TO_ON = 1;
    /**
     * Bound to the main looper so the delayed message runs on the UI thread. It reads mTempChecked
     * when the message is handled, not when it was posted, so the latest reported value wins.
     */
    private final Handler mCheckedChangeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == MSG_CHEKECED_CHANGED){
                onPerformCheckedChanged(mVLoadingMoveBoolButton,mTempChecked);
            }
        }
    };
    /**
     * Detached view used only as a tag store for the wait listener and wait type. The values are
     * kept here, not on a bound row, so they survive rebinding and can be set before any row
     * exists.
     */
    private View singleView;
    /**
     * Reused buffer for accessibility content descriptions; it is emptied after each use.
     */
    private StringBuilder mAccessNewText;

    public TwoStatePreference(@NonNull Context context) {
        this(context, null);
    }

    public TwoStatePreference(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }



    public TwoStatePreference(@NonNull Context context, @Nullable AttributeSet attrs,
            int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * The placeholder view is created here, before any code reads the wait tags from it. The
     * on/off words come from the platform's android string resources, looked up by name.
     */
    public TwoStatePreference(@NonNull Context context, @Nullable AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        singleView = new View(context);
        mTextOn = ResourceUtils.getString(context, ResourceUtils.getIdentifier2(mContext, "accessibility_shortcut_menu_item_status_on", "string", "android"));
        mTextOff = ResourceUtils.getString(context, ResourceUtils.getIdentifier2(mContext, "accessibility_shortcut_menu_item_status_off", "string", "android"));
    }

    /**
     * Passes this preference to the manager's tree-click listener. It does nothing when there is
     * no manager or no listener.
     */
    private void callPreferenceTreeClick() {
        if (LogUtils2.isDebug) {
            LogUtils2.debug(TAG, "callPreferenceTreeClick ");
        }
        PreferenceManager pm = getPreferenceManager();
        if (pm != null) {
            PreferenceManager.OnPreferenceTreeClickListener tClick = pm.getOnPreferenceTreeClickListener();
            if (tClick != null) {
                tClick.onPreferenceTreeClick(this);
            }
        }
    }


    /**
     * Announces the new state first. In switch mode, performSwitchCheck asks the change listener
     * and reverts the button if the change is refused. In row mode, a refused value is written
     * back as its opposite. For example, turning on with a listener that returns false calls
     * setCheckedAlways(false) and returns before the wait state is reapplied.
     */
    private void onPerformCheckedChanged(View buttonView, boolean isChecked){
        LogUtils2.debug(TAG,"onPerformCheckedChanged isChecked="+ isChecked );
        buttonView.announceForAccessibility(isChecked ? mTextOn : mTextOff);
        if (!mTempItemClick) {
            performSwitchCheck(isChecked);
        } else {
            if (LogUtils2.isDebug) {
                LogUtils2.debug(TAG, "onCheckedChanged callChangeListener");
            }
            if (!callChangeListener(isChecked)) {
                setCheckedAlways(!isChecked);
                return;
            } else {
                setCheckedAlways(isChecked);
            }
        }
        resetNotWaitChange(isChecked);
    }


    /**
     * Unlike setChecked, this writes and persists even when the value is unchanged. It rebinds the
     * view in switch mode without accessibility services, or when the value changed and no button
     * exists to animate. In row mode with accessibility services and a bound button, it animates
     * the button instead. Any other combination only stores the value.
     */
    private void setCheckedAlways(boolean checked) {
        if (LogUtils2.isDebug) {
            LogUtils2.debug(TAG, "setCheckedAlways checked=" + checked + ",mChecked=" + mChecked);
        }
        final boolean changed = mChecked != checked;
        mChecked = checked;
        mTempChecked = checked;
        mCheckedSet = true;
        persistBoolean(checked);
        if ((!mTempItemClick && !AccessibilityStatusUtils.readAccessibilityServicesStatus(mContext)) || (changed && mVLoadingMoveBoolButton == null)) {
            if (LogUtils2.isDebug) {
                LogUtils2.debug(TAG, "setCheckedAlways notifyChanged");
            }
            notifyDependencyChange(shouldDisableDependents());
            notifyChanged();
        } else if (mTempItemClick && AccessibilityStatusUtils.readAccessibilityServicesStatus(mContext)
                && mVLoadingMoveBoolButton != null) {
            if (LogUtils2.isDebug) {
                LogUtils2.debug(TAG, "setCheckedAlways VLoadingMoveBoolButton Anim");
            }
            notifyDependencyChange(shouldDisableDependents());
            mVLoadingMoveBoolButton.setChecked(checked);
            resetNotWaitChange(checked);
        }
    }


    /**
     * Acts only while the button is loading; an exception from the button is logged and swallowed.
     */
    public void endLoading() {
        if (mVLoadingMoveBoolButton != null && mVLoadingMoveBoolButton.isLoading()) {
            try{
                mVLoadingMoveBoolButton.endLoading();
            } catch (Exception e){
                LogUtils2.error(TAG, "endLoading error:" + e);
            }
        }
    }

    public boolean getDisableDependentsState() {
        return mDisableDependentsState;
    }


    @Nullable
    public CharSequence getSummaryOff() {
        return mSummaryOff;
    }


    @Nullable
    public CharSequence getSummaryOn() {
        return mSummaryOn;
    }

    public VMoveBoolButton getSwitchButton() {
        return mVMoveBoolButton;
    }

    public VLoadingMoveBoolButton getSwitchLoadingButton() {
        return mVLoadingMoveBoolButton;
    }

    /**
     * Read from the placeholder view's tag, not from a field, so it returns whatever
     * setOnWaitListener last stored; null means no waiting.
     */
    @Override
    public Object getWaitListener() {
        Object listener = ViewUtils.getTag(singleView,
                R.id.torviria_switch_waitlistener_rom14);
        if (LogUtils2.isDebug) {
            LogUtils2.debug(TAG, "getWaitListener mOnWaitListener=" + listener);
        }
        return listener;
    }

    /**
     * Refreshes mWaitType from the tag only when the tag holds an Integer; otherwise it returns
     * the cached value, -1 at first.
     */
    public int getWaitType() {
        Object object = ViewUtils.getTag(singleView,
                R.id.torviria_switch_waittype_rom14);
        if (object instanceof Integer) {
            mWaitType = (int) object;
            if (LogUtils2.isDebug) {
                LogUtils2.debug(TAG, getTitle()+" getWaitType mWaitType=" + mWaitType);
            }
        }
        return mWaitType;
    }


    /**
     * Binds a row, which must be a VListContent; the cast throws otherwise. The mode is refreshed
     * first so the background and click handling match the current accessibility status.
     */
    public void initListContentLayout(View view) {
        refreshAccessState();

        mListContent = (VListContent) view;
        mListContent.setOnClickListener(mClickListener);
        if (mAppIconSize != -1) {
            mListContent.setIconSize(mAppIconSize);
        }
        Drawable icon = null;
        if (mShowIcon) {
            icon = getIcon();
        }
        mListContent.setIcon(icon);
        // A shown icon slot with an explicit size but no drawable is made INVISIBLE when icon
        // space is reserved (keeping the gap) and GONE otherwise.
        if (mShowIcon){
            if ((getIcon() == null) && (mAppIconSize != -1)) {
                mListContent.getIconView().setVisibility(isIconSpaceReserved()? View.INVISIBLE : View.GONE);
            }
        }
        mListContent.setTitle(getTitle());
        if (!getCustomWidget()) {
            mListContent.setWidgetType(3);
        }
        mListContent.setBadgeVisible(mShowBadge);

        // Row mode gets a clickable background. Under a global theme with card type -1, a themed
        // drawable replaces it.
        if (mTempItemClick) {
            setListBackground(mListContent, true);
            if (ColorUtils2.isGlobalThemeEnabled(mContext) && getCardType() == -1) {
                mListContent.setBackground(ResourceUtils.getDrawable(mContext,ColorUtils2.resolveThemeResId(mContext, com.torviria.widget.vclickdrawable.R$color.torviria_vclickdrawable_background_rom13_5, true, "vigour_preference_unround_light", "drawable", "vivo")));
            }
        }
        // The enabled state is applied before the switch is wired, so the switch set up below
        // starts from the row's current enabled state.
        setEnabledStateOnViews(view, isEnabled());
        LogUtils2.debug(TAG, "initSwitchButtonRom14");
        initSwitchButtonRom14(mListContent);
    }

    /**
     * Returns early for custom widgets, which leaves mVLoadingMoveBoolButton as it was. Otherwise
     * it wires the row's switch view, which must be a VLoadingMoveBoolButton.
     */
    public void initSwitchButtonRom14(VListContent mListContent) {
        if (getCustomWidget()) {
            LogUtils2.debug(TAG, "SwitchButton Custom");
            return;
        }

        final VLoadingMoveBoolButton buttonLoading = (VLoadingMoveBoolButton) mListContent.getSwitchView();
        // Listeners with empty bodies are in place while the button is configured below. The real
        // checked listener is set only after setCheckedDirectly and refreshState have run.
        buttonLoading.setComptCheckedChangedListener(new VLoadingMoveBoolButton.OnComptCheckedChangedListener() {
            @Override
            public void onCheckedChanged(View buttonView, boolean isChecked) {

            }
        });
        buttonLoading.setOnBBKCheckedChangeListener(new VMoveBoolButton.OnBBKCheckedChangeListener() {
            @Override
            public void onCheckedChanged(VMoveBoolButton vMoveBoolBtn, boolean isChecked) {

            }
        });
        mVLoadingMoveBoolButton = buttonLoading;
        // The row presents itself to accessibility as one switch carrying title, subtitle and
        // state. The inner button is taken out of focus and out of accessibility so there is a
        // single target.
        if (mAccessClickable){
            mListContent.setAccessibilityDelegate(new View.AccessibilityDelegate(){
                @Override
                public void onInitializeAccessibilityNodeInfo(View host,
                        AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setStateDescription(isChecked() ? mTextOn : mTextOff);
                    if (mAccessNewText == null) {
                        mAccessNewText =  new StringBuilder();
                    }
                    mAccessNewText.append(getTitle());
                    if (!TextUtils.isEmpty(mSubtitle)) {
                        mAccessNewText.append(".").append(mSubtitle);
                    }
                    info.setContentDescription(mAccessNewText.toString());
                    info.setClassName(Switch.class.getName());
                    info.setCheckable(true);
                    mAccessNewText.setLength(0);
                }
            });
            mVLoadingMoveBoolButton.setFocusable(false);
            mVLoadingMoveBoolButton.setFocusableInTouchMode(false);
            mVLoadingMoveBoolButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
        mVMoveBoolButton = buttonLoading.getMoveBoolButton();
        mVLoadingMoveBoolButton.setThemeMode(VThemeIconUtils.getThemeMode());

        // With a wait listener, checked callbacks and waiting are turned on, and
        // resetNotWaitChange then narrows waiting by wait type and current value. Without one, the
        // button toggles at once and calls no listener.
        if (getWaitListener() != null && mVLoadingMoveBoolButton != null) {
            mVLoadingMoveBoolButton.setCheckedCallBack(true);
            mVLoadingMoveBoolButton.setNotWait(false);
            mVLoadingMoveBoolButton.setOnWaitListener((VMoveBoolButton.OnWaitListener) getWaitListener());
            isDefaultInit = false;
            resetNotWaitChange(isChecked());
        } else if (mVLoadingMoveBoolButton != null){
            mVLoadingMoveBoolButton.setCheckedCallBack(false);
            mVLoadingMoveBoolButton.setNotWait(true);
            mVLoadingMoveBoolButton.setOnWaitListener(null);
            isDefaultInit = false;
        }
        mVLoadingMoveBoolButton.setCallbackType(1);

        LogUtils2.debug(TAG,getTitle()+":initSwitchButtonRom14 isChecked()="+isChecked()+",mVLoadingMoveBoolButton.isChecked()="+mVLoadingMoveBoolButton.isChecked()+",mTempChecked="+mTempChecked);
        // Moves the button to the committed value without animation when it disagrees with
        // mTempChecked, for example when the value was set while no row was bound.
        if(mTempChecked != mVLoadingMoveBoolButton.isChecked()){
            mVLoadingMoveBoolButton.setCheckedDirectly(isChecked());
        }
        buttonLoading.refreshState();
        buttonLoading.setComptCheckedChangedListener(new VLoadingMoveBoolButton.OnComptCheckedChangedListener() {
            @Override
            public void onCheckedChanged(View buttonView, boolean isChecked) {
                // During frequent refresh the direct callback is ignored. The change arrives
                // instead through onPerformClickCheckedChanged and the debounce handler.
                if (mFrequentRefresh){
                    return;
                }
                LogUtils2.debug(TAG,"onCheckedChanged isChecked="+ isChecked +",isChecked()="+isChecked()+",mTempItemClick="+mTempItemClick);
                onPerformCheckedChanged(buttonView, isChecked);
            }

            @Override
            public void onPerformClickCheckedChanged(boolean isChecked) {
                LogUtils2.debug(TAG,getTitle()+" onPerformClickCheckedChanged isChecked="+ isChecked+",mFrequentRefresh="+mFrequentRefresh );
                // For example, three toggles 100 ms apart leave one message, handled 250 ms after
                // the last toggle, which reports the last value.
                mTempChecked = isChecked;
                // Debounce frequent refreshes: handle only the last state change
                if (mFrequentRefresh){
                    mCheckedChangeHandler.removeCallbacksAndMessages(null);
                    mCheckedChangeHandler.sendEmptyMessageDelayed(MSG_CHEKECED_CHANGED,250);
                }
            }
        });

    }

    public boolean isChecked() {
        return mChecked;
    }


    /**
     * Returns false when no button is bound, or when the button throws.
     */
    public boolean isLoading() {
        if (mVLoadingMoveBoolButton != null) {
            try{
                return mVLoadingMoveBoolButton.isLoading();
            } catch (Exception e){
                LogUtils2.error(TAG, "isLoading error:" + e);
                return false;
            }

        }
        return false;
    }

    /**
     * Turns on compatible behaviour through a static call on the button class, then marks
     * initialization as default.
     */
    @Override
    public void loadVivoStyleRes(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr,
                                    int defStyleRes) {
        super.loadVivoStyleRes(context, attrs, defStyleAttr, defStyleRes);
        VLoadingMoveBoolButton.setCompatible(true);
        isDefaultInit = true;
    }

    public void notifySuspend(boolean suspend) {
        notifySuspend = suspend;
    }

    /**
     * Waits 200 ms before recomputing the mode from accessibility status. It does nothing if no
     * row is bound.
     */
    @Override
    public void onAccessResponse() {
        super.onAccessResponse();
        if (LogUtils2.isDebug) {
            LogUtils2.debug(TAG, getTitle() + " ContentObserver onChange ");
        }
        if (mListContent == null){
            return;
        }
        mListContent.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshAccessState();
            }
        }, 200);
    }


    /**
     * In switch mode, row clicks stop after super. In row mode, the click is forwarded to the
     * inner button. The value is committed at once only with no wait type (-1) or when not
     * waiting; otherwise stopWaiting commits it later. Without a button, the change listener
     * decides and setChecked commits.
     */
    @Override
    public void onClick() {
        super.onClick();
        if (LogUtils2.isDebug) {
            LogUtils2.debug(TAG,getTitle() + ",onClick mTempItemClick=" + mTempItemClick + ",mVLoadingMoveBoolButton=" + mVLoadingMoveBoolButton+",mIsNotWait="+mIsNotWait);
        }
        if (!mTempItemClick) {
            return;
        }
        final boolean newValue = !isChecked();
        Boolean accepted = null;
        if (mVLoadingMoveBoolButton != null && mVLoadingMoveBoolButton.getMoveBoolButton() != null) {
            mVLoadingMoveBoolButton.getMoveBoolButton().performClick();
            if (mWaitType == -1 || mIsNotWait){
                mChecked = newValue;
                mTempChecked = newValue;
            }
        } else {
            accepted = callChangeListener(newValue);
            if (accepted) {
                setChecked(newValue);
            }
        }
        // Syncs the standard layout's switch widget. On the button path the change listener has
        // not been asked yet, so it is asked here. For example, newValue true with a refusing
        // listener sets the switch to false.
        if (mGoogleItemView != null) {
            View view = mGoogleItemView.findViewById(android.R.id.switch_widget);
            if (view instanceof Switch) {
                LogUtils2.debug(TAG, "mGoogleItemView view sync");
                ((Switch) view).setChecked((accepted != null ? accepted : callChangeListener(newValue)) ? newValue : !newValue);
            }
        }
    }

    /**
     * A missing attribute defaults to false.
     */
    @Override
    @Nullable
    public Object onGetDefaultValue(@NonNull TypedArray a, int index) {
        return a.getBoolean(index, false);
    }

    /**
     * Applies only when mAccessClickable is set and the ROM version is at least 12. It builds the
     * same description as the row delegate and also reports the checked state.
     */
    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(info);
        if (mAccessClickable && RomVersionUtils.getRomVersion() >= 12) {
            info.setStateDescription(isChecked() ? mTextOn : mTextOff);
            if (mAccessNewText == null) {
                mAccessNewText =  new StringBuilder();
            }
            mAccessNewText.append(getTitle());
            if (!TextUtils.isEmpty(mSubtitle)) {
                mAccessNewText.append(".").append(mSubtitle);
            }
            info.setContentDescription(mAccessNewText.toString());
            info.setClassName(Switch.class.getName());
            info.setCheckable(true);
            info.setChecked(isChecked());
            mAccessNewText.setLength(0);
        }
    }

    /**
     * Releases the button's resources when the preference leaves the hierarchy.
     */
    @Override
    public void onPrepareForRemoval() {
        super.onPrepareForRemoval();
        if (mVLoadingMoveBoolButton != null) {
            mVLoadingMoveBoolButton.release();
        }
    }

    /**
     * Only an object of exactly the SavedState class is unpacked; a subclass or null goes to super
     * unchanged. The restored value goes through setChecked, so it is also persisted.
     */
    @Override
    public void onRestoreInstanceState(@Nullable Parcelable state) {
        if (state == null || !state.getClass().equals(SavedState.class)) {
            // Didn't save state for us in onSaveInstanceState
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState myState = (SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        setChecked(myState.mChecked);
    }

    /**
     * Only non-persistent preferences save the checked value here, because persistent ones reload
     * it from storage.
     */
    @Nullable
    @Override
    public Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        if (isPersistent()) {
            // No need to save instance state since it's persistent
            return superState;
        }

        final SavedState myState = new SavedState(superState);
        myState.mChecked = isChecked();
        return myState;
    }

    /**
     * The stored value wins over the default, and a null default counts as false. Going through
     * setChecked means the first call persists even an unchanged value.
     */
    @Override
    public void onSetInitialValue(@Nullable Object defaultValue) {
        setChecked(getPersistedBoolean((defaultValue == null) ? false : (Boolean) defaultValue));
    }

    /**
     * Refreshes the mode first so the check uses the current accessibility status. In switch mode
     * with a bound button, row-level clicks are swallowed so that only the switch toggles.
     */
    @Override
    public void performClick() {
        refreshAccessState();
        if(mVLoadingMoveBoolButton != null && !mTempItemClick){
            return;
        }
        super.performClick();
    }

    /**
     * A refused change resets the button directly and leaves mChecked alone. Either way
     * super.performClick runs, so click handling fires even on a refusal.
     */
    public void performSwitchCheck(boolean isChecked) {
        if (!callChangeListener(isChecked)) {
            mVLoadingMoveBoolButton.setCheckedDirectly(!isChecked);
        } else {
            setChecked(isChecked);
        }
        super.performClick();
    }

    /**
     * Row mode is on when item click is set or any accessibility service is running. Each call
     * reapplies the matching row background.
     */
    public void refreshAccessState() {
        mTempItemClick = mIsItemClick || AccessibilityStatusUtils.readAccessibilityServicesStatus(mContext);
        if (LogUtils2.isDebug) {
            LogUtils2.debug(TAG,getTitle()+ ",refreshAccessState mTempItemClick=" + mTempItemClick+",mIsItemClick="+mIsItemClick+",readAccessibilityServicesStatus="+AccessibilityStatusUtils.readAccessibilityServicesStatus(mContext));
        }
        if (!mTempItemClick && mListContent != null) {
            setListBackground(mListContent, false);
        }
        if (mTempItemClick && mListContent != null) {
            setListBackground(mListContent, true);
            if (ColorUtils2.isGlobalThemeEnabled(mContext) && getCardType() == -1) {
                mListContent.setBackground(ResourceUtils.getDrawable(mContext,
                        ColorUtils2.resolveThemeResId(mContext, com.torviria.widget.vclickdrawable.R$color.torviria_vclickdrawable_background_rom13_5, true,
                                "vigour_preference_unround_light", "drawable", "vivo")));
            }
        }
    }

    /**
     * Updates and persists the value without rebinding, animating or notifying dependents. It does
     * nothing when the value is unchanged after the first set.
     */
    public void refreshChecked(boolean checked) {
        LogUtils2.debug(TAG,"refreshChecked checked="+ checked + ",mChecked=" + mChecked);
        final boolean changed = mChecked != checked;
        if (changed||!mCheckedSet) {
            mChecked = checked;
            mTempChecked = checked;
            mCheckedSet = true;
            persistBoolean(checked);
        }
    }

    public void resetClickFalg(){
    }

    /**
     * First restores the listener-based defaults, then applies the wait type to the current value.
     * For example, OFF_TO_ON with isChecked false gives not-wait false, so the next toggle on
     * waits.
     */
    public void resetNotWaitChange(boolean isChecked) {
        if (getWaitListener() != null && mVLoadingMoveBoolButton != null) {
            mVLoadingMoveBoolButton.setCheckedCallBack(true);
            mVLoadingMoveBoolButton.setNotWait(false);
            mVLoadingMoveBoolButton.setOnWaitListener((VMoveBoolButton.OnWaitListener) getWaitListener());
        } else if (mVLoadingMoveBoolButton != null){
            mVLoadingMoveBoolButton.setCheckedCallBack(false);
            mVLoadingMoveBoolButton.setNotWait(true);
            mVLoadingMoveBoolButton.setOnWaitListener(null);
        }
        LogUtils2.debug(TAG, "resetNotWaitChange isChecked=" + isChecked + ",mWaitType=" + mWaitType
                + ",mVLoadingMoveBoolButton=" + mVLoadingMoveBoolButton);
        switch (getWaitType()) {
            case ON_TO_OFF:
                if (mVLoadingMoveBoolButton != null) {
                    mIsNotWait = !isChecked;
                    mVLoadingMoveBoolButton.setNotWait(!isChecked);
                }
                break;
            case OFF_TO_ON:
                if (mVLoadingMoveBoolButton != null) {
                    mIsNotWait = isChecked;
                    mVLoadingMoveBoolButton.setNotWait(isChecked);
                }
                break;
            // Waiting stays on for both directions.
            case BOTH_WAIT:
                mIsNotWait = false;
                mVLoadingMoveBoolButton.setNotWait(false);
                break;
            // Covers -1 and any unknown type: the switch never waits.
            default:
                if (mVLoadingMoveBoolButton != null) {
                    mIsNotWait = true;
                    mVLoadingMoveBoolButton.setNotWait(true);
                }
                break;
        }
    }

    /**
     * Rebinds only when the visibility actually changes.
     */
    @Override
    public  void setBadgeVisibility(boolean badgeVisibility) {
        if(mShowBadge != badgeVisibility){
            mShowBadge = badgeVisibility;
            notifyChanged();
        }
    }

    /**
     * Does nothing when the value is the same after the first set; a first set with an equal value
     * only persists. A change rebinds and notifies dependents when accessibility services are off
     * or no button is bound. Otherwise it animates the button and reapplies the wait state without
     * notifying dependents.
     */
    public void setChecked(boolean checked) {
        if (LogUtils2.isDebug) {
            LogUtils2.debug(TAG, "setChecked checked=" + checked + ",mChecked=" + mChecked);
        }
        final boolean changed = mChecked != checked;
        if (changed || !mCheckedSet) {
            mChecked = checked;
            mTempChecked = checked;
            mCheckedSet = true;
            persistBoolean(checked);
            if ((changed && !AccessibilityStatusUtils.readAccessibilityServicesStatus(mContext))
                    || (changed && mVLoadingMoveBoolButton == null)) {
                if (LogUtils2.isDebug) {
                    LogUtils2.debug(TAG, "setChecked notifyChanged");
                }
                notifyDependencyChange(shouldDisableDependents());
                notifyChanged();
            } else if (changed && AccessibilityStatusUtils.readAccessibilityServicesStatus(mContext)
                    && mVLoadingMoveBoolButton != null) {
                if (LogUtils2.isDebug) {
                    LogUtils2.debug(TAG, "setChecked VLoadingMoveBoolButton Anim");
                }
                mVLoadingMoveBoolButton.setChecked(checked);
                resetNotWaitChange(checked);
            } else if (changed) {
                if (LogUtils2.isDebug) {
                    LogUtils2.debug(TAG, "setChecked");
                }
                notifyDependencyChange(shouldDisableDependents());
                notifyChanged();
            }
        }
    }
    /**
     *
     * @param animation 是否播放动画
     */
    public void setChecked(boolean checked,boolean animation) {
        LogUtils2.debug(TAG,"setChecked checked="+ checked + ",mChecked=" + mChecked);
        final boolean changed = mChecked != checked;
        if (changed || !mCheckedSet) {
            mChecked = checked;
            mTempChecked = checked;
            mCheckedSet = true;
            persistBoolean(checked);
            if (changed && !mTempItemClick && !AccessibilityStatusUtils.readAccessibilityServicesStatus(mContext) && !animation) {
                LogUtils2.debug(TAG,"setChecked notifyChanged");
                notifyDependencyChange(shouldDisableDependents());
                notifyChanged();
            } else if (animation) {
                if(mVLoadingMoveBoolButton != null){
                    LogUtils2.debug(TAG,"setChecked Anim");
                    mVLoadingMoveBoolButton.setChecked(checked);
                    resetNotWaitChange(checked);
                }else {
                    LogUtils2.debug(TAG,"setChecked Anim notify");
                    notifyChanged();
                }
                notifyDependencyChange(shouldDisableDependents());
            }
        }
    }

    /**
     * Returns false when no button is bound; otherwise returns the button's own result.
     */
    public boolean setLoadingType(int type) {
        if (mVLoadingMoveBoolButton != null) {
            return mVLoadingMoveBoolButton.setLoadingType(type);
        }
        return false;
    }

    public boolean setLoadingType(int typeOn, int typeOff) {
        if (mVLoadingMoveBoolButton != null) {
            return mVLoadingMoveBoolButton.setLoadingType(typeOn, typeOff);
        }
        return false;
    }

    public void setSummaryOff(@StringRes int summaryResId) {
        setSummaryOff(getContext().getString(summaryResId));
    }

    /**
     * Rebinds only when the unchecked summary is the one currently shown.
     */
    public void setSummaryOff(@Nullable CharSequence summary) {
        mSummaryOff = summary;
        if (!isChecked()) {
            notifyChanged();
        }
    }

    public void setSummaryOn(@StringRes int summaryResId) {
        setSummaryOn(getContext().getString(summaryResId));
    }

    /**
     * Rebinds only when the checked summary is the one currently shown.
     */
    public void setSummaryOn(@Nullable CharSequence summary) {
        mSummaryOn = summary;
        if (isChecked()) {
            notifyChanged();
        }
    }

    public void stopWaiting(boolean isChecked) {
        stopWaiting(isChecked, -1);
    }

    /**
     * Ends loading, moves the button, and sets not-wait from the stored wait type: BOTH_WAIT keeps
     * waiting on, and every other type turns it off. Finally it commits through the animated
     * setChecked. That step persists and notifies dependents only when the value differs from
     * mChecked, in which case resetNotWaitChange also reapplies the wait state.
     */
    public void stopWaiting(boolean isChecked, int type) {
        LogUtils2.debug(TAG, "stopWaiting isChecked=" + isChecked + ",mWaitType=" + getWaitType());
        if (mVLoadingMoveBoolButton != null && mVLoadingMoveBoolButton.isLoading()) {
            LogUtils2.debug(TAG, "stopWaiting endLoading");
            mVLoadingMoveBoolButton.endLoading();
        }
        if (mVLoadingMoveBoolButton != null) {
            mVLoadingMoveBoolButton.setChecked(isChecked);
        }
        if (getWaitType() == BOTH_WAIT) {
            setNotWait(false, getWaitType());
        } else {
            setNotWait(true, getWaitType());
        }
        setChecked(isChecked, true);
    }

    /**
     * Takes effect at the next shouldDisableDependents call; dependents are not notified here.
     */
    public void setDisableDependentsState(boolean disableDependentsState) {
        mDisableDependentsState = disableDependentsState;
    }

    public void setInit(boolean initAni){
        isDefaultInit  = initAni;
    }

    /**
     * The type is stored in the tag even when no button is bound, so a later bind picks it up.
     */
    public void setNotWait(boolean isNotWait, int type) {
        if (mVLoadingMoveBoolButton != null) {
            mVLoadingMoveBoolButton.setNotWait(isNotWait);
        }
        if (LogUtils2.isDebug) {
            LogUtils2.debug(TAG, getTitle() + " setNotWait status=" + type);
        }
        setWaitType(type);
    }

    public void setOnWaitListener(VMoveBoolButton.OnWaitListener listener) {
        // Stores the wait listener and reapplies the wait state for the current value. A null
        // listener returns the switch to immediate, non-waiting toggling.
        mMoveButtonWaitListener = null;
        mOnWaitListener = listener;
        // Stored as a tag so that getWaitListener, and initSwitchButtonRom14 on a later bind, can
        // find it.
        ViewUtils.setTag(singleView,
                R.id.torviria_switch_waitlistener_rom14, listener);
        if (mVLoadingMoveBoolButton != null) {
            resetNotWaitChange(isChecked());
        }
    }

    /**
     * Does not change the button at once; it takes effect at the next resetNotWaitChange.
     */
    public void setWaitType(int type) {
        if (LogUtils2.isDebug) {
            LogUtils2.debug(TAG, getTitle() + " setWaitType type=" + type + ",mListContent=" + mListContent);
        }
        mWaitType = type;
        ViewUtils.setTag(singleView,
                R.id.torviria_switch_waittype_rom14, type);
    }

    /**
     * For example, with mDisableDependentsState false and mChecked false, the result is true and
     * dependents are disabled. Super can also force disabling.
     */
    @Override
    public boolean shouldDisableDependents() {
        boolean result = mDisableDependentsState ? mChecked : !mChecked;
        return result || super.shouldDisableDependents();
    }

    /**
     * Starts only when the button is bound and not already loading; an exception is logged and
     * swallowed.
     */
    public void startLoading() {
        if (mVLoadingMoveBoolButton != null && !mVLoadingMoveBoolButton.isLoading()) {
            try{
                mVLoadingMoveBoolButton.startLoading();
            } catch (Exception e){
                LogUtils2.error(TAG, "startLoading error:" + e);
            }
        }
    }

    /**
     * @Description SavedState, a subclass of {@link AbsSavedState}, will store the state
     * of this preference.
     * It is important to always call through to super methods.
     */
    public static class SavedState extends BaseSavedState {

        /**
         * Written after the super state as an int, 1 for true. The parcel constructor must read it
         * in that same order.
         */
        boolean mChecked;

        public SavedState(Parcel source) {
            super(source);
            mChecked = source.readInt() == 1;
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(mChecked ? 1 : 0);
        }

        /**
         * Parcelable creator that rebuilds SavedState from a parcel when state is restored.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    /**
     * Picks text in this order: the summary for the current state, then the general summary. If
     * both are empty the view is hidden and its text is left as it was. For example, checked with
     * an empty on-summary falls back to getSummary.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void syncSummaryView(View view) {
        if (!(view instanceof TextView)) {
            return;
        }

        TextView summaryView = (TextView) view;

        boolean useDefaultSummary = true;
        if (mChecked && !TextUtils.isEmpty(mSummaryOn)) {
            summaryView.setText(mSummaryOn);
            useDefaultSummary = false;
        } else if (!mChecked && !TextUtils.isEmpty(mSummaryOff)) {
            summaryView.setText(mSummaryOff);
            useDefaultSummary = false;
        }

        if (useDefaultSummary) {
            final CharSequence summary = getSummary();
            if (!TextUtils.isEmpty(summary)) {
                summaryView.setText(summary);
                useDefaultSummary = false;
            }
        }

        int newVisibility = View.GONE;
        if (!useDefaultSummary) {
            // Someone has written to it
            newVisibility = View.VISIBLE;
        }
        // Visibility is set only when it differs, which avoids an extra layout pass.
        if (newVisibility != summaryView.getVisibility()) {
            summaryView.setVisibility(newVisibility);
        }
    }

    /**
     * Uses the platform summary id. A missing view or one that is not a TextView leaves the row
     * unchanged.
     */
    public void syncSummaryView(@NonNull PreferenceViewHolder holder) {
        syncSummaryView(holder.findViewById(android.R.id.summary));
    }
}
