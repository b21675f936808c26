// Stand-in for Huawei's native ad loader (see HiAd).
package com.huawei.openalliance.ad.inter;

import android.content.Context;

import com.huawei.openalliance.ad.inter.data.INativeAd;
import com.huawei.openalliance.ad.inter.listeners.NativeAdListener;

import java.util.List;
import java.util.Map;

public class NativeAdLoader {
    private final String[] slotIds;
    private NativeAdListener listener;

    public NativeAdLoader(Context context, String[] slotIds) {
        this.slotIds = slotIds;
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /** The stand-in's ads carry no video, so the setting changes nothing. */
    public void enableDirectReturnVideoAd(boolean enable) {
    }

    public void loadAds(int deviceType, boolean test) {
        Map<String, List<INativeAd>> ads = HiAd.serve(slotIds);
        if (ads.isEmpty()) {
            listener.onAdFailed(HiAd.NO_FILL);
        } else {
            listener.onAdsLoaded(ads);
        }
    }
}
