/*
 * Wraps a platform dialog that the subclass builds once from a context and the dialog parameters;
 * createDialog picks the VCustomDialog subclass and getView returns the built dialog.
 */
package androidx.preference;

import android.app.Dialog;
import android.content.Context;

/** A preference's dialog, built from its parameters by the subclass. */
public abstract class CustomDialog {
    protected final Context mContext;
    private final Dialog mDialog;

    public CustomDialog(Context context, DialogParams dialogParams) {
        mContext = context;
        // This runs inside the base constructor, before the subclass's own field initialisers have
        // run.
        mDialog = initDialog(context, dialogParams);
    }

    public abstract Dialog initDialog(Context context, DialogParams dialogParams);

    public static CustomDialog createDialog(Context context, DialogParams dialogParams) {
        return new VCustomDialog(context, dialogParams);
    }

    public Dialog getView() {
        return mDialog;
    }
}
