package androidx.preference;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/** Preference holding child preferences, ordered by their order. */
public abstract class PreferenceGroup extends Preference {
    private final List<Preference> mPreferences = new ArrayList<>();
    protected final List<Preference> mVisiblePreferences = new ArrayList<>();

    public PreferenceGroup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public int getPreferenceCount() {
        return mPreferences.size();
    }

    public void sortPreferences() {
        mPreferences.sort((a, b) -> Integer.compare(a.getOrder(), b.getOrder()));
    }

    /** The children that take part in the list now (all children; rows are never hidden here). */
    public synchronized List<Preference> getVisiblePreference() {
        mVisiblePreferences.clear();
        mVisiblePreferences.addAll(mPreferences);
        return mVisiblePreferences;
    }

    public Preference getVisiblePreference(int index) {
        return mVisiblePreferences.get(index);
    }

    public int getVisiblePreferenceCount() {
        return mVisiblePreferences.size();
    }

    /** Gives the children their card positions; a plain group draws no cards. */
    public void initCardStyle(PreferenceViewHolder holder) {
    }

    /** Gives the children their card positions again; a plain group draws no cards. */
    public void refreshCardStyle() {
    }
}
