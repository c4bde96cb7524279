/*
 * Platform indexable resource extended with a result payload, which the XML query marshals into
 * the last column it writes.
 */
package com.vivo.recents.settings.search;

import android.content.Context;
import android.provider.SearchIndexableResource;

public class VivoSearchIndexableResource extends SearchIndexableResource {
    public ResultPayload resultPayload;

    public VivoSearchIndexableResource(Context context) {
        super(context);
    }
}
