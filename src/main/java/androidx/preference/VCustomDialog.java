/*
 * Builds the dialog for a preference from a DialogParams bundle, chosen by style: style 1 gives a
 * single-choice list dialog, style 2 a dialog that wraps a custom view. The built dialog is stored
 * in mVDialog and returned; any other style leaves the field as it was, which is null on the first
 * call. Each button is added only when its label is non-empty.
 */
package androidx.preference;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import alertdialog.AlertDialogBuilder;
import com.torviria.core.utils.ReflectionUtils;
import com.torviria.widget.dialog.VDialog;

class VCustomDialog extends CustomDialog {

    private Dialog mVDialog;

    public VCustomDialog(Context context, DialogParams dialogParams){
        super(context, dialogParams);
    }

    @Override
    public Dialog initDialog(Context context, final DialogParams dialogParams) {
        switch (dialogParams.getStyle()) {
            case 1:
                // Style 1 builds the list with width argument -4, the given items, the preselected
                // index and the item click listener.
                AlertDialogBuilder builder = new AlertDialogBuilder(mContext, -4);
                builder.setSingleChoiceItems(dialogParams.getSingleChoiceItems(),
                        dialogParams.getDefaultSingleChoiceIndex(), dialogParams.getOnClickListener());
                builder.setTitle(dialogParams.getDialogTitle());
                if (!TextUtils.isEmpty(dialogParams.getNegativeButtonText())) {
                    // The negative button runs the caller's listener and then dismisses; the
                    // positive button only runs the caller's listener.
                    builder.setNegativeButton(
                            dialogParams.getNegativeButtonText(),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialogParams.getNegativeOnClickListener().onClick(dialog, which);
                                    dialog.dismiss();
                                }
                            });
                }
                if (!TextUtils.isEmpty(dialogParams.getPositiveButtonText())) {
                    builder.setPositiveButton(
                            dialogParams.getPositiveButtonText(),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialogParams.getPositiveOnClickListener().onClick(dialog, which);

                                }
                            });
                }
                mVDialog = builder.create();
                break;
            case 2:
                int width;
                // Both labels present on a non-overseas build gives width -2, anything else -1; a
                // dialog with only a positive button therefore gets -1.
                if(!TextUtils.isEmpty(dialogParams.getNegativeButtonText()) && !TextUtils.isEmpty(dialogParams.getPositiveButtonText())&& !ReflectionUtils.isOverSeas())
                {
                    width = -2;
                } else {
                    width = -1;
                }
                AlertDialogBuilder builder1 = new AlertDialogBuilder(mContext, width);
                builder1.setTitle(dialogParams.getDialogTitle());
                if (!TextUtils.isEmpty(dialogParams.getNegativeButtonText())) {
                    builder1.setNegativeButton(dialogParams.getNegativeButtonText(), dialogParams.getNegativeOnClickListener());
                }
                if (!TextUtils.isEmpty(dialogParams.getPositiveButtonText())) {
                    builder1.setPositiveButton(dialogParams.getPositiveButtonText(), dialogParams.getPositiveOnClickListener());
                }
                mVDialog = builder1.create();
                // The custom view goes through setCustomView when the builder returned a VDialog,
                // or setView for a plain AlertDialog; any other dialog type gets no view.
                if(mVDialog instanceof VDialog) {
                    ((VDialog)mVDialog).setCustomView(dialogParams.getView());
                } else if(mVDialog instanceof AlertDialog) {
                    ((AlertDialog)mVDialog).setView(dialogParams.getView());
                }
                break;
            default:
        }
        return mVDialog;
    }

}
