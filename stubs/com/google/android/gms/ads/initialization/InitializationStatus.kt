// Stand-in for Google Mobile Ads (AdMob), not served by any registry here: the status handed to
// MobileAds.initialize's listener (no mediation adapters).
package com.google.android.gms.ads.initialization

class InitializationStatus

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(initializationStatus: InitializationStatus)
}
