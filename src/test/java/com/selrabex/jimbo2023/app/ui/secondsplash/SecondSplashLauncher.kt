package com.selrabex.jimbo2023.app.ui.secondsplash

import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLog
import prefs.AppPreferences
import java.io.FileReader
import java.time.Duration
import java.util.Properties

/**
 * Starts the splash screen as the phone would, not a test (the plain test run skips it):
 * mvn -q test -Dtest=SecondSplashLauncher [-Dsplash.prefs=FILE] [-Dsplash.pause=MS] [-Dsplash.link=URL]
 */
@RunWith(RobolectricTestRunner::class)
class SecondSplashLauncher {
    @Test
    fun launch() {
        // Sends the core and ad logs to the console during the run.
        ShadowLog.stream = System.out
        val prefs = Properties()
        // Properties values are strings; start() types them, e.g. DELAY_SMART=1000 becomes int
        // 1000.
        System.getProperty("splash.prefs")?.let { FileReader(it).use(prefs::load) }
        val controller = start(prefs.entries.associate { it.key.toString() to it.value.toString() })
        val activity = controller.get()
        pass(100)
        controller.windowFocusChanged(true)
        System.getProperty("splash.link")?.let { activity.openLink(it) }
        // Leaves the screen after the given time, e.g. to watch smart-connect being cut short.
        System.getProperty("splash.pause")?.let { pass(it.toLong()); controller.pause() }
        // Long enough for the typing and timers to settle before the report.
        pass(15000)
        val app = shadowOf(activity.application)
        println("tvQuestion: ${activity.binding.tvQuestion.text}\ntvTitle: ${activity.binding.tvTitle.text}")
        println("finishing: ${activity.isFinishing}, SMART_ACTIVE: ${AppPreferences.SMART_ACTIVE.getBoolean()}, " +
                "timer cancelled: ${activity.smartConnectTimer?.isCancelled}, " +
                "systemUiVisibility: ${activity.window.decorView.systemUiVisibility}")
        app.broadcastIntents.forEach { println("broadcast ${it.action} state=${it.getIntExtra("state", 0)}") }
        // nextStartedActivity removes one each call and gives null when none remain, ending the
        // sequence.
        generateSequence { app.nextStartedActivity }.forEach { println("started $it") }
    }

    companion object {
        /**
         * Writes the prefs (true/false as booleans, whole numbers as ints, else strings), then starts
         * the screen; its animations run only as pass() lets screen time pass.
         */
        fun start(prefs: Map<String, String>) = Robolectric.buildActivity(SecondSplashActivity::class.java).also {
            val editor = AppPreferences.prefs.edit()
            // Only exact "true"/"false" become booleans; "3000000000" overflows Int, so it is
            // stored as a string.
            for ((key, value) in prefs) when {
                value == "true" || value == "false" -> editor.putBoolean(key, value.toBoolean())
                value.toIntOrNull() != null -> editor.putInt(key, value.toInt())
                else -> editor.putString(key, value)
            }
            // commit, not apply, so every write lands before setup() creates the activity.
            editor.commit()
            // Frames then advance only as the main looper's clock moves, which pass() controls.
            ShadowChoreographer.setPaused(true)
        }.setup()

        /** Lets ms of screen time pass; the smart-connect timer's thread runs in real time beside it. */
        fun pass(ms: Long) = repeat((ms / 100).toInt()) {
            // Real sleep keeps the timer thread in step; pass(250) runs only 2 steps, i.e. 200 ms.
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }
}
