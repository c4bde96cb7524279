/*
 * Converts ResultPayload objects to and from byte arrays through a pooled Parcel, so payloads can
 * sit in a cursor blob column and be rebuilt later with a Parcelable creator.
 */
package com.vivo.recents.settings.search;

import android.os.Parcel;
import android.os.Parcelable;

public class ResultPayloadUtils {
    private static Parcel unmarshall(byte[] bytes) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        // After unmarshall the position is left at the end, so it is rewound here to let the
        // creator read from the first byte.
        parcel.setDataPosition(0);
        return parcel;
    }

    public static <T> T unmarshall(byte[] bytes, Parcelable.Creator<T> creator) {
        Parcel parcel = unmarshall(bytes);
        T result = creator.createFromParcel(parcel);
        parcel.recycle();
        return result;
    }

    public static byte[] marshall(ResultPayload payload) {
        if (payload == null) {
            // A null payload maps to a null byte array, not an empty one.
            return null;
        }
        Parcel parcel = Parcel.obtain();
        payload.writeToParcel(parcel, 0);
        byte[] value = parcel.marshall();
        parcel.recycle();
        return value;
    }
}
