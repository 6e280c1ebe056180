package splash

import com.selrabex.jimbo2023.app.ui.secondsplash.SecondSplashActivity
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/** The Iranian user's start, launched on the activity's lifecycleScope. */
class SecondSplashCoroutine(
    private val activity: SecondSplashActivity,
    completion: Continuation<Unit>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.startV2RayAndDelay()
    }
}
