package com.torberix.musicdownloader.extract

import android.content.Context
import android.content.SharedPreferences

import org.json.JSONObject

/**
 * The app's remote config, which FlashMainActivity stores as raw JSON under PREF_CONFIG_APP.
 */
class ConfigApp private constructor(context: Context) {
    val mPref: SharedPreferences =
        context.applicationContext.getSharedPreferences("CONFIG_APP", Context.MODE_PRIVATE)

    /**
     * The extractor's service id, read from the stored config's "dataType"; 0 when there is no
     * config or it can't be parsed.
     */
    val dataType: Int
        get() = try {
            JSONObject(mPref.getString("PREF_CONFIG_APP", "{}")).optInt("dataType")
        } catch (e: Exception) {
            0
        }

    companion object {
        private var sInstance: ConfigApp? = null

        @Synchronized
        fun getInstance(context: Context): ConfigApp {
            if (sInstance == null) {
                sInstance = ConfigApp(context)
            }
            return sInstance!!
        }
    }
}
