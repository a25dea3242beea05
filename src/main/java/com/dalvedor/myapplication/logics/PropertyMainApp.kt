package com.dalvedor.myapplication.logics

import android.content.Context
import android.content.SharedPreferences
import com.dalvedor.myapplication.App

/**
 * The host's stored flags. Only the subscription learnt from billing makes the user premium.
 */
object PropertyMainApp {

    private val mPref: SharedPreferences
        get() = App.instance.getSharedPreferences("MainApp", Context.MODE_PRIVATE)

    /** Stores the subscription state and hands it on to every module. */
    fun setSubscription(isSubscribed: Boolean) {
        mPref.edit().putBoolean("subscription", isSubscribed).apply()
        App.instance.setPremium(isPremium())
    }

    fun isPremium(): Boolean = mPref.getBoolean("subscription", false)

    var debugMode: Boolean
        get() = mPref.getBoolean("debugMode", false)
        set(value) = mPref.edit().putBoolean("debugMode", value).apply()

    fun isDebugMode(): Boolean = debugMode

    var isShowAnalytics: Boolean
        get() = mPref.getBoolean("isShowAnalytics", false)
        set(value) = mPref.edit().putBoolean("isShowAnalytics", value).apply()

    var isDebugPremium: Boolean
        get() = mPref.getBoolean("isDebugPremium", false)
        set(value) = mPref.edit().putBoolean("isDebugPremium", value).apply()
}
