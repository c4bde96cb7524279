/*
 * Default search index provider that indexes nothing. It is subclassed so that each caller
 * overrides only the lists it actually supplies.
 */
package com.vivo.recents.settings.search;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BaseSearchIndexProvider implements Indexable.SearchIndexProvider {
    private static final String TAG = "BaseSearchIndex";

    public BaseSearchIndexProvider() {
    }

    /**
     * A null result here makes queryRawData return its cursor with headers and no rows.
     */
    public List<SearchIndexableRaw> getRawDataToIndex(Context context, boolean enabled) {
        return null;
    }

    public List<VivoSearchIndexableResource> getXmlResourcesToIndex(Context context, boolean enabled) {
        return null;
    }

    public List<String> getNonIndexableKeys(Context context) {
        return new ArrayList();
    }
}
