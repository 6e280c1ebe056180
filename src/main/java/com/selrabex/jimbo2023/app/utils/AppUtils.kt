package com.selrabex.jimbo2023.app.utils

import android.content.Context
import android.content.Intent
import android.util.Log

object AppUtils {
    /** Tells the rest of the app, through an app broadcast, which state the connection flow reached. */
    fun notifyState(context: Context, state: Int) {
        // setPackage limits delivery to receivers inside this app's own package.
        context.sendBroadcast(Intent("com.selrabex.jimbo2023.STATE").setPackage(context.packageName).putExtra("state", state))
    }

    fun logException(tag: String, where: String, e: Exception, extra: String) {
        Log.e(tag, "$where: $extra", e)
    }
}
