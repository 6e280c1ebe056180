package profiles

import com.google.gson.Gson
import com.selrabex.jimbo2023.app.ui.secondsplash.OperatorsTypeToken
import prefs.AppPreferences

object ServerProfiles {
    /**
     * Unset gives an empty list; text that is not a JSON list makes Gson throw.
     */
    fun getProfiles(): ArrayList<String> =
        AppPreferences.SERVER_PROFILES.getString()?.let { Gson().fromJson(it, OperatorsTypeToken()) } ?: ArrayList()

    /** The profile to connect with: the saved choice while it is still listed, else the first. */
    fun prepare(): String? {
        val profiles = getProfiles()
        return AppPreferences.SELECTED_PROFILE.getString()?.takeIf { it in profiles } ?: profiles.firstOrNull()
    }
}
