/*
 * Check box factory whose createView builds a VDialogCustomCheckBox from the given context and id;
 * the constructor passes both unchanged to CheckBoxFactory.
 */
package alertdialog;

import android.content.Context;
import android.view.View;

import com.torviria.widget.dialog.VDialogCustomCheckBox;

public class DialogCustomCheckBoxFactory extends CheckBoxFactory {

    public DialogCustomCheckBoxFactory(Context context, int id) {
        super(context, id);
    }

    @Override
    public View createView(Context context, int id) {
        return new VDialogCustomCheckBox(context, id);
    }
}
