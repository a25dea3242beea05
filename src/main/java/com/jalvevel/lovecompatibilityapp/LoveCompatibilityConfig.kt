/*
 * Holds app-wide settings and an analytics callback; the constructor registers itself, and
 * instance latches whichever object exists at first access, failing if none was constructed yet.
 */
package com.jalvevel.lovecompatibilityapp

import android.app.Application

class LoveCompatibilityConfig(var mainApp: Application) {
    var onAnalyticsSend: (eventName: String, eventAttr: HashMap<String, Any>?) -> Unit = { _, _ -> }
    var isPremiumUser = true
    var nameIntentFilterPaywall = ""

    private object Holder {
        lateinit var instance: LoveCompatibilityConfig
    }

    init {
        Holder.instance = this
    }

    companion object {
        val instance: LoveCompatibilityConfig by lazy { Holder.instance }
    }

}
