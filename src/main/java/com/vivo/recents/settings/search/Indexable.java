/*
 * Contract for objects that supply raw entries, XML resources and excluded keys to the settings
 * search index; the outer interface declares nothing itself.
 */
package com.vivo.recents.settings.search;

import android.content.Context;

import java.util.List;

public interface Indexable {
    public interface SearchIndexProvider {
        List<SearchIndexableRaw> getRawDataToIndex(Context context, boolean z);

        List<VivoSearchIndexableResource> getXmlResourcesToIndex(Context context, boolean z);

        List<String> getNonIndexableKeys(Context context);
    }
}
