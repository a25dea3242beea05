/*
 * Keeps two long counters in the private SharedPreferences file "Cookie", exposed as companion
 * properties. The preferences are opened when the companion first initializes, so
 * CookieConfig.instance must be ready before the first access. A counter that was never written
 * reads as -1. Each setter writes its value with a synchronous commit.
 */
package com.dalvedor.fortunecookie.logick

import android.content.Context
import android.content.SharedPreferences
import com.dalvedor.fortunecookie.CookieConfig

class UserPersisten private constructor() {

    companion object {

        private val mPref: SharedPreferences = CookieConfig.instance.baseContext.getSharedPreferences("Cookie", Context.MODE_PRIVATE)

        var startCounter: Long
            get() {
                return mPref.getLong(Key.START_CONTER.key, -1)
            }
            set(value) {
                val edit = mPref.edit()
                synchronized(Key.START_CONTER) {
                    edit.putLong(Key.START_CONTER.key, value)
                    edit.commit()
                }
            }
        var resultViewedCounter: Long
            get() {
                return mPref.getLong(Key.RESULT_VIEWED_CONTER.key, -1)
            }
            set(value) {
                val edit = mPref.edit()
                synchronized(Key.RESULT_VIEWED_CONTER) {
                    edit.putLong(Key.RESULT_VIEWED_CONTER.key, value)
                    edit.commit()
                }
            }
    }

    /**
     * The string values are the keys stored on disk, so renaming one loses saved counts. For
     * example, START_CONTER is stored under "START_SONTER".
     */
    private enum class Key(val key: String) {
        START_CONTER("START_SONTER"),
        RESULT_VIEWED_CONTER("RESULT_VIEWED_CONTER")
    }
}
