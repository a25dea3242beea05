/*
 * Turns app events into log lines through one shared instance. The named methods each build an
 * event name and, where needed, an attribute map, and all of them pass through send. Until
 * initAnalytics stores an Application, events reach only the debug log and never a Toast.
 */
package com.dalvedor.myapplication.logics

import android.app.Application
import android.util.Log
import android.widget.Toast

/**
 * The app's single analytics sink: every module's events arrive here with the module's prefix.
 * No backend is named, so events go to the log, and on screen while "show analytics" is on.
 */
class AnalyticsService private constructor() {
    companion object {
        private const val LOG_TAG = "AnalyticsService"

        /**
         * Holder delays creating the instance until the first getInstance call, and JVM class
         * initialization creates it only once.
         */
        fun getInstance(): AnalyticsService = Holder.INSTANCE
    }

    private object Holder { val INSTANCE = AnalyticsService() }

    private var mApp: Application? = null

    fun initAnalytics(app: Application) {
        mApp = app
    }

    fun send(event: String, params: Map<String, Any?>?) {
        // Null or empty params log the bare event name; otherwise the map's toString is appended,
        // so paywallWindowShow("home") logs "paywall_show {location=home}".
        val text = if (params.isNullOrEmpty()) event else "$event $params"
        Log.d(LOG_TAG, text)
        val app = mApp
        // The flag is read from preferences on every event, so turning it on or off applies to the
        // very next event.
        if (app != null && PropertyMainApp.isShowAnalytics) Toast.makeText(app, text, Toast.LENGTH_SHORT).show()
    }

    fun startApp() = send("start_app", null)

    fun paywallWindowShow(location: String) = send("paywall_show", hashMapOf("location" to location))

    fun paywallWindowClose(location: String) = send("paywall_close", hashMapOf("location" to location))

    fun paywallTryToPurchase(location: String, sku: String, price: String) =
        send("paywall_try_to_purchase", hashMapOf("location" to location, "sku" to sku, "price" to price))

    fun paywallPurchaseSuccess(location: String, sku: String, price: String) =
        send("paywall_purchase_success", hashMapOf("location" to location, "sku" to sku, "price" to price))

    fun paywallTransactionFailed(reason: String) = send("paywall_transaction_failed", hashMapOf("reason" to reason))

    fun paywallSubsAcknowledgePurchase(code: Int) = send("paywall_acknowledge_purchase", hashMapOf("code" to code))
}
