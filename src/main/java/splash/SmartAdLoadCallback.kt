/*
 * Receives the smart-connect ad load. On success it hooks dismissal to stopSmartAds and keeps the
 * ad on the activity. Either way it sets the shared requestLoad flag that SmartConnectTask polls.
 */
package splash

import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.selrabex.jimbo2023.app.ui.secondsplash.SecondSplashActivity
import kotlin.jvm.internal.Ref

/** Holds the loaded smart-connect ad; a load or a failure lets SmartConnectTask go on. */
class SmartAdLoadCallback(
    private val activity: SecondSplashActivity,
    private val requestLoad: Ref.BooleanRef
) : InterstitialAdLoadCallback() {
    override fun onAdLoaded(ad: InterstitialAd) {
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                activity.stopSmartAds()
            }
        }
        activity.smartConnectAd = ad
        // The flag is set after the ad is stored, so once the polling task sees true, the ad is
        // already in place.
        requestLoad.element = true
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        requestLoad.element = true
    }
}
