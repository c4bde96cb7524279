/*
 * Parcelable search result payload that carries a launch Intent plus three maps keyed by setting
 * key: class names, per-key intents and per-key status integers. writeToParcel writes the intent
 * and then the three maps in a fixed order, and the private Parcel constructor reads them back in
 * that same order. ResultPayloadUtils wraps both directions as byte arrays. The nested annotation
 * types only hold int constants and have source retention, so they are absent from class files.
 */
package com.vivo.recents.settings.search;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;

public class ResultPayload implements Parcelable {
    /**
     * Required by Parcelable; it routes to the private constructor so all parcel reads stay in one
     * place.
     */
    public static final Creator<ResultPayload> CREATOR = new Creator<ResultPayload>() {
        public ResultPayload createFromParcel(Parcel in) {
            return new ResultPayload(in);
        }

        public ResultPayload[] newArray(int size) {
            return new ResultPayload[size];
        }
    };
    /**
     * The maps start empty. Constructors that take maps replace these references with the caller's
     * own objects, and the getters return the same live maps, not copies.
     */
    public HashMap<String, String> mKeyClassNames = new HashMap<>();
    public HashMap<String, Intent> mKeyIntents = new HashMap<>();
    public HashMap<String, Integer> mKeyStatus = new HashMap<>();
    /**
     * Final and set once by each constructor; it holds null if a null intent was passed in or
     * parceled.
     */
    protected final Intent mIntent;

    @Retention(RetentionPolicy.SOURCE)
    public @interface Availability {
        public static final int AVAILABLE = 0;
        public static final int DISABLED_DEPENDENT_APP = 4;
        public static final int DISABLED_DEPENDENT_SETTING = 1;
        public static final int DISABLED_FOR_USER = 6;
        public static final int DISABLED_UNSUPPORTED = 2;
        public static final int INTENT_ONLY = 5;
        public static final int RESOURCE_CONTENTION = 3;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface PayloadType {
        public static final int INLINE_LIST = 3;
        public static final int INLINE_SLIDER = 1;
        public static final int INLINE_SWITCH = 2;
        public static final int INTENT = 0;
        public static final int SAVED_QUERY = 4;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SettingsSource {
        public static final int GLOBAL = 3;
        public static final int SECURE = 2;
        public static final int SYSTEM = 1;
        public static final int UNKNOWN = 0;
    }

    public ResultPayload(Intent intent) {
        this.mIntent = intent;
    }

    /**
     * Stores the given maps as they are, so later changes by the caller show through here; passing
     * null replaces the empty defaults with null.
     */
    public ResultPayload(Intent intent, HashMap<String, String> classNames, HashMap<String, Intent> intentMap, HashMap<String, Integer> statusMap) {
        this.mIntent = intent;
        this.mKeyClassNames = classNames;
        this.mKeyIntents = intentMap;
        this.mKeyStatus = statusMap;
    }

    /**
     * Takes only class names; the intent and status maps keep their empty defaults.
     */
    public ResultPayload(Intent intent, HashMap<String, String> classNames) {
        this.mIntent = intent;
        this.mKeyClassNames = classNames;
    }

    /**
     * Reads must mirror the order in writeToParcel: intent, class names, intents, status.
     */
    private ResultPayload(Parcel in) {
        this.mIntent = (Intent) in.readParcelable(ResultPayload.class.getClassLoader());
        // The loop runs while unread bytes remain. For a parcel from writeToParcel it reads the
        // three maps once and stops at the end; if only an intent is present, the loop is skipped
        // and the empty defaults stay.
        while (in.dataPosition() < in.dataSize()) {
            this.mKeyClassNames = in.readHashMap(HashMap.class.getClassLoader());
            this.mKeyIntents = in.readHashMap(HashMap.class.getClassLoader());
            this.mKeyStatus = in.readHashMap(HashMap.class.getClassLoader());
        }
    }

    public Intent getIntent() {
        return this.mIntent;
    }

    public int getType() {
        // Always 0, which equals PayloadType.INTENT.
        return 0;
    }

    public HashMap<String, String> getKeyClassNames() {
        return this.mKeyClassNames;
    }

    public HashMap<String, Intent> getKeyIntent() {
        return this.mKeyIntents;
    }

    public HashMap<String, Integer> getKeyStatus() {
        return this.mKeyStatus;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the parcel constructor, so any new field has to go at the same
     * position in both.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.mIntent, flags);
        dest.writeMap(this.mKeyClassNames);
        dest.writeMap(this.mKeyIntents);
        dest.writeMap(this.mKeyStatus);
    }
}
