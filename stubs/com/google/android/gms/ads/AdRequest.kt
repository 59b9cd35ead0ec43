// Stand-in for Google Mobile Ads (AdMob), not served by any registry here: an ad request that
// carries nothing.
package com.google.android.gms.ads

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}
