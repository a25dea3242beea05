/*
 * Stand-in for the Tenjin attribution SDK (com.tenjin.android), which is not served: only the
 * members the app calls. It sends nothing anywhere; it logs what the app reports.
 */
package com.tenjin.android

import android.content.Context
import android.util.Log

class TenjinSDK private constructor(private val apiKey: String) {

    companion object {
        private const val LOG_TAG = "TenjinSDK"

        @JvmStatic
        fun getInstance(context: Context, apiKey: String) = TenjinSDK(apiKey)
    }

    fun connect() {
        Log.d(LOG_TAG, "connect")
    }

    fun transaction(productName: String, currencyCode: String, quantity: Int, unitPrice: Double,
                    purchaseData: String, dataSignature: String) {
        Log.d(LOG_TAG, "transaction $productName $quantity x $unitPrice $currencyCode")
    }
}
