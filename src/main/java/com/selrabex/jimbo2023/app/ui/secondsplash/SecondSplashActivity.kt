/*
 * Shows a splash screen that types out a random quiz question, then follows one of two paths
 * chosen by preference flags: the IS_IRANIAN_USER path prepares server profiles and launches
 * SecondSplashCoroutine, and the other path runs a smart-connect flow or goes straight to
 * stopSmartAds. The smart-connect flow may load a connect interstitial, then poll with
 * SmartConnectTask every three seconds on a background executor. startSmartConnect shares its
 * requestLoad flag with both the load callback and that task. startV2RayAndDelay starts the V2Ray
 * service and posts a DelayedRunnable after DELAY_SMART milliseconds. stopSmartAds tears down the
 * timer and, 200 ms later on the main thread, shows the connect or disconnect ad or finishes.
 */
package com.selrabex.jimbo2023.app.ui.secondsplash

import ads.AdShowCallback
import splash.DelayedRunnable
import splash.QuizQuestion
import splash.SecondSplashCoroutine
import splash.SmartAdLoadCallback
import splash.SmartConnectTask
import prefs.AppPreferences
import profiles.ServerProfiles
import databinding.ActivitySecondSplashBinding
import com.selrabex.jimbo2023.app.utils.AppUtils
import com.selrabex.jimbo2023.R
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.selrabex.jimbo2023.app.ui.splash.SplashViewModel
import com.selrabex.jimbo2023.app.v2ray.service.V2RayServiceManager
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

@AndroidEntryPoint
class SecondSplashActivity : BaseActivity() {
    lateinit var binding: ActivitySecondSplashBinding

    private val TAG = "SecondSplashActivity"

    /**
     * Handle of the repeating SmartConnectTask; cancelled by stopSmartAds and by onPause.
     */
    var smartConnectTimer: ScheduledFuture<*>? = null
    var smartConnectExecutor: ScheduledExecutorService? = null
    var smartConnectActive: Boolean = false
    /**
     * When already set, startSmartConnect skips loading and marks requestLoad true; stopSmartAds
     * moves it into a local and clears the field before deciding whether to show it.
     */
    var smartConnectAd: InterstitialAd? = null
    /**
     * showSmartDisconnectAd loads only while this is null, and stopSmartAds shows it directly when
     * it is set.
     */
    var smartDisconnectAd: InterstitialAd? = null
    private val viewModel: SplashViewModel by viewModels()
    /**
     * Starts true so onPause does nothing until startSmartConnect clears it; onPause sets it back,
     * so its teardown runs once per start.
     */
    private var isPaused: Boolean = true

