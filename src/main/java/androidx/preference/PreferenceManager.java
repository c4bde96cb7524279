/*
 * Opens the package's _preferences file once, in the constructor, and hands it out; the tree click
 * listener getter returns whatever listener is held, null until one is set.
 */
package androidx.preference;

import android.content.Context;
import android.content.SharedPreferences;

/** Where preferences keep their values (the app's default shared preferences) and who hears clicks. */
public class PreferenceManager {
    public interface OnPreferenceTreeClickListener {
        boolean onPreferenceTreeClick(Preference preference);
    }

    private final SharedPreferences mSharedPreferences;
    private OnPreferenceTreeClickListener mTreeClickListener;

    public PreferenceManager(Context context) {
        // Private mode keeps the file to this app's user id.
        mSharedPreferences = context.getSharedPreferences(context.getPackageName() + "_preferences",
                Context.MODE_PRIVATE);
    }

    public SharedPreferences getSharedPreferences() {
        return mSharedPreferences;
    }

    public OnPreferenceTreeClickListener getOnPreferenceTreeClickListener() {
        return mTreeClickListener;
    }
}
