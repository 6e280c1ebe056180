package splash

import com.selrabex.jimbo2023.app.ui.secondsplash.SecondSplashActivity
import prefs.AppPreferences
import kotlin.jvm.internal.Ref

/**
 * Polled by the smart-connect timer: once requestLoad is true, starts V2Ray on the main thread,
 * only the first time (lock).
 */
class SmartConnectTask(
    private val lock: Ref.BooleanRef,
    private val activity: SecondSplashActivity,
    private val executionException: Ref.ObjectRef<Exception?>,
    private val requestLoad: Ref.BooleanRef
) : Runnable {
    override fun run() {
        // Waits until the ad load has settled; after the first start lock is false and every tick
        // returns.
        if (!requestLoad.element || !lock.element) return
        // Cleared on the timer thread before posting, so later ticks skip even before the UI run.
        lock.element = false
        activity.runOnUiThread {
            try {
                activity.startV2RayAndDelay()
            } catch (e: Exception) {
                executionException.element = e
                AppPreferences.SMART_ACTIVE.setBoolean(false)
                activity.stopSmartAds()
            }
        }
    }
}
