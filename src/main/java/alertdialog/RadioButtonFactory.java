package alertdialog;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;

import com.torviria.widget.dialog.VDialogCustomRadioButton;

/** Makes the radio button of a single-choice dialog row. */
public abstract class RadioButtonFactory {
    private final View view;

    public RadioButtonFactory(Context context) {
        view = createView(context);
    }

    public static RadioButtonFactory create(Context context) {
        return new CustomRadioButtonFactory(context);
    }

    public abstract View createView(Context context);

    public View getView() {
        return view;
    }

    /** A custom radio button sizes itself, so its container wraps it. */
    public boolean needsWrapContent(RadioButton radioButton) {
        return radioButton instanceof VDialogCustomRadioButton;
    }
}
