/*
 * Runs the second splash screen under Robolectric with chosen preferences. It checks what the
 * screen shows, broadcasts, logs and starts. Each test seeds preferences through start(), which
 * types the strings: "true" becomes a boolean and "1000" an int. Time advances with pass().
 * Results are read back from recorded broadcasts and from the log lines the ad and core objects
 * write.
 */
package com.selrabex.jimbo2023.app.ui.secondsplash

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import com.selrabex.jimbo2023.R
import com.selrabex.jimbo2023.app.ui.secondsplash.SecondSplashLauncher.Companion.pass
import com.selrabex.jimbo2023.app.ui.secondsplash.SecondSplashLauncher.Companion.start
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import prefs.AppPreferences
import profiles.ServerProfiles
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SecondSplashActivityTest {
    /**
     * Two profiles as a JSON list; with none selected, the connecting tests expect the first one.
     */
    private val profiles = "SERVER_PROFILES" to """["vmess://one","vmess://two"]"""
    private val smart = mapOf("FOREIGN_SMART" to "true", "SMART_ACTIVE" to "true")
    /**
     * Adds the first-launch and ad flags and a non-blank unit id, which is what lets the
     * interstitial load.
     */
    private val connect = smart + mapOf("IS_FIRST_TIME_LAUNCH" to "true", "INT_SMART_CON_ACTIVE" to "true",
        "INTERSTITIAL_SMART_CONNECT_AD_UNIT" to "connect-unit")

    /**
     * Reads the state extra of every broadcast sent so far, in send order, with 0 when it is
     * missing.
     */
    private fun states() =
        shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.map { it.getIntExtra("state", 0) }

    private fun coreRuns() = ShadowLog.getLogsForTag("V2RayCore").map { it.msg }

    /**
     * Counts shows, not loads: only show() logs a message ending in "shown, then closed".
     */
    private fun adsShown() = ShadowLog.getLogsForTag("InterstitialAd").count { it.msg.endsWith("shown, then closed") }

    @Test
    fun splashShowsItsColoursHeaderAndAnimationAndTypesAQuestion() {
        val activity = start(emptyMap()).get()
        val binding = activity.binding
        assertEquals(activity.getColor(R.color.basic_night_bg), (binding.container.background as ColorDrawable).color)
        assertEquals(activity.getColor(R.color.basic_white), binding.tvQuestion.currentTextColor)
        assertEquals(R.drawable.second_splash_head1, shadowOf(binding.imageView.drawable).createdFromResId)
        // start() pauses the Choreographer, so the animation composition only arrives as pass()
        // advances time.
        pass(3000)
        assertNotNull(binding.animationView.composition)
        // Captured mid-typing and compared with the full question 15 s later, the early text must
        // be a strict, non-empty prefix.
        val typed = binding.tvQuestion.text.toString()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
        val question = binding.tvQuestion.text.toString()
        assertTrue(question in listOf(R.string.question1, R.string.question2, R.string.question3).map(activity::getString))
        assertTrue(typed.isNotEmpty() && typed.length < question.length && question.startsWith(typed))
    }

    @Test
    fun plainExitFinishesAfterStopSmartAds() {
        val activity = start(emptyMap()).get()
        assertFalse(activity.isFinishing)
        pass(200)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun smartConnectWaitsForTheAdStartsV2RayThenShowsTheAdAndFinishes() {
        // A DELAY_SMART of 1000 puts the ad show one second after V2Ray starts, well inside the 5
        // s passed.
        val activity = start(connect + profiles + ("DELAY_SMART" to "1000")).get()
        // The load callback, posted to the main looper, has already run by the end of setup().
        assertNotNull(activity.smartConnectAd)
        pass(5000)
        assertEquals(listOf("running with config vmess://one"), coreRuns())
        assertEquals(1, adsShown())
        assertEquals(listOf(9991, 2), states())
        assertTrue(activity.isFinishing && activity.smartConnectTimer!!.isCancelled)
    }

    @Test
    fun aFailedConnectAdLoadStillReleasesTheWaitingStart() {
        // A blank unit id makes the load fail, which must still set requestLoad and release the
        // start.
        val activity = start(connect + profiles + ("INTERSTITIAL_SMART_CONNECT_AD_UNIT" to "")).get()
        pass(4000)
        assertEquals(1, coreRuns().size)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun startV2RayWithoutProfilesOrWithBrokenOnesEndsThePhaseShowingTheLoadedAd() {
        // Round 0 has no profiles and round 1 has unparsable JSON. Shows accumulate in the log
        // across rounds, so the expected count is the round index plus one.
        for ((shown, saved) in listOf(emptyMap(), mapOf("SERVER_PROFILES" to "not json")).withIndex()) {
            val activity = start(connect + saved).get()
            pass(4000)
            // SMART_ACTIVE false shows that SmartConnectTask's exception path ran instead of the
            // core.
            assertTrue(coreRuns().isEmpty() && activity.isFinishing && !AppPreferences.SMART_ACTIVE.getBoolean())
            assertEquals(shown + 1, adsShown())
        }
        // Exactly one line is logged under the activity's tag, across both rounds.
        assertTrue(ShadowLog.getLogsForTag("SecondSplashActivity").single().msg.startsWith("startV2Ray"))
    }

    @Test
    fun profilesAreReadAsAJsonListAndTheSavedChoiceWinsWhileListed() {
        start(mapOf(profiles, "SELECTED_PROFILE" to "vmess://two"))
        assertEquals(listOf("vmess://one", "vmess://two"), ServerProfiles.getProfiles())
        assertEquals("vmess://two", ServerProfiles.prepare())
        // Preferences persist between start() calls within a test, so the list stays and the
        // unlisted choice falls back to the first profile.
        start(mapOf("SELECTED_PROFILE" to "vmess://gone"))
        assertEquals("vmess://one", ServerProfiles.prepare())
    }

    @Test
    fun smartDisconnectAdIsShownThenReportsItsStateOrReportsFourWithoutAnAdUnit() {
        val gate = mapOf("INT_SMART_DISCONNECT_ACTIVE" to "true", "INT_SMART_DISCONNECT_INTERVAL" to "0")
        val activity = start(gate + ("INTERSTITIAL_SMART_DISCONNECT_AD_UNIT" to "disconnect-unit")).get()
        pass(300)
        assertNotNull(activity.smartDisconnectAd)
        assertTrue(activity.isFinishing)
        assertEquals(listOf(2), states())
        // The removal is committed synchronously, so the second start sees no unit id.
        AppPreferences.prefs.edit().remove("INTERSTITIAL_SMART_DISCONNECT_AD_UNIT").commit()
        start(gate)
        pass(300)
        // States accumulate over both starts: 2 comes from the first and 4 from the second.
        assertEquals(listOf(2, 4), states())
    }

    @Test
    fun iranianUserStartsTheSavedProfileFinishesAndGoesImmersive() {
        val controller = start(mapOf("IS_IRANIAN_USER" to "true", profiles))
        pass(300)
        assertEquals(listOf("running with config vmess://one"), coreRuns())
        assertTrue(controller.get().isFinishing)
        controller.windowFocusChanged(true)
        assertTrue(controller.get().window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY != 0)
    }

    @Test
    fun openLinkPicksTheAppByLinkAndRetriesWithoutOne() {
        val activity = start(emptyMap()).get()
        val app = shadowOf(activity.application)
        mapOf("https://instagram.com/a" to "com.instagram.android", "http://a.com" to "com.android.chrome",
            "googlechrome://a" to "com.android.chrome", "market://details?id=a" to "com.android.vending").forEach {
            activity.openLink(it.key)
            assertEquals(it.value, app.nextStartedActivity.`package`)
        }
        // checkActivities(true) makes starting an unresolvable intent throw. The package-bound
        // attempt therefore fails, and only the package-free intent registered below can start.
        app.checkActivities(true)
        val link = "market://details?id=a"
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(link)),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "store"; name = "Store" } })
        activity.openLink(link)
        assertNull(app.nextStartedActivity.`package`)
    }

    @Test
    fun leavingDuringSmartConnectStopsItAndDestroyStopsTheAnimation() {
        // These flags are enough for the smart-connect timer to exist, as the !! below requires.
        val controller = start(smart + ("IS_FIRST_TIME_LAUNCH" to "true"))
        controller.pause()
        assertTrue(controller.get().isFinishing && controller.get().smartConnectTimer!!.isCancelled)
        assertFalse(AppPreferences.SMART_ACTIVE.getBoolean())
        controller.stop().destroy()
        assertFalse(controller.get().binding.animationView.isAnimating)
    }
}
