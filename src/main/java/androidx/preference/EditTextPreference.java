/*
 * Stores a string preference and edits it in a custom dialog that is built on each click and torn
 * down on dismiss. onClick builds the dialog through loadVivoStyleDialog, resets the recorded
 * button, shows the dialog and then tints the cursor from the system colour scheme. The dismiss
 * listener commits the typed text through setText, which persists it, updates dependents and
 * clears the dialog and EditText references. Constructors read the summary-provider flag, then
 * loadVivoStyleRes reads the title, button, hint and input type used when the dialog is built. A
 * separate retry loop keeps asking the input method manager to show the keyboard for up to 1000
 * ms.
 */
package androidx.preference;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.TypedArrayUtils;

import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.ColorUtils2;
import com.torviria.core.utils.LogUtils2;
import com.torviria.core.utils.ResourceUtils;
import com.torviria.core.utils.RomVersionUtils;
import com.torviria.core.utils.ViewUtils;
import com.torviria.widget.button.VButton;

import java.lang.reflect.Method;

/**
 * A {@link Preference} that allows for string
 * input.
 * <p>
 * It is a subclass of {@link DialogPreference} and shows an {@link EditText}
 * in a dialog.
 *
 * <ul>
 * <li>{@link R.styleable#VPreference_veditTextTitle}</li>
 * <li>{@link R.styleable#VPreference_veditTextButton}</li>
 * <li>{@link R.styleable#VPreference_android_hint}</li>
 * <li>{@link R.styleable#VPreference_android_inputType}</li>
 * </ul>
 *
 * <p>This preference will store a string into the SharedPreferences.
 */
public class EditTextPreference extends DialogPreference {

    /**
     * Log tag used by every LogUtils2 call in this class.
     */
    private static final String TAG = "vandroidxpreference_5.1.1.1";

    /**
     * Current value, kept in memory and written through persistString by setText; null until a
     * value is set or restored.
     */
    private String mText;
    /**
     * Context saved by loadVivoStyleRes and used to inflate the dialog layout and resolve cursor
     * colours.
     */
    private Context mContext;


    /**
     * Hook that lets callers adjust the EditText after the dialog has applied its own defaults.
     */
    public interface OnBindEditTextListener {
        /**
         * Called with the {@link EditText} used in this {@link EditTextPreference}. Use this to
         * customize the {@link EditText}, for example, by setting the hint, inputType,
         * inline suggestions, etc.
         *
         * @param editText The {@link EditText} shown in this {@link EditTextPreference}
         */
        void onBindEditText(@NonNull EditText editText);
    }

    /**
     * An empty or null text blocks dependents, on top of whatever the base class decides.
     */
    @Override
    public boolean shouldDisableDependents() {
        return android.text.TextUtils.isEmpty(mText) || super.shouldDisableDependents();
    }

    private CharSequence mEditTextButton;
    private CharSequence mEditTitle;
    /**
     * Which dialog button was pressed last; 0 means none, because onClick resets it before each
     * show.
     */
    private int mWhichButtonClicked;
    /**
     * Holds the dialog title, buttons, listeners and content view that are passed to
     * CustomDialog.createDialog.
     */
    private DialogParams mDialogParams;
    private CharSequence mHints;
    /**
     * Stays TYPE_CLASS_TEXT unless the android:inputType attribute is present.
     */
    private int mInputType = InputType.TYPE_CLASS_TEXT;
    /**
     * Non-null only from the moment the dialog is built until it is dismissed.
     */
    private Dialog mEditTextDialog;
    /**
     * The field inside the current dialog; it is cleared on dismiss, which also ends any
     * soft-input retry loop.
     */
    private EditText mEditText;
    @Nullable
    private OnBindEditTextListener mOnBindEditTextListener;
    private OnButtonTextClickListener mOnButtonTextClickListener;
    /**
     * Style resource id from the style attribute, or -1 when the attribute is absent.
     */
    private int mStyle;

