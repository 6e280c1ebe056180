/*
 * Handles the result of an interstitial load. A loaded ad gets a dismissal hook, is stored on the
 * activity and is shown. A dismissal or a failed load both go through end(), which broadcasts the
 * state and finishes the activity.
 */
package ads

import com.selrabex.jimbo2023.app.utils.AppUtils
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.selrabex.jimbo2023.app.ui.secondsplash.SecondSplashActivity

/** Shows the loaded smart-disconnect ad; when it closes, or fails to load, reports state and finishes. */
class AdShowCallback(private val activity: SecondSplashActivity, private val state: Int) : InterstitialAdLoadCallback() {
    override fun onAdLoaded(ad: InterstitialAd) {
        // This is set before show(), because show() can report the dismissal synchronously, and
        // that report must reach end().
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                end()
            }
        }
        activity.smartDisconnectAd = ad
        ad.show(activity)
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        end()
    }

    private fun end() {
        AppUtils.notifyState(activity, state)
        activity.finish()
    }
}
