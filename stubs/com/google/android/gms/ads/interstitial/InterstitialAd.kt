// Stand-in for the Google Mobile Ads SDK, which no registry serves whole. No network and nothing
// drawn: an ad loads, on the main thread, for any non-blank unit id and fails for a blank one;
// show() reports the ad shown, then closed.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest

class InterstitialAd private constructor(private val adUnitId: String) {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    fun show(activity: Activity) {
        Log.i("InterstitialAd", "$adUnitId shown, then closed")
        fullScreenContentCallback?.onAdShowedFullScreenContent()
        // Called at once here, unlike the SDK, which calls it when the user closes the ad.
        fullScreenContentCallback?.onAdDismissedFullScreenContent()
    }

    companion object {
        fun load(context: Context, adUnitId: String, request: AdManagerAdRequest, callback: InterstitialAdLoadCallback) {
            Handler(Looper.getMainLooper()).post {
                if (adUnitId.isBlank()) {
                    callback.onAdFailedToLoad(LoadAdError("no ad unit id"))
                } else {
                    Log.i("InterstitialAd", "$adUnitId loaded")
                    callback.onAdLoaded(InterstitialAd(adUnitId))
                }
            }
        }
    }
}

abstract class InterstitialAdLoadCallback {
    abstract fun onAdLoaded(ad: InterstitialAd)

    abstract fun onAdFailedToLoad(error: LoadAdError)
}