    /**
     * Retries showing the soft input.
     */
    private final Runnable mShowSoftInputRunnable = new Runnable() {
        @Override
        public void run() {
            scheduleShowSoftInputInner();
        }
    };

    /**
     * Reads the useSimpleSummaryProvider flag, which defaults to false, then loads the style
     * attributes used by the dialog.
     */
    public EditTextPreference(
            @NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.EditTextPreference, defStyleAttr, defStyleRes);

        if (TypedArrayUtils.getBoolean(a, R.styleable.EditTextPreference_useSimpleSummaryProvider,
                R.styleable.EditTextPreference_useSimpleSummaryProvider, false)) {
            setSummaryProvider(SimpleSummaryProvider.getInstance());
        }

        a.recycle();
        loadVivoStyleRes(context, attrs, defStyleAttr, defStyleRes);
    }

    public EditTextPreference(@NonNull Context context, @Nullable AttributeSet attrs,
                              int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Takes the default style from the library's editTextPreferenceStyle attribute, or from the
     * platform attribute when the library one is not set.
     */
    public EditTextPreference(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(
                context,
                attrs,
                TypedArrayUtils.getAttr(
                        context,
                        R.attr.editTextPreferenceStyle,
                        android.R.attr.editTextPreferenceStyle));
    }

    public EditTextPreference(@NonNull Context context) {
        this(context, null);
    }


    /**
     * The default value from XML is read as a plain string.
     */
    @Override
    public Object onGetDefaultValue(@NonNull TypedArray a, int index) {
        return a.getString(index);
    }

    /**
     * Uses the stored string when one exists, otherwise the XML default, and routes it through
     * setText so dependents are updated.
     */
    @Override
    public void onSetInitialValue(Object defaultValue) {
        setText(getPersistedString((String) defaultValue));
    }

    @Override
    public void onRestoreInstanceState(@Nullable Parcelable state) {
        // Only an exact SavedState instance is unpacked; a null state or any other class,
        // subclasses included, goes straight to the base class.
        if (state == null || !state.getClass().equals(SavedState.class)) {
            // Didn't save state for us in onSaveInstanceState
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState myState = (SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        setText(myState.mText);
    }

    @Nullable
    @Override
    public Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        // A persistent preference reloads its text from storage, so only a non-persistent one
        // needs to carry the text in the saved state.
        if (isPersistent()) {
            // No need to save instance state since it's persistent
            return superState;
        }

        final SavedState myState = new SavedState(superState);
        myState.mText = getText();
        return myState;
    }

    /**
     * Passing a dialog adopts it and skips building; passing null builds a new one only when none
     * exists yet, so an open dialog is reused as it stands.
     */
    public Dialog loadVivoStyleDialog(Dialog dialog) {
        if (dialog != null) {
            mEditTextDialog = dialog;
        }
        if (mEditTextDialog == null) {
            if (mDialogParams == null) {
                mDialogParams = new DialogParams();
            }
            // Style 2 and the dialog's title and button texts are copied from the DialogPreference
            // settings every time the dialog is built.
            mDialogParams.setStyle(2);
            mDialogParams.setDialogTitle(getDialogTitle());
            mDialogParams.setNegativeButtonText(getNegativeButtonText());
            mDialogParams.setPositiveButtonText(getPositiveButtonText());

            mDialogParams.setNegativeOnClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mWhichButtonClicked = DialogInterface.BUTTON_NEGATIVE;
                    dialog.dismiss();
                }
            });
            // The positive listener only records the choice; the value is read and saved later, in
            // the dismiss listener.
            mDialogParams.setPositiveOnClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mWhichButtonClicked = DialogInterface.BUTTON_POSITIVE;
                }
            });

            // 获取容器
            View messageView = LayoutInflater.from(mContext).inflate(R.layout.vigour_preference_dialog_layout, null);
            // The extra title and the text button are shown only when their attributes gave
            // non-empty text, so empty attributes leave the layout's default visibility.
            if (!TextUtils.isEmpty(mEditTitle)) {
                TextView tvTitle = messageView.findViewById(R.id.message_title);
                if (tvTitle != null) {
                    tvTitle.setText(mEditTitle);
                    tvTitle.setVisibility(View.VISIBLE);
                }
            }
            if (!TextUtils.isEmpty(mEditTextButton)) {
                VButton button = messageView.findViewById(R.id.edit_text_button);
                if (button != null) {
                    button.setText(mEditTextButton);
                    button.setVisibility(View.VISIBLE);
                }
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mOnButtonTextClickListener != null) {
                            mOnButtonTextClickListener.OnButtonTextClick();
                        }
                    }
                });
            }
            mDialogParams.setView(messageView);

            mEditTextDialog = CustomDialog.createDialog(mContext, mDialogParams).getView();
            mEditTextDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The text is committed only here, on dismiss, and only when the positive
                    // button was the last one recorded. onClick resets the field to 0 before each
                    // show, so an earlier positive press does not carry over. setText runs only
                    // when callChangeListener accepts the value.
                    if (mWhichButtonClicked == DialogInterface.BUTTON_POSITIVE && mEditText != null) {
                        String value = mEditText.getText().toString();
                        if (callChangeListener(value)) {
                            setText(value);
                        }
                    }
                    // When caching is enabled, the field is reset to the saved value, which
                    // discards text that was typed and then cancelled.
                    if (mEditText != null) {
                        if (mIsEditTextCache) {
                            mEditText.setText(getText());
                        }
                    }
                    // 100 ms after dismissal, the list row is sent an accessibility event.
                    if (getListContent() != null) {
                        getListContent().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getListContent().sendAccessibilityEvent(128);
                            }
                        }, 100);
                    }
                    // Dropping both references makes the next onClick build a fresh dialog and
                    // stops the keyboard retry loop.
                    mEditTextDialog = null;
                    mEditText = null;
                }
            });

            mEditText = messageView.findViewById(R.id.edit);
            // Resetting the remembered cursor colour to 0 makes the next setEditTextCursorTint
            // call with any non-zero colour apply the tint to this new field.
            mCurrentEditTextCursorColor = 0;
            if (mEditText != null) {
                mEditText.setText(getText());
                if (ColorUtils2.isGlobalThemeEnabled(getContext())) {
                    mEditText.setTextColor(ResourceUtils.getColor2(getContext(), ColorUtils2.resolveThemeResId(getContext(), R.color.vigour_preference_dialog_message_text_color, true, "text_menu_color", "color", "vivo")));
                }

                mEditText.setHint(getHints());
                // The hint colour depends on the merged ROM version: values above 14 use one
                // colour resource, lower values use the other.
                mEditText.setHintTextColor(RomVersionUtils.getMergedRomVersion(getContext()) > 14 ? getContext().getResources().getColor(R.color.torviria_vigour_preference_edit_hint_text_color_rom15_0) : getContext().getResources().getColor(R.color.torviria_vigour_preference_edit_hint_text_color_rom13_5));
                mEditText.setInputType(getInputType());
                mEditText.requestFocus();
                mEditText.setTypeface(Typeface.DEFAULT);
            }

            // Runs after the defaults above, so settings made by the listener win; the EditText
            // passed to it may be null if the layout has no edit view.
            if (mOnBindEditTextListener != null) {
                mOnBindEditTextListener.onBindEditText(mEditText);
            }
        }
        // Places the caret after the stored text, so "abc" puts it at index 3; an exception thrown
        // here is logged and does not stop the dialog.
        if (mEditTextDialog != null && !TextUtils.isEmpty(getText())) {
            try {
                mEditText.setSelection(getText().length());
            } catch (Exception e) {
                LogUtils2.error(TAG, "setSelection error:", e);
            }
        }
        if (mEditTextDialog != null) {
            PreferenceDialogFragmentCompat.Api30Impl.showIme(mEditTextDialog.getWindow());
        }
        // Asks for the keyboard to stay visible and for the window not to resize or pan when the
        // keyboard opens.
        mEditTextDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        return mEditTextDialog;
    }

    /**
     * The base class reads its own attributes first; this override then saves the context and
     * starts from an empty DialogParams.
     */
    @Override
    public void loadVivoStyleRes(@NonNull Context context, @Nullable AttributeSet attrs,
                                 int defStyleAttr, int defStyleRes) {
        super.loadVivoStyleRes(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        mDialogParams = new DialogParams();
        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.VPreference, defStyleAttr, defStyleRes);

        mStyle = a.getResourceId(R.styleable.VPreference_veditTextPreferenceStyle, -1);

        mEditTitle = a.getText(R.styleable.VPreference_veditTextTitle);
        mEditTextButton = a.getText(R.styleable.VPreference_veditTextButton);

        // Hint and input type are overwritten only when the attribute is present, so values set
        // earlier are kept.
        if (a.hasValue(R.styleable.VPreference_android_hint)) {
            mHints = a.getText(R.styleable.VPreference_android_hint);
        }

        if (a.hasValue(R.styleable.VPreference_android_inputType)) {
            mInputType = a.getInt(R.styleable.VPreference_android_inputType, InputType.TYPE_CLASS_TEXT);
        }
        a.recycle();
    }


    /**
     * The row badge is always hidden for this preference.
     */
    @Override
    public void onBindVivoHolder(View holder) {
        super.onBindVivoHolder(holder);
        if (mListContent != null) {
            mListContent.setBadgeVisible(false);
        }
    }

    @Override
    public void onClick() {
        // When the fragment-based dialog is in use, the base class handles the click and none of
        // the dialog state below is touched.
        if (!isLoadFragment) {
            loadVivoStyleDialog(null);
        } else {
            super.onClick();
            return;
        }
        // Reset after building and before showing, so a positive press from an earlier dialog
        // cannot cause a commit on the next dismiss.
        mWhichButtonClicked = 0;
        if (mEditTextDialog != null) {
            mEditTextDialog.show();
            // Each colour callback passes false for needSave, so only the null-or-minus-one check
            // below fills the default cursor colour.
            VThemeIconUtils.applySystemColor(mEditTextDialog.getContext(), VThemeIconUtils.isFollowSystemColor(),
                    new VThemeIconUtils.ISystemColorRom14() {
                        @Override
                        public void setSystemColorByDayModeRom14(int[] systemColorArray) {
                            // In day mode the cursor takes entry 2 of the system colour array, and
                            // in night mode it takes entry 1.
                            setEditTextCursorTint(ColorStateList.valueOf(systemColorArray[2]), PorterDuff.Mode.SRC_IN, false);
                        }

                        @Override
                        public void setSystemColorNightModeRom14(int[] systemColorArray) {
                            setEditTextCursorTint(ColorStateList.valueOf(systemColorArray[1]), PorterDuff.Mode.SRC_IN, false);
                        }

                        @Override
                        public void setSystemColorRom13AndLess(float romVersion) {
                            int primaryColor = VThemeIconUtils.getSystemPrimaryColor();
                            // The value -1 means no primary colour is available, so the cursor
                            // keeps its current tint.
                            if (primaryColor != -1) {
                                setEditTextCursorTint(ColorStateList.valueOf(primaryColor), PorterDuff.Mode.SRC_IN, false);
                            }
                        }

                        @Override
                        public void setViewDefaultColor() {
                            // The default colour is computed once and reused; the resource is
                            // picked by merged ROM version, 15 or higher versus lower.
                            if (mDefaultEditTextCursorColor == null || mDefaultEditTextCursorColor.getDefaultColor() == -1) {
                                mDefaultEditTextCursorColor = ColorStateList.valueOf(RomVersionUtils.getMergedRomVersion(mContext) >= 15 ? ContextCompat.getColor(mContext, R.color.torviria_preference_edit_text_cursor_color_rom15) : ContextCompat.getColor(mContext, R.color.torviria_preference_edit_text_cursor_color_rom13_5));
                            }
                            setEditTextCursorTint(mDefaultEditTextCursorColor, PorterDuff.Mode.SRC_IN, false);
                        }
                    });
        }
    }

    /**
     * Skips the work when the new default colour matches the one already applied; a null tint
     * always goes through and is recorded as -1.
     */
    private void setEditTextCursorTint(ColorStateList tint, PorterDuff.Mode mode, boolean needSave) {
        if (tint == null || tint.getDefaultColor() != mCurrentEditTextCursorColor) {
            if (mEditText != null) {
                Drawable cursorDrawable = mEditText.getTextCursorDrawable();
                mEditText.setTextCursorDrawable(ViewUtils.tintDrawable(cursorDrawable, tint, mode));
                if (needSave) {
                    mDefaultEditTextCursorColor = tint;
                }
                // Remembers the applied colour so repeated theme callbacks with the same value do
                // nothing.
                mCurrentEditTextCursorColor = tint != null ? tint.getDefaultColor() : -1;
            }
        }
    }

    private int mCurrentEditTextCursorColor;
    private ColorStateList mDefaultEditTextCursorColor;

    /**
     * Saves the text to the {@link SharedPreferences}.
     *
     * @param text The text to save
     */
    public void setText(@Nullable String text) {
        // Dependents are notified only when the blocking state flips: changing "" to "abc" turns
        // true into false, while "a" to "b" sends nothing, assuming the base class does not block
        // either way.
        final boolean wasBlocking = shouldDisableDependents();

        mText = text;
        persistString(text);

        final boolean isBlocking = shouldDisableDependents();
        if (isBlocking != wasBlocking) {
            notifyDependencyChange(isBlocking);
        }

        // Runs on every call, even when the value has not changed, so the summary and bound view
        // refresh.
        notifyChanged();
    }

    /**
     * Gets the text of this preference.
     *
     * @return The current preference value
     */
    @Nullable
    public String getText() {
        return mText;
    }

    public int getInputType() {
        return mInputType;
    }

    public CharSequence getHints() {
        return mHints;
    }

    public Dialog getDialog() {
        return mEditTextDialog;
    }

    public EditText getEditText() {
        return mEditText;
    }

    /**
     * When true, a dismiss resets the field to the saved text.
     */
    public void setEditTextCache(boolean cache) {
        mIsEditTextCache = cache;
    }

    @Nullable
    public OnBindEditTextListener getOnBindEditTextListener() {
        return mOnBindEditTextListener;
    }

    public void setOnBindEditTextListener(@Nullable OnBindEditTextListener listener) {
        mOnBindEditTextListener = listener;
    }

    /**
     * Simple {@link androidx.preference.Preference.SummaryProvider SummaryProvider} that returns
     * the {@link EditText}'s text, or a default string if none has been set.
     *
     */
    public static final class SimpleSummaryProvider
            implements SummaryProvider<EditTextPreference> {
        /**
         * Created on the first getInstance call and shared after that.
         */
        private static SimpleSummaryProvider sSimpleSummaryProvider;

        private SimpleSummaryProvider() {
        }

        @NonNull
        public static SimpleSummaryProvider getInstance() {
            if (sSimpleSummaryProvider == null) {
                sSimpleSummaryProvider = new SimpleSummaryProvider();
            }
            return sSimpleSummaryProvider;
        }

        @Override
        @Nullable
        public CharSequence provideSummary(@NonNull EditTextPreference preference) {
            // A null or empty value shows the not_set string instead of a blank summary.
            if (TextUtils.isEmpty(preference.getText())) {
                return preference.getContext().getString(R.string.not_set);
            } else {
                return preference.getText();
            }
        }
    }

    /**
     * Carries the text across instance-state saves for non-persistent preferences; the text is
     * written after the parent state and read back in the same order.
     */
    public static class SavedState extends BaseSavedState {
        String mText;

        public SavedState(Parcel source) {
            super(source);
            mText = source.readString();
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(mText);
        }

        public static final Creator<SavedState> CREATOR =
                new Creator<SavedState>() {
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
     * Returns whether a pending show soft input request is running or not.
     *
     * @return true if the request is running, false if not.
     */
    private boolean hasPendingShowSoftInputRequest() {
        // mShowRequestTime indicates whether the previous request is still pending or not.
        return mShowRequestTime != -1L && mShowRequestTime + 1000L > SystemClock
                .currentThreadTimeMillis();
    }

    /** The time when a request to show soft input entered the queue. */
    private long mShowRequestTime = -1L;

    /** Time in milliseconds for which a request to show soft input stays pending. */
    private static final int SHOW_REQUEST_TIMEOUT = 1000;

    /**
     * Sets whether a pending show soft input request is running or not.
     *
     * @param pending true when a new request to show soft input enters the queue, false when the
     *                request has been consumed by the app.
     */
    private void setPendingShowSoftInputRequest(boolean pending) {
        // Records the clock reading when a request starts; -1 marks no pending request.
        mShowRequestTime = pending ? SystemClock.currentThreadTimeMillis() : -1L;
    }

    /**
     * Requests to show the soft input, retrying while the request is pending until it is
     * accepted.
     */
    @RestrictTo({RestrictTo.Scope.LIBRARY})
    public void scheduleShowSoftInput() {
        // Opens a 1000 ms window and makes the first attempt immediately.
        setPendingShowSoftInputRequest(true);
        scheduleShowSoftInputInner();
    }

    /**
     * Requests to show soft input to IMM.
     */
    @RestrictTo({RestrictTo.Scope.LIBRARY})
    public void scheduleShowSoftInputInner() {
        // If a request starts at t=5000, retries continue only while the clock reads below 6000,
        // after which the loop stops without showing the keyboard.
        if (hasPendingShowSoftInputRequest()) {
            if (mEditText != null && mEditText.isFocused()) {
                // Requests are made only while the field has focus, because the input method
                // manager shows the keyboard for the focused view.
                InputMethodManager imm = (InputMethodManager) mEditText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.showSoftInput(mEditText, 0)) {
                    // Till the show soft input request is accepted, the pending flag must be true.
                    setPendingShowSoftInputRequest(false);
                } else {
                    // Retry until an accepted case emerges.
                    mEditText.removeCallbacks(mShowSoftInputRunnable);
                    // At most one retry is queued at a time, and attempts run every 50 ms until
                    // one is accepted, focus is lost or the window ends.
                    mEditText.postDelayed(mShowSoftInputRunnable, 50L);
                }
            } else {
                // Once the focus is lost from EditText, requests of showing soft input is canceled
                // altogether.
                setPendingShowSoftInputRequest(false);
            }
        }
    }

    @Nullable
    public OnButtonTextClickListener getOnButtonTextClickListener() {
        return mOnButtonTextClickListener;
    }

    /**
     * The listener is called from the optional text button in the dialog; null removes it.
     */
    public void setOnButtonTextClickListener(@Nullable OnButtonTextClickListener listener) {
        mOnButtonTextClickListener = listener;
    }

    public interface OnButtonTextClickListener {
        void OnButtonTextClick();
    }

    /**
     * Has an effect only while a dialog exists; otherwise it logs and returns.
     */
    public void setCanPlayMoveAnimation(boolean canPlayMoveAnimation) {
        try {
            if (mEditTextDialog == null) {
                LogUtils2.debug(TAG, "setCanPlayMoveAnimation mEditTextDialog is null");
                return;
            }
            WindowManager.LayoutParams params = mEditTextDialog.getWindow().getAttributes();
            // getDeclaredMethod finds only methods declared on the runtime class of the window's
            // LayoutParams; any lookup or invoke failure is caught and logged, and the attributes
            // are left unchanged.
            Method method = params.getClass().getDeclaredMethod("setCanPlayMoveAnimation", boolean.class);
            method.setAccessible(true);
            method.invoke(params, canPlayMoveAnimation);
            LogUtils2.debug(TAG, "setCanPlayMoveAnimation success");
        } catch (Exception e) {
            LogUtils2.error(TAG, "setCanPlayMoveAnimation :", e);
        }
    }
}
