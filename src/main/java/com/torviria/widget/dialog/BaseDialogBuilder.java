package com.torviria.widget.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Base of the dialog builders: context, theme, the flags of the parts set so far, and two hooks on
 * the built dialog: onDialogCreated when it is created, onDialogShown when it is shown.
 */
public abstract class BaseDialogBuilder {
    /** Receives each dialog the builder creates. */
    public interface DialogHolder {
        void setDialog(AlertDialog dialog);
    }

    /** Kind of builder (2: alert dialog). */
    public int builderType;
    /** Parts set: 1 title, 2 icon, 0x10 message, 0x2000 loading, 0x20000 multi choice, 0x40000 single
     * choice, 0x80000 view, 0x100000 positive button, 0x200000 negative button. */
    public int partFlags;
    public final Context context;
    /** Theme of the dialog. */
    public int theme;
    /** Content view that the builder made itself, whose padding onDialogCreated adjusts; null when none. */
    public View ownContentView;
    public DialogHolder dialogHolder;
    public final DialogInterface.OnShowListener onShowListener = dialog -> onDialogShown((Dialog) dialog);

    public BaseDialogBuilder(Context context, int theme) {
        this.context = context;
        this.theme = theme;
    }

    public Context getContext() {
        return context;
    }

    /** Whether a button is set. */
    public boolean hasButton() {
        return (partFlags & 0x300000) != 0;
    }

    /** Whether a title or an icon is set. */
    public boolean hasTitleOrIcon() {
        return (partFlags & 3) != 0;
    }

    /** Runs on the created dialog, before it is shown. */
    public void onDialogCreated(Dialog dialog) {
    }

    /** Runs when the dialog is shown, once its views exist. */
    public void onDialogShown(Dialog dialog) {
    }

    public abstract BaseDialogBuilder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener);

    public abstract BaseDialogBuilder setTitle(CharSequence title);

    public abstract BaseDialogBuilder setView(View view);

    public abstract BaseDialogBuilder setIcon(Drawable icon);

    public abstract BaseDialogBuilder setMessage(CharSequence message);

    public abstract BaseDialogBuilder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener);

    public abstract BaseDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener);

    public abstract BaseDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener);

    public abstract Dialog create();
}
