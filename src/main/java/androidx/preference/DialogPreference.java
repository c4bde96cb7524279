/*
 * Reads the dialog title and the positive and negative button texts from the preference's
 * attributes once, at construction. Missing values fall back to the preference title and to the
 * platform's OK and Cancel strings.
 */
package androidx.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

/** Preference that opens a dialog, with its title and button texts from its attributes. */
public abstract class DialogPreference extends Preference {
    private final CharSequence mDialogTitle;
    private final CharSequence mPositiveButtonText;
    private final CharSequence mNegativeButtonText;

    public DialogPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // sorted ids: dialogTitle < positiveButtonText < negativeButtonText
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.dialogTitle,
                android.R.attr.positiveButtonText, android.R.attr.negativeButtonText}, defStyleAttr, defStyleRes);
        CharSequence title = a.getText(0);
        // Without a dialogTitle attribute, the title read by the Preference constructor stands in,
        // and that is itself null when no title is set.
        mDialogTitle = title != null ? title : getTitle();
        CharSequence positive = a.getText(1);
        mPositiveButtonText = positive != null ? positive : context.getText(android.R.string.ok);
        CharSequence negative = a.getText(2);
        mNegativeButtonText = negative != null ? negative : context.getText(android.R.string.cancel);
        // Recycled only after all three reads, because reading from a recycled array fails.
        a.recycle();
    }

    public CharSequence getDialogTitle() {
        return mDialogTitle;
    }

    public CharSequence getPositiveButtonText() {
        return mPositiveButtonText;
    }

    public CharSequence getNegativeButtonText() {
        return mNegativeButtonText;
    }
}
