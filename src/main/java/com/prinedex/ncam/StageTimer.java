/*
 * Per-stage timing record: fixed-size arrays of start times and durations, a running count and
 * total, and summary values that toString and describeHistory print.
 */
package com.prinedex.ncam;

import android.os.SystemClock;
import android.util.Log;

public class StageTimer {
    int capacity;
    int count; // counted.

    long measureBaseTime; // check elapsed time from this.
    long lastStart;
    long[] durations;
    long[] startTimes;
    long totalDuration;

    float fps;
    float avgDuration;

    StageTimer(int logCount) {
        // capacity starts at 0, so any nonzero logCount allocates both arrays and resets; a
        // logCount of 0 leaves both arrays null and measureBaseTime at 0.
        if (capacity != logCount) {
            capacity = logCount;
            startTimes = new long[capacity];
            durations = new long[capacity];
            reset(true);
        }
    }

    public void reset(boolean clearAll) {
        count = 0;
        totalDuration = 0;
        lastStart = 0;
        // reset(false) clears the counters but keeps measureBaseTime, so elapsed time is still
        // measured from the earlier base.
        if (clearAll) {
            measureBaseTime = SystemClock.elapsedRealtime();
            Log.i("CameraStat", "resetStat() reset measureBaseTime to " + measureBaseTime);
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(" x / Sec=").append(fps).append(" AvgDuration=").append(avgDuration);
        return builder.toString();
    }

    public String describeHistory() {
        StringBuilder builder = new StringBuilder();
        builder.append(" x / Sec=").append(fps).append(" AvgDuration=").append(avgDuration)
                .append(" [");
        // Prints at most the first 40 durations, each followed by a comma, even when more were
        // counted.
        int max = Math.min(count, 40);
        for (int i = 0; i < max; ++i) {
            builder.append(durations[i]).append(",");
        }
        builder.append("] ");
        return builder.toString();
    }
}
