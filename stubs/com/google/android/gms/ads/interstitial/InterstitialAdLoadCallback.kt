// Stand-in for Google Mobile Ads (AdMob), not served by any registry here: the load callback;
// both methods have empty defaults, so callers override only what they need.
package com.google.android.gms.ads.interstitial

import com.google.android.gms.ads.LoadAdError

abstract class InterstitialAdLoadCallback {
    open fun onAdLoaded(interstitialAd: InterstitialAd) {}
    open fun onAdFailedToLoad(adError: LoadAdError) {}
}
