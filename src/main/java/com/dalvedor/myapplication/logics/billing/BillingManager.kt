/*
 * Wraps Google Play Billing for subscriptions: looking up product details, launching a purchase,
 * and checking current or past subscriptions. Each public method opens its own BillingClient
 * through connect and does its work inside the setup-finished callback, reporting outcomes only
 * through the lambdas it is given. Purchase updates reach launchBilling's handler, which
 * acknowledges newly purchased items using the client captured when setup finished.
 */
package com.dalvedor.myapplication.logics.billing

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams

class BillingManager {
    companion object {
        const val SKU_SUBSCRIBE = "week_subs"

        /**
         * Builds a client whose purchase listener forwards every update to onPurchasesUpdate, then
         * starts the connection; onBillingSetupFinished receives the client whatever the setup
         * result, since the code here does not check it.
         */
        private fun connect(
            context: Context,
            onPurchasesUpdate: (billingResult: BillingResult, purchases: MutableList<Purchase>?) -> Unit,
            onBillingSetupFinished: (billingResult: BillingResult, billingClient: BillingClient) -> Unit
        ) {
            val client = BillingClient.newBuilder(context)
                .setListener { billingResult, purchases ->
                    onPurchasesUpdate(billingResult, purchases)
                }
                .enablePendingPurchases()
                .build()
            client.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    onBillingSetupFinished(billingResult, client)
                }

                // Disconnection is ignored, so no reconnect is attempted.
                override fun onBillingServiceDisconnected() {}
            })
        }

        /**
         * Queries details for the given ids as subscriptions; the purchase listener is a no-op
         * because no purchase flow starts here.
         */
        fun getInfoProductBySku(
            context: Context,
            arrayListSku: ArrayList<String>,
            getInfoProducts: (infoProducts: ArrayList<SkuDetails>) -> Unit
        ) {
            val params = SkuDetailsParams.newBuilder()
                .setSkusList(arrayListSku)
                .setType(BillingClient.SkuType.SUBS)
                .build()
            connect(context, { _, _ -> }, { _, billingClient ->
                billingClient.querySkuDetailsAsync(
                    params
                ) { _, skuDetailsList ->
                    getInfoProducts(skuDetailsList as ArrayList<SkuDetails>)
                }
            })
        }

        fun launchBilling(
            activity: Activity,
            skuDetails: SkuDetails,
            onSuccessPurchase: () -> Unit,
            onUserCanceled: () -> Unit,
            onError: (responseCode: Int) -> Unit
        ) {
            // Lets the purchase listener, which is built before setup finishes, reach the client
            // for acknowledgement; it stays null until the setup callback assigns it.
            var purchaseClient: BillingClient? = null
            connect(
                activity, { billingResult, purchases ->
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                        val purchased = purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
                        for (purchase in purchased) {
                            if (!purchase.isAcknowledged) {
                                val acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.purchaseToken)
                                    .build()
                                // The acknowledgement result is ignored.
                                purchaseClient?.acknowledgePurchase(acknowledgeParams) { }
                            }
                        }
                        if (purchased.isNotEmpty()) {
                            onSuccessPurchase()
                        }
                    } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                        onUserCanceled()
                    } else {
                        onError(billingResult.responseCode)
                    }
                }, { _, billingClient ->
                    purchaseClient = billingClient
                    // The flow is launched without checking the setup result code.
                    val flowParams =
                        BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetails)
                            .build()
                    billingClient.launchBillingFlow(activity, flowParams)
                })
        }

        /**
         * Uses the synchronous queryPurchases inside the setup callback, so the answer reflects
         * the purchases the client returns at that moment.
         */
        fun checkPurchases(
            context: Context,
            skuDetails: ArrayList<String>,
            onSuccess: () -> Unit,
            onEmptyPurchases: () -> Unit
        ) {
            connect(context, { _, _ -> }, { _, billingClient ->
                val result: Purchase.PurchasesResult =
                    billingClient.queryPurchases(BillingClient.SkuType.SUBS)
                // A null purchase list makes the expression null, which is not true, so it is
                // treated as empty.
                if (result.purchasesList?.any { it.purchaseState == Purchase.PurchaseState.PURCHASED } != true) {
                    onEmptyPurchases()
                } else {
                    onSuccess()
                }
            })
        }

        // A subscription found in the history but not among the current purchases means it was cancelled
        fun checkHistoryPurchases(
            context: Context,
            skuDetails: ArrayList<String>,
            onSuccess: () -> Unit,
            onUnsubscribe: () -> Unit,
            onEmptyPurchases: () -> Unit
        ) {
            // Yields one of three outcomes. With no history, or no record for SKU_SUBSCRIBE,
            // onEmptyPurchases is called. With such a record but no purchase currently in the
            // PURCHASED state, onUnsubscribe is called. Otherwise onSuccess is called.
            connect(context, { _, _ -> }, { _, billingClient ->
                billingClient.queryPurchaseHistoryAsync(
                    BillingClient.SkuType.SUBS
                ) { _, purchaseHistoryRecordList ->
                    if (purchaseHistoryRecordList == null || purchaseHistoryRecordList.isEmpty()) {
                        onEmptyPurchases()
                    }
                    else {
                        // Only SKU_SUBSCRIBE is matched, so history holding only other ids leads
                        // to onEmptyPurchases.
                        val result = purchaseHistoryRecordList.firstOrNull { it?.sku == SKU_SUBSCRIBE }
                        if (result == null) {
                            onEmptyPurchases()
                        }
                        else {
                            // This check accepts any subscription in the PURCHASED state, not only
                            // SKU_SUBSCRIBE.
                            val checkResult: Purchase.PurchasesResult =
                                billingClient.queryPurchases(BillingClient.SkuType.SUBS)
                            if (checkResult.purchasesList?.any { it.purchaseState == Purchase.PurchaseState.PURCHASED } != true) {
                                onUnsubscribe()
                            } else {
                                onSuccess()
                            }
                        }
                    }
                }
            })
        }
    }
}
