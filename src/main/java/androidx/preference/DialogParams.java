/*
 * Plain holder of everything a preference dialog shows: a style number, a title, a custom view,
 * single-choice items with their checked index and click listener, and the two button texts with
 * their listeners. Each setter stores its value as given, with no checks, and each getter returns
 * it, so unset fields read null, or 0 for the style.
 */
package androidx.preference;

import android.content.DialogInterface;
import android.view.View;

/** What a preference's dialog shows: style (1 single choice, 2 custom view), title, view, items, buttons. */
public class DialogParams {
    private int style;
    private CharSequence dialogTitle;
    private View view;
    private CharSequence[] singleChoiceItems;
    /**
     * Starts at -1 until setSingleChoiceItems gives an index; -1 is the value the platform's
     * single-choice lists take for no checked item.
     */
    private int defaultSingleChoiceIndex = -1;
    private DialogInterface.OnClickListener onClickListener;
    private CharSequence negativeButtonText;
    private CharSequence positiveButtonText;
    private DialogInterface.OnClickListener negativeOnClickListener;
    private DialogInterface.OnClickListener positiveOnClickListener;

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public CharSequence getDialogTitle() {
        return dialogTitle;
    }

    public void setDialogTitle(CharSequence dialogTitle) {
        this.dialogTitle = dialogTitle;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public CharSequence[] getSingleChoiceItems() {
        return singleChoiceItems;
    }

    /**
     * Sets the items, checked index and listener together, so all three always come from the same
     * call; the array is kept, not copied, and the index is not checked against its length.
     */
    public void setSingleChoiceItems(CharSequence[] items, int checkedItem,
            DialogInterface.OnClickListener listener) {
        singleChoiceItems = items;
        defaultSingleChoiceIndex = checkedItem;
        onClickListener = listener;
    }

    public int getDefaultSingleChoiceIndex() {
        return defaultSingleChoiceIndex;
    }

    public DialogInterface.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public CharSequence getNegativeButtonText() {
        return negativeButtonText;
    }

    public void setNegativeButtonText(CharSequence text) {
        negativeButtonText = text;
    }

    public CharSequence getPositiveButtonText() {
        return positiveButtonText;
    }

    public void setPositiveButtonText(CharSequence text) {
        positiveButtonText = text;
    }

    public DialogInterface.OnClickListener getNegativeOnClickListener() {
        return negativeOnClickListener;
    }

    public void setNegativeOnClickListener(DialogInterface.OnClickListener listener) {
        negativeOnClickListener = listener;
    }

    public DialogInterface.OnClickListener getPositiveOnClickListener() {
        return positiveOnClickListener;
    }

    public void setPositiveOnClickListener(DialogInterface.OnClickListener listener) {
        positiveOnClickListener = listener;
    }
}
