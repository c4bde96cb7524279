package com.sp.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the speed-up service SDK's caller record: who asks the service for a cleanup
 * (uid, pid and package), sent with each call.
 */
public class SpCallerRecord implements Parcelable {
    public final int uid;
    public final int pid;
    public final String packageName;

    public SpCallerRecord(int uid, int pid, String packageName) {
        this.uid = uid;
        this.pid = pid;
        this.packageName = packageName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(uid);
        dest.writeInt(pid);
        dest.writeString(packageName);
    }

    public static final Creator<SpCallerRecord> CREATOR = new Creator<SpCallerRecord>() {
        @Override
        public SpCallerRecord createFromParcel(Parcel in) {
            return new SpCallerRecord(in.readInt(), in.readInt(), in.readString());
        }

        @Override
        public SpCallerRecord[] newArray(int size) {
            return new SpCallerRecord[size];
        }
    };
}
