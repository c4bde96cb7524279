package androidx.preference;

import android.view.Window;
import android.view.WindowInsets;

/** Dialog helpers of the preferences. */
public class PreferenceDialogFragmentCompat {
    static class Api30Impl {
        /** Shows the soft keyboard over the dialog's window. */
        static void showIme(Window window) {
            window.getInsetsController().show(WindowInsets.Type.ime());
        }
    }
}
