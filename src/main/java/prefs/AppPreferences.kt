package prefs

import android.content.Context
import android.content.SharedPreferences

/** The app's settings, each kept in the app's SharedPreferences under its own name. */
enum class AppPreferences {
    APP_LAUNCH_COUNT,
    DELAY_SMART,
    FOREIGN_SMART,
    INT_SMART_CON_ACTIVE,
    INT_SMART_CON_INTERVAL,
    INT_SMART_DISCONNECT_ACTIVE,
    INT_SMART_DISCONNECT_INTERVAL,
    INTERSTITIAL_SMART_CONNECT_AD_UNIT,
    INTERSTITIAL_SMART_DISCONNECT_AD_UNIT,
    IS_FIRST_TIME_LAUNCH,
    IS_IRANIAN_USER,
    SMART_ACTIVE,
    /**
     * The constant's name is its key, so this camelCase name is the stored key as written.
     */
    smartAdsScenario,
    /** The saved server profiles (V2Ray configs), a JSON list of strings. */
    SERVER_PROFILES,
    /** The profile the user chose. */
    SELECTED_PROFILE;

    /**
     * Unset keys give null, false and 0; renaming a constant loses its saved value.
     */
    fun getString(): String? = prefs.getString(name, null)

    fun getBoolean(): Boolean = prefs.getBoolean(name, false)

    /**
     * SharedPreferences throws ClassCastException if the key holds a non-int value.
     */
    fun getInt(): Int = prefs.getInt(name, 0)

    fun setBoolean(value: Boolean) = prefs.edit().putBoolean(name, value).apply()

    companion object {
        // Any getter or setter before init throws UninitializedPropertyAccessException.
        lateinit var prefs: SharedPreferences

        fun init(context: Context) {
            prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        }
    }
}
