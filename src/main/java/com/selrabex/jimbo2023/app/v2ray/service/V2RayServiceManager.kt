/*
 * Runs the core with the prepared profile, then stores the smart flag; with no profile, !! throws
 * first.
 */
package com.selrabex.jimbo2023.app.v2ray.service

import android.content.Context
import libv2ray.V2RayCore
import prefs.AppPreferences
import profiles.ServerProfiles

object V2RayServiceManager {
    fun startV2Ray(context: Context, smart: Boolean) {
        V2RayCore.run(ServerProfiles.prepare()!!)
        AppPreferences.SMART_ACTIVE.setBoolean(smart)
    }
}
