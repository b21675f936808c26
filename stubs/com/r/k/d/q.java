// Stand-in for the remote ad-switch service (its name stays as it is), which no registry serves.
// Offline no switch is fetched: Control() is 0, so no ad timer starts. Only a test's own call
// (setSwitches) sets what the service would send.
package com.r.k.d;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public final class q {
    private static int control;
    private static int timeControl;
    private static int showSeconds;
    private static String full = "0";

    private q() {
    }

    public static void t(Context context, Activity activity, String appId, String channel) {
        Log.i("q", "t " + appId + " " + channel);
    }

    public static int Control() {
        return control;
    }

    public static int time_Contorl() {
        return timeControl;
    }

    /** Seconds between two timed native ads. */
    public static int endsaShow() {
        return showSeconds;
    }

    public static String ad_full() {
        return full;
    }

    /** Test call: the switches as the service would send them. */
    public static void setSwitches(int control, int timeControl, int showSeconds, String full) {
        q.control = control;
        q.timeControl = timeControl;
        q.showSeconds = showSeconds;
        q.full = full;
    }
}
