// Stand-in for Google Mobile Ads (AdMob), not served by any registry here: the error every
// interstitial load ends with (code 3, no fill).
package com.google.android.gms.ads

data class LoadAdError(val code: Int, val message: String, val domain: String)
