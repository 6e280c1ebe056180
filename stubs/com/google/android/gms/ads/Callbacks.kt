// Stand-in for the Google Mobile Ads SDK, which no registry serves whole: see InterstitialAd.
package com.google.android.gms.ads

open class FullScreenContentCallback {
    open fun onAdShowedFullScreenContent() {}

    open fun onAdDismissedFullScreenContent() {}
}

class LoadAdError(val message: String)
