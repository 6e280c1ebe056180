package splash

import com.selrabex.jimbo2023.app.utils.AppUtils
import com.selrabex.jimbo2023.app.ui.secondsplash.SecondSplashActivity

/** Runs DELAY_SMART ms after V2Ray starts: shows the held smart-connect ad once, else ends the phase. */
class DelayedRunnable(private val activity: SecondSplashActivity, private val state: Int) : Runnable {
    override fun run() {
        // The state is reported first, whether or not an ad follows.
        AppUtils.notifyState(activity, state)
        val ad = activity.smartConnectAd
        // Cleared before show(), so a second run cannot show the same ad again.
        activity.smartConnectAd = null
        if (ad != null) {
            ad.show(activity)
        } else {
            activity.stopSmartAds()
        }
    }
}
