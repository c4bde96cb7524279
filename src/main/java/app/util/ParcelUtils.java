package app.util;

import android.os.Parcel;

public class ParcelUtils {
    /** Writes a string the way Parcel.readString reads it back (null allowed). */
    public static void writeString(Parcel parcel, String value) {
        parcel.writeString(value);
    }
}
