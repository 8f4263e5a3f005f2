package com.torberix.musicdownloader.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * The equalizer settings that EqualizerActivity saves and the player service applies.
 */
class PrefEqualizerUtils(context: Context) {
    companion object {
        @JvmField
        var sInstance: PrefEqualizerUtils? = null
    }

    val mPref: SharedPreferences = context.getSharedPreferences("equalizer", Context.MODE_PRIVATE)

    /**
     * Read on every call, so a change saved by the switch is seen at once. Off until first saved.
     */
    val equalizerStatus: Boolean
        get() = mPref.getBoolean("EQUALIZER_STATUS", false)
}
