/*
 * Turns a module reply into id lists and id batches. It reads the "data" object, pulls the "fids",
 * "nids" and "kids" arrays, and puts each non-empty list into the returned map under its array
 * name. Along the way it passes every kept id to ModuleManager.putIdBatch, in maps of at most 20
 * ids, and then calls ModuleManager.onIdsUpdated once. A missing or empty "data" object reports
 * error code 3 for the module and returns null, without storing ids or sending the update notice.
 */
package app.module;

import android.text.TextUtils;

import app.net.ResponseParser;
import app.report.ErrorReporter;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.core.ModuleManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModuleResponseParser implements ResponseParser {
    public static final String TAG = RuleUtil.genTag(ModuleResponseParser.class);
    /**
     * The module id is used only to attribute the error report when the reply carries no data.
     */
    public final String moduleId;

    public ModuleResponseParser(String moduleId) {
        this.moduleId = moduleId;
    }

    @Override // app.net.ResponseParser
    public Map process(JSONObject response) {
        if (TestUtil.isLogSensitiveTestMode()) {
            LogUtil.i(TAG, "module response = " + response.toString());
        }
        JSONObject data = response.optJSONObject("data");
        // This check covers both an absent "data" key and an empty object; either one ends parsing
        // before any array is read.
        if (data == null || data.length() == 0) {
            ErrorReporter.getInstance().reportError(this.moduleId, 3);
            return null;
        }
        JSONArray fids = data.optJSONArray("fids");
        JSONArray nids = data.optJSONArray("nids");
        JSONArray kids = data.optJSONArray("kids");
        HashMap result = new HashMap();
        ArrayList fidList = new ArrayList();
        ArrayList nidList = new ArrayList();
        ArrayList kidList = new ArrayList();
        // One batch map is shared by all three arrays; each cacheIdBatch call flushes what is left
        // before it returns, so every call starts with an empty map.
        HashMap batchMap = new HashMap();
        cacheIdBatch(fids, result, fidList, batchMap, "fids");
        cacheIdBatch(nids, result, nidList, batchMap, "nids");
        cacheIdBatch(kids, result, kidList, batchMap, "kids");
        // The notice is sent even when all three arrays were missing, in which case the result map
        // is empty but not null.
        ModuleManager.onIdsUpdated();
        return result;
    }

    /**
     * Collects the ids of one array under the given key and hands them to the module manager
     * in batches of 20, each id mapped to the first id of its batch.
     */
    public final void cacheIdBatch(JSONArray ids, Map result, List appendList, Map appendMap, String key) {
        // A missing or empty array adds nothing, not even an empty list under its key.
        if (ids == null || ids.length() <= 0) {
            return;
        }
        String batchHead = null;
        for (int i = 0; i < ids.length(); i++) {
            String id = ids.optString(i);
            if (!TextUtils.isEmpty(id)) {
                appendList.add(id);
                // Batch heads are picked by array index (0, 20, 40, …), while flushes happen every
                // 20 stored ids. With no empty entries these match. For example, 45 ids give two
                // full batches headed by the ids at index 0 and 20, and a final batch of 5 headed
                // by the id at index 40.
                if (i % 20 == 0) {
                    batchHead = id;
                }
                appendMap.put(id, batchHead);
                // The map is cleared after each hand-off, so no single putIdBatch call receives
                // more than 20 entries.
                if (appendMap.size() == 20) {
                    ModuleManager.putIdBatch(appendMap);
                    appendMap.clear();
                }
            }
        }
        // The list goes into the result only if at least one non-empty id was kept; the leftover
        // partial batch is flushed here so it is not carried into the next array.
        if (appendList.size() > 0) {
            result.put(key, appendList);
            if (appendMap.size() > 0) {
                ModuleManager.putIdBatch(appendMap);
                appendMap.clear();
            }
        }
    }
}
