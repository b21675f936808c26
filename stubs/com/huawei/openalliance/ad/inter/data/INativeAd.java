// Stand-in for Huawei's native ad (see HiAd).
package com.huawei.openalliance.ad.inter.data;

import android.content.Context;

import java.util.List;

public interface INativeAd {
    int getCreativeType();

    String getTitle();

    List<ImageInfo> getImageInfos();

    /** Opens what the ad advertises, as a click on it does. */
    void triggerClick(Context context);
}
