package com.vivo.recents.settings;

import android.os.SystemClock;

public class FrequencyController {

    private static final long DEFAULT_TIME_THRESHOLD = 500;
    private long mLastTime;
    private long mTimeThreshold;

    /**
     * Use default time threshold.
     */
    public FrequencyController() {
        this(DEFAULT_TIME_THRESHOLD);
    }

    /**
     * Constructor
     *
     * @param timeThreshold In millisecond
     */
    public FrequencyController(long timeThreshold) {
        mTimeThreshold = timeThreshold;
        // Zero or negative thresholds fall back to 500 ms.
        if (mTimeThreshold <= 0) {
            mTimeThreshold = DEFAULT_TIME_THRESHOLD;
        }
    }

    /**
     * Decide whether call is frequent or not
     *
     * @return true if too frequent, otherwise false
     */
    public boolean tooFrequent() {
        long now = SystemClock.elapsedRealtime();
        // elapsedRealtime is monotonic, so wall-clock changes have no effect. Only accepted calls
        // move the window: with 500 ms, calls at 1000, 1300 and 1500 give false, true, false.
        if (mLastTime == 0 || now - mLastTime >= mTimeThreshold) {
            mLastTime = now;
            return false;
        }
        return true;
    }

}
