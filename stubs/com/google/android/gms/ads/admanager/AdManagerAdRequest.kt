// Stand-in for the Google Mobile Ads SDK, which no registry serves whole: see InterstitialAd.
package com.google.android.gms.ads.admanager

class AdManagerAdRequest private constructor() {
    class Builder {
        fun build() = AdManagerAdRequest()
    }
}
