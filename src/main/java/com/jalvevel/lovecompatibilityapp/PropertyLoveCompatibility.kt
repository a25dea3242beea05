/*
 * Persists a session counter in private SharedPreferences named LoveCompatibility, found through
 * the application stored in LoveCompatibilityConfig, so that config must be constructed first.
 */
package com.jalvevel.lovecompatibilityapp

import android.content.Context
import android.content.SharedPreferences

class PropertyLoveCompatibility {

    companion object {
        private val mPref: SharedPreferences
            get() {
                return LoveCompatibilityConfig.instance.mainApp.baseContext
                    .getSharedPreferences("LoveCompatibility", Context.MODE_PRIVATE)
            }

        /**
         * Reads -1 when no value has been stored yet; the setter saves asynchronously with apply.
         */
        var session: Long
            get() = mPref.getLong("session", -1)
            set(valueSession) {
                val prefsEditor: SharedPreferences.Editor = mPref.edit()
                prefsEditor.putLong("session", valueSession)
                prefsEditor.apply()
            }
    }
}
