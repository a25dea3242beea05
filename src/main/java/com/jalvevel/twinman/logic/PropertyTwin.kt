/*
 * Stores one long value, session, in the app's private "Twin" shared preferences, reached through
 * companion properties with no instance needed.
 */
package com.jalvevel.twinman.logic

import android.content.Context
import android.content.SharedPreferences

import com.jalvevel.twinman.AppTwin

class PropertyTwin {
    companion object {

        /**
         * The getter runs on every access, so each read or write goes through AppTwin.instance at
         * that moment.
         */
        private val mPref: SharedPreferences
            get() = AppTwin.instance.mainApp.baseContext.getSharedPreferences("Twin", Context.MODE_PRIVATE)

        /**
         * Reads -1 until first written.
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
