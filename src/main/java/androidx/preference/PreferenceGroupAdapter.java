package androidx.preference;

/** Adapter state shared by the preferences: whether rows are drawn as cards. */
public class PreferenceGroupAdapter {
    public static boolean isCardStyle;
}
