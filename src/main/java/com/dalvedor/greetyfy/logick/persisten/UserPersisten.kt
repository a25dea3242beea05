/*
 * Stores an authorization string and two counters in a private SharedPreferences file, each under
 * its own enum key. Getters read straight from the preferences. Each setter takes an editor, then
 * writes and commits synchronously while holding a lock on that key's enum constant. Writes to one
 * key are therefore serialized, but writes to different keys do not block each other.
 */
package com.dalvedor.greetyfy.logick.persisten

import android.content.Context
import com.dalvedor.greetyfy.JalvevelConfig

class UserPersisten {
    companion object {

        private enum class Key(private val key: String) {
            AUTHORIZATION("AUTHORIZATION"),
            START_CONTER("START_CONTER"),
            SEND_TAB_CONTER("SEND_TAB_CONTER");

            fun getKey(): String {
                return key
            }
        }

        /**
         * Read once when the companion is first touched, so JalvevelConfig.instance must already
         * exist by then.
         */
        private val mPref = JalvevelConfig.instance.baseContext.getSharedPreferences("Pix", Context.MODE_PRIVATE)
        private val LOG_TAG = UserPersisten::class.java.simpleName

        fun getAuthorization(): String? {
            val key = Key.AUTHORIZATION
            return mPref.getString(key.getKey(), null)
        }

        /**
         * A null value removes the entry, after which getAuthorization returns null again.
         */
        fun setAuthorization(value: String?) {
            val edit = mPref.edit()
            val key = Key.AUTHORIZATION
            synchronized(key) {
                edit.putString(key.getKey(), value)
                edit.commit()
            }
        }

        /**
         * A return of -1 marks a counter that has never been stored, which is distinct from a
         * stored zero.
         */
        fun getStartCounter(): Long = mPref.getLong(Key.START_CONTER.getKey(), -1L)
        fun setStartCounter(value: Long) {
            val edit = mPref.edit()
            synchronized(Key.START_CONTER) {
                edit.putLong(Key.START_CONTER.getKey(), value)
                edit.commit()
            }
        }

        fun getSendTabCounter(): Long = mPref.getLong(Key.SEND_TAB_CONTER.getKey(), -1L)
        fun setSendTabCounter(value: Long) {
            val edit = mPref.edit()
            synchronized(Key.SEND_TAB_CONTER) {
                edit.putLong(Key.SEND_TAB_CONTER.getKey(), value)
                edit.commit()
            }
        }
    }
}
