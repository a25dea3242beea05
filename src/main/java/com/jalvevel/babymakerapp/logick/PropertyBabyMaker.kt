/*
 * Stores the analytics session counter in private "BabyMaker" shared preferences, fetched through
 * the application singleton's context on every access.
 */
package com.jalvevel.babymakerapp.logick

import android.content.Context
import android.content.SharedPreferences

import com.jalvevel.babymakerapp.AppBabyMaker

class PropertyBabyMaker {
    companion object {

        private val mPref: SharedPreferences
            get() = AppBabyMaker.instance.mainApp.baseContext.getSharedPreferences("BabyMaker", Context.MODE_PRIVATE)

        /**
         * Reads -1 when unset; writes use apply, which updates memory at once and disk later.
         */
        var session: Long
            get() = mPref.getLong("session", -1)
            set(session) {
                val editor = mPref.edit()
                editor.putLong("session", session)
                editor.apply()
            }
    }
}
