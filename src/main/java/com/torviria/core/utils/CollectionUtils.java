/*
 * Null-tolerant helpers that return a fallback (true, 0, a default value or null) instead of
 * throwing when a collection, array or map is null.
 */
package com.torviria.core.utils;

import java.util.Collection;
import java.util.Map;

public abstract class CollectionUtils {


    public static boolean isEmpty(Collection coll) {
        return coll == null || coll.size() <= 0;
    }



    public static int getArrayLength(Object[] array) {
        return array == null ? 0 : array.length;
    }



    /**
     * Returns defalutValue for a null array or an index outside 0 to length-1; for example, index
     * 3 on a length-3 array gives the default.
     */
    public static int getArrayValue(int[] array, int index, int defalutValue) {
        return array == null || index < 0 || index >= array.length ? defalutValue : array[index];
    }



    public static Object getMapValue(Map map, Object key) {
        return map == null ? null : map.get(key);
    }
}
