// Stand-in for Huawei's ad SDK, which no registry serves. Offline there is no fill: the loaders
// answer onAdFailed(NO_FILL). Only a test's own call (fill) puts ads for a slot id; loadAds then
// answers onAdsLoaded with them, keyed by slot id.
package com.huawei.openalliance.ad.inter;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class HiAd {
    public static final int NO_FILL = 204;
    private static final HiAd INSTANCE = new HiAd();
    private static final Map<String, List<?>> FILL = new HashMap<>();

    private HiAd() {
    }

    public static HiAd getInstance(Context context) {
        return INSTANCE;
    }

    public void enableUserInfo(boolean enable) {
        Log.i("HiAd", "enableUserInfo " + enable);
    }

    /** Test call: the ads the ad server has for a slot id; null takes them away. */
    public static void fill(String slotId, List<?> ads) {
        if (ads == null) {
            FILL.remove(slotId);
        } else {
            FILL.put(slotId, ads);
        }
    }

    /** The ads that the server has for these slot ids, keyed by slot id; empty for no fill. */
    @SuppressWarnings("unchecked")
    static <T> Map<String, List<T>> serve(String[] slotIds) {
        Map<String, List<T>> ads = new HashMap<>();
        for (String slotId : slotIds) {
            if (FILL.containsKey(slotId)) {
                ads.put(slotId, (List<T>) FILL.get(slotId));
            }
        }
        return ads;
    }
}
