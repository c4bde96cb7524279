package alertdialog;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.torviria.widget.dialog.VDialogCustomCheckBox;

/** Makes the check box of a multi-choice dialog row. */
public abstract class CheckBoxFactory {
    private final View view;

    public CheckBoxFactory(Context context, int id) {
        view = createView(context, id);
    }

    public static CheckBoxFactory create(Context context, int id) {
        return new DialogCustomCheckBoxFactory(context, id);
    }

    public abstract View createView(Context context, int id);

    public View getView() {
        return view;
    }

    /** A custom check box sizes itself, so its container wraps it. */
    public boolean needsWrapContent(CheckBox checkBox) {
        return checkBox instanceof VDialogCustomCheckBox;
    }
}
