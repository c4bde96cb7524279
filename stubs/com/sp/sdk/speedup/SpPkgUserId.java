package com.sp.sdk.speedup;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the speed-up service SDK's app key: a package of one user.
 */
public class SpPkgUserId implements Parcelable {
    public final int userId;
    public final String packageName;

    public SpPkgUserId(int userId, String packageName) {
        this.userId = userId;
        this.packageName = packageName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(userId);
        dest.writeString(packageName);
    }

    public static final Creator<SpPkgUserId> CREATOR = new Creator<SpPkgUserId>() {
        @Override
        public SpPkgUserId createFromParcel(Parcel in) {
            return new SpPkgUserId(in.readInt(), in.readString());
        }

        @Override
        public SpPkgUserId[] newArray(int size) {
            return new SpPkgUserId[size];
        }
    };
}