    companion object {
        const val DEFAULT_STATE = 0
        /**
         * Reveals text by animating an index from 0 to its length at 333 ms per character, so a
         * 12-character question takes 3996 ms before onEnd runs; empty text returns at once and
         * never calls onEnd.
         */
        fun typeText(activity: SecondSplashActivity, view: TextView, text: String, onEnd: (() -> Unit)? = null) {
            if (text.isEmpty()) return

            val typingSpeed: Long = 333
            val animator = ValueAnimator.ofInt(0, text.length)
            animator.duration = typingSpeed * text.length
            animator.repeatCount = 0
            animator.addUpdateListener { valueAnimator ->
                val index = valueAnimator.animatedValue as Int
                // The index runs from 0 to text.length inclusive, so the substring is always in
                // range and the first frame shows an empty string.
                val typingText = text.substring(0, index)
                view.text = typingText
            }
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    onEnd?.invoke()
                }
            })
            animator.start()
        }

        fun showSmartDisconnectAd(activity: SecondSplashActivity) {
            val smartDisconnectAdUnit = AppPreferences.INTERSTITIAL_SMART_DISCONNECT_AD_UNIT
            // Loads only when a unit id is stored, the disconnect ad is enabled and the launch
            // count has reached the interval; with count 3 and interval 5 it notifies state 4 and
            // returns instead.
            if (!(smartDisconnectAdUnit.getString() != null &&
                        AppPreferences.INT_SMART_DISCONNECT_ACTIVE.getBoolean() &&
                        AppPreferences.APP_LAUNCH_COUNT.getInt() >= AppPreferences.INT_SMART_DISCONNECT_INTERVAL.getInt()
                        )
            ) {
                AppUtils.notifyState(activity, 4)
                return
            }

            val adRequest = AdManagerAdRequest.Builder().build()
            val adUnitId = smartDisconnectAdUnit.getString()!!
            // No load is started while an ad is already held; the result goes to AdShowCallback
            // with code 2.
            if (activity.smartDisconnectAd == null) {
                InterstitialAd.load(activity,
                    adUnitId, adRequest, AdShowCallback(activity, 2))
            }
        }
    }

    /**
     * Stops polling, clears the connect ad, sets smartAdsScenario true and SMART_ACTIVE false,
     * then makes the show-or-finish decision in a posted block.
     */
    fun stopSmartAds() {
        smartConnectTimer?.let {
            if (!it.isCancelled) {
                it.cancel(true)
            }
        }
        smartConnectExecutor?.shutdown()
        // Captured before the field is cleared so the delayed block can still show this ad.
        val connectAd = smartConnectAd
        smartConnectAd = null
        AppPreferences.smartAdsScenario.setBoolean(true)
        if (AppPreferences.SMART_ACTIVE.getBoolean())
            AppPreferences.SMART_ACTIVE.setBoolean(false)

        // Runs after 200 ms on the main looper, where showing an ad and finishing are done; any
        // exception inside falls back to finish.
        Handler(Looper.getMainLooper()).postDelayed({
            try {
                // This flag always ends here with no ad.
                if (AppPreferences.IS_IRANIAN_USER.getBoolean()) {
                    finish()
                } else {
                    // Same gate as in startSmartConnect; the first launch qualifies regardless of
                    // launch count.
                    if (AppPreferences.smartAdsScenario.getBoolean() && (AppPreferences.INT_SMART_CON_ACTIVE.getBoolean() && AppPreferences.APP_LAUNCH_COUNT.getInt() >=  AppPreferences.INT_SMART_CON_INTERVAL.getInt() || AppPreferences.IS_FIRST_TIME_LAUNCH.getBoolean()) ) {
                        if (connectAd != null) {
                            connectAd.show(this@SecondSplashActivity)
                        } else {
                            finish()
                        }
                    } else {
                        // Reached only when the connect gate fails; with connect ads disabled,
                        // disconnect ads enabled and a launch count of 4 against an interval of 2,
                        // the disconnect ad is used.
                        if  (AppPreferences.smartAdsScenario.getBoolean() && AppPreferences.INT_SMART_DISCONNECT_ACTIVE.getBoolean()  && AppPreferences.APP_LAUNCH_COUNT.getInt() >= AppPreferences.INT_SMART_DISCONNECT_INTERVAL.getInt()) {
                            if (smartDisconnectAd != null) {
                                smartDisconnectAd!!.show(this@SecondSplashActivity)
                            } else {
                                // Only starts a load here; whether anything is shown afterwards is
                                // up to AdShowCallback.
                                showSmartDisconnectAd(this@SecondSplashActivity)
                            }
                        } else {
                            finish()
                        }
                    }
                }
            } catch (e: Exception) {
                finish()
            }
        }, 200)
    }

    /**
     * Sets up the shared flags, optionally loads the connect ad, then starts the polling timer;
     * any exception clears SMART_ACTIVE and falls through to stopSmartAds.
     */
    fun startSmartConnect() {
        isPaused = false
        try {
            val requestLoad = Ref.BooleanRef()

            // requestLoad is shared with the load callback and the timer task. It starts true when
            // ads are disabled or the launch count has not reached the interval, and is forced
            // false on a first launch so the task can wait for the ad.
            if (!AppPreferences.INT_SMART_CON_ACTIVE.getBoolean()) {
                requestLoad.element = true
            }

            // With launch count 2 and interval 3 this sets requestLoad true, unless the
            // first-launch check below resets it.
            if (AppPreferences.APP_LAUNCH_COUNT.getInt() < AppPreferences.INT_SMART_CON_INTERVAL.getInt()) {
                requestLoad.element = true
            }

            if (AppPreferences.IS_FIRST_TIME_LAUNCH.getBoolean()) {
                requestLoad.element = false
            }

            val smartAdConUnit = AppPreferences.INTERSTITIAL_SMART_CONNECT_AD_UNIT
            // Same gate as in stopSmartAds, plus a stored unit id; a first launch qualifies even
            // when the count is below the interval.
            if (smartAdConUnit.getString() != null && AppPreferences.INT_SMART_CON_ACTIVE.getBoolean() && (AppPreferences.APP_LAUNCH_COUNT.getInt() >= AppPreferences.INT_SMART_CON_INTERVAL.getInt() || AppPreferences.IS_FIRST_TIME_LAUNCH.getBoolean())
            ) {
                val adRequest = AdManagerAdRequest.Builder().build()
                val adUnitId = smartAdConUnit.getString()!!
                if (smartConnectAd != null) {
                    // An ad is already held, so requestLoad is set true without a new load.
                    requestLoad.element = true
                } else {
                    InterstitialAd.load(this,
                        adUnitId, adRequest, SmartAdLoadCallback(this,requestLoad))
                }
            }

            // Passed only to SmartConnectTask, along with executionException.
            val lock = Ref.BooleanRef()
            lock.element = true

            // A single thread means runs of the task never overlap; scheduleAtFixedRate with delay
            // 0 runs it at once and then every 3 seconds, and a run that throws stops all later
            // runs.
            val timerExecutorService =
                Executors.newSingleThreadScheduledExecutor()
            smartConnectExecutor = timerExecutorService

            val executionException = Ref.ObjectRef<Exception?>()

            smartConnectTimer = timerExecutorService.scheduleAtFixedRate(
                SmartConnectTask(lock, this,
                    executionException, requestLoad),
                0, 3, TimeUnit.SECONDS)

        } catch (e: Exception) {
            AppPreferences.SMART_ACTIVE.setBoolean(false)
            stopSmartAds()
        }
    }

    /**
     * Opens a link in a specific app chosen by substring, and falls back to any handler when that
     * app is missing.
     */
    fun openLink(link: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            when {
                // Must be checked before the "http" case, because an Instagram link also contains
                // "http" and would otherwise be sent to Chrome.
                link.contains("https://instagram.com") -> {
                    intent.setPackage("com.instagram.android")
                }
                link.contains("http") || link.contains("googlechrome") -> {
                    intent.setPackage("com.android.chrome")
                }
                // Only reached by links containing neither "http" nor "googlechrome".
                link.contains("market") -> {
                    intent.setPackage("com.android.vending")
                }
            }
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                try {
                    // Clearing the package lets the system pick any activity that handles the URI.
                    intent.setPackage(null)
                    startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * With no server profiles it stops at once; otherwise it starts the service, sets
     * smartAdsScenario false, notifies state 9991 and posts DelayedRunnable code 2 after
     * DELAY_SMART ms.
     */
    fun startV2RayAndDelay() {
        try {
            if (ServerProfiles.getProfiles().isEmpty()) {
                AppPreferences.SMART_ACTIVE.setBoolean(false)
                stopSmartAds()
            } else {
                V2RayServiceManager.startV2Ray(this, true)
                AppPreferences.smartAdsScenario.setBoolean(false)

                AppUtils.notifyState(this, 9991)

                val delaySmart = AppPreferences.DELAY_SMART.getInt()
                Log.d(
                    "DELAY_SMART", "delaySmart= ${delaySmart}" +
                            " \nAppPreferences.delaySmart= ${AppPreferences.DELAY_SMART.getInt()}"
                )
                // The runnable is not posted once the activity is finishing.
                if (!isFinishing) {
                    Handler(Looper.getMainLooper()).postDelayed(DelayedRunnable(this,
                        2), delaySmart.toLong())
                }
            }
        } catch (e: Exception) {
            AppPreferences.SMART_ACTIVE.setBoolean(false)
            stopSmartAds()
            AppUtils.logException(TAG, "startV2Ray", e, "")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySecondSplashBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.container.setBackgroundColor(getColor(R.color.basic_night_bg))
        binding.bottomLayout.setBackgroundResource(R.drawable.shape_solid_primary)
        binding.tvQuestion.setTextColor(getColor(R.color.basic_white))
        binding.tvTitle.setTextColor(getColor(R.color.basic_white))
        binding.animationView.setAnimation("second_splash_anim_gem.json")


        binding.container.setBackgroundColor(getColor(R.color.basic_night_bg))
        binding.imageView.setImageResource(R.drawable.second_splash_head1)
        binding.bottomLayout.setBackgroundResource(R.drawable.shape_solid_primary)
        binding.tvQuestion.setTextColor(getColor(R.color.basic_white))
        binding.tvTitle.setTextColor(getColor(R.color.basic_white))
        binding.animationView.setAnimation("second_splash_anim_gem.json")

        val quizQuestion1 = QuizQuestion().apply {
            question = getString(R.string.question1)
            answer = getString(R.string.answer1)
        }

        val quizQuestion2 = QuizQuestion().apply {
            question = getString(R.string.question2)
            answer = getString(R.string.answer2)
        }

        val quizQuestion3 = QuizQuestion().apply {
            question = getString(R.string.question3)
            answer = getString(R.string.answer3)
        }

        // Pick the element
        listOf(quizQuestion1, quizQuestion2, quizQuestion3).random()
            .also {
                typeText(this, binding.tvQuestion, it.question) {
                }
            }

        // Profiles are prepared before the coroutine is launched.
        if (AppPreferences.IS_IRANIAN_USER.getBoolean()) {
            ServerProfiles.prepare()
            lifecycleScope.launch(block = SecondSplashCoroutine(this, null))
        } else {
            // With FOREIGN_SMART off, no connect is attempted; stopSmartAds goes straight to the
            // ad-or-finish decision.
            if (AppPreferences.FOREIGN_SMART.getBoolean()) startSmartConnect() else {
                stopSmartAds()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        binding.animationView.cancelAnimation()

        binding.tvQuestion.setAnimation(null)
        binding.tvTitle.setAnimation(null)
    }

    override fun onPause() {
        super.onPause()
        // Runs only after startSmartConnect has cleared isPaused; unlike stopSmartAds, it finishes
        // without showing an ad and leaves smartConnectAd in place.
        if (!isPaused) {
            AppPreferences.SMART_ACTIVE.setBoolean(false)
            isPaused = true

            smartConnectTimer?.let {
                if (!it.isCancelled) {
                    it.cancel(true)
                }
            }
            smartConnectExecutor?.shutdown()

            finish()
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // immersive mode
        if (AppPreferences.IS_IRANIAN_USER.getBoolean()) {
            if (hasFocus) {
                window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)
            }
        }
    }
}
