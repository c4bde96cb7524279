/*
 * Radio button factory whose createView returns a VDialogCustomRadioButton styled by
 * OsVersionHelper.getStyle(); the constructor hands the context unchanged to RadioButtonFactory.
 */
package alertdialog;

import android.content.Context;
import android.view.View;

import com.torviria.widget.dialog.VDialogCustomRadioButton;

public class CustomRadioButtonFactory extends RadioButtonFactory {

    public CustomRadioButtonFactory(Context context) {
        super(context);
    }

    @Override
    public View createView(Context context) {
        return new VDialogCustomRadioButton(context, OsVersionHelper.getStyle());
    }
}
