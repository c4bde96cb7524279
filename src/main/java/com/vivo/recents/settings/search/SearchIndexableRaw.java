package com.vivo.recents.settings.search;

import android.content.Context;
import android.provider.SearchIndexableData;

/**
 * One raw search index entry: the texts shown in search results, with a payload like
 * VivoSearchIndexableResource. Null fields leave their cursor columns null.
 */
public class SearchIndexableRaw extends SearchIndexableData {
    public String title;
    public String summaryOn;
    public String summaryOff;
    public String entries;
    public String keywords;
    public String screenTitle;
    public ResultPayload resultPayload;

    public SearchIndexableRaw(Context context) {
        super(context);
    }
}
