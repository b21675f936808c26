// Stand-in for Huawei's reward ad play callback (see HiAd).
package com.huawei.openalliance.ad.inter.listeners;

public interface IRewardAdStatusListener {
    void onAdShown();

    void onAdClicked();

    void onAdClosed();

    void onAdCompleted();

    void onAdError(int code, int extra);

    void onRewarded();
}
