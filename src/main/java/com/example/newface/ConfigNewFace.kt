/*
 * Holds app-wide settings built from the Application. Constructing it stores itself in Holder and
 * calls Network.instance.initApi(), so it must be constructed before instance is read, or the
 * lateinit throws. The lazy companion property caches the first Holder value it reads, so a later
 * construction does not change what instance returns.
 */
package com.example.newface

import android.app.Application
import android.content.Context
import android.content.res.Resources
import com.example.newface.logick.Network

class ConfigNewFace(private val mainApp: Application) {
    companion object {
        val instance by lazy {
            Holder.instance
        }
    }

    object Holder {
        lateinit var instance: ConfigNewFace
    }

    init {
        Holder.instance = this
        Network.instance.initApi()
    }

    var nameIntentFilterPaywall = "eywa.paywall"
    var isPremiumUser = true
    var onAnalyticsSend: (event: String, params: HashMap<String, Any>?) -> Unit = { _, _ -> }

    var style: String? = null

    /**
     * Russian, Ukrainian, Belarusian and Kazakh locales map to "ru"; every other language gives
     * "en".
     */
    val language: String
        get() = if (mainApp.applicationContext.resources.configuration.locale.language == "ru" ||
            mainApp.applicationContext.resources.configuration.locale.language == "uk" ||
            mainApp.applicationContext.resources.configuration.locale.language == "be" ||
            mainApp.applicationContext.resources.configuration.locale.language == "kk"
        ) "ru" else "en"
    val resources: Resources
        get() = mainApp.resources
    val applicationContext: Context
        get() = mainApp.applicationContext
}
