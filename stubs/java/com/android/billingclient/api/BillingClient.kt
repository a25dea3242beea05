/*
 * Stand-in for Google Play Billing 3.x (com.android.billingclient.api), which is not served and
 * needs the Play Store: only the members the app calls. It answers as a store where nothing was
 * bought: no purchases, no history, product details from its own small catalogue, and a purchase
 * flow that reports the store unavailable. Like the real client, it answers after the call
 * returns, on the main looper. What it reports as bought comes from StandInStore, which only test
 * code changes.
 */
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

/** The store's state. The app never writes it; only test code does. */
object StandInStore {
    /** When true, a purchase flow buys the product; otherwise the store is unavailable. */
    var acceptsPayment = false
    val purchases = ArrayList<Purchase>()
    val history = ArrayList<PurchaseHistoryRecord>()

    /** Subscription catalogue: sku to weekly price and introductory price, in micros of US dollars. */
    internal val catalogue = mapOf("week_subs" to Pair(4_990_000L, 990_000L))
}

class BillingResult(val responseCode: Int, val debugMessage: String = "")

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?)
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

fun interface SkuDetailsResponseListener {
    fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>?)
}

fun interface AcknowledgePurchaseResponseListener {
    fun onAcknowledgePurchaseResponse(billingResult: BillingResult)
}

fun interface PurchaseHistoryResponseListener {
    fun onPurchaseHistoryResponse(billingResult: BillingResult, purchaseHistoryRecordList: MutableList<PurchaseHistoryRecord>?)
}

class SkuDetails(val sku: String, val priceAmountMicros: Long, val introductoryPriceAmountMicros: Long) {
    val price: String get() = format(priceAmountMicros)
    val introductoryPrice: String get() = format(introductoryPriceAmountMicros)

    private fun format(micros: Long): String {
        val format = NumberFormat.getCurrencyInstance(Locale.US)
        format.currency = Currency.getInstance("USD")
        return format.format(micros / 1_000_000.0)
    }
}

class Purchase(val sku: String, val purchaseToken: String) {
    var purchaseState = PurchaseState.PURCHASED
    var isAcknowledged = false
    /**
     * Holds only productId and purchaseToken, while the real JSON also carries fields such as
     * orderId, purchaseTime and purchaseState.
     */
    val originalJson: String get() = "{\"productId\":\"$sku\",\"purchaseToken\":\"$purchaseToken\"}"
    /**
     * Always empty here; the real client gives the store's signature of originalJson.
     */
    val signature = ""

    object PurchaseState {
        const val UNSPECIFIED_STATE = 0
        const val PURCHASED = 1
        const val PENDING = 2
    }

    class PurchasesResult(val billingResult: BillingResult, val purchasesList: MutableList<Purchase>?)
}

class PurchaseHistoryRecord(val sku: String, val purchaseToken: String)

class SkuDetailsParams private constructor(val skus: List<String>, val skuType: String) {
    class Builder {
        private var skus: List<String> = emptyList()
        private var type = BillingClient.SkuType.SUBS
        fun setSkusList(skus: List<String>) = apply { this.skus = skus }
        fun setType(type: String) = apply { this.type = type }
        fun build() = SkuDetailsParams(skus, type)
    }

    companion object {
        @JvmStatic fun newBuilder() = Builder()
    }
}

class BillingFlowParams private constructor(val skuDetails: SkuDetails) {
    class Builder {
        private var skuDetails: SkuDetails? = null
        fun setSkuDetails(skuDetails: SkuDetails) = apply { this.skuDetails = skuDetails }
        fun build() = BillingFlowParams(skuDetails!!)
    }

    companion object {
        @JvmStatic fun newBuilder() = Builder()
    }
}

class AcknowledgePurchaseParams private constructor(val purchaseToken: String) {
    class Builder {
        private var token = ""
        fun setPurchaseToken(token: String) = apply { this.token = token }
        fun build() = AcknowledgePurchaseParams(token)
    }

    companion object {
        @JvmStatic fun newBuilder() = Builder()
    }
}

class BillingClient private constructor(private val listener: PurchasesUpdatedListener?) {

    object SkuType {
        const val INAPP = "inapp"
        const val SUBS = "subs"
    }

    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
        const val BILLING_UNAVAILABLE = 3
        const val ITEM_UNAVAILABLE = 4
        const val SERVICE_DISCONNECTED = -1
    }

    class Builder(private val context: Context) {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        /**
         * Does nothing here, and build() accepts a missing listener; the real 3.x builder's
         * build() throws when pending purchases are not enabled or no listener is set.
         */
        fun enablePendingPurchases() = this
        fun build() = BillingClient(listener)
    }

    companion object {
        @JvmStatic fun newBuilder(context: Context) = Builder(context)
    }

    private val main = Handler(Looper.getMainLooper())
    private var connected = false

    /**
     * Setup always succeeds in this stub, whereas the real client can report errors such as
     * BILLING_UNAVAILABLE.
     */
    fun startConnection(listener: BillingClientStateListener) {
        connected = true
        main.post { listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK)) }
    }

    fun endConnection() {
        connected = false
    }

    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        val details = params.skus.mapNotNull { sku ->
            StandInStore.catalogue[sku]?.let { SkuDetails(sku, it.first, it.second) }
        }
        main.post {
            if (connected) listener.onSkuDetailsResponse(BillingResult(BillingResponseCode.OK), details.toMutableList())
            else listener.onSkuDetailsResponse(BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), null)
        }
    }

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        if (!StandInStore.acceptsPayment) {
            main.post { listener?.onPurchasesUpdated(BillingResult(BillingResponseCode.BILLING_UNAVAILABLE), null) }
            return BillingResult(BillingResponseCode.BILLING_UNAVAILABLE)
        }
        val purchase = Purchase(params.skuDetails.sku, "token-" + System.nanoTime())
        StandInStore.purchases.add(purchase)
        StandInStore.history.add(PurchaseHistoryRecord(purchase.sku, purchase.purchaseToken))
        main.post { listener?.onPurchasesUpdated(BillingResult(BillingResponseCode.OK), mutableListOf(purchase)) }
        return BillingResult(BillingResponseCode.OK)
    }

    /**
     * skuType is ignored and every stored purchase is returned; the real client returns only
     * purchases of that type.
     */
    fun queryPurchases(skuType: String): Purchase.PurchasesResult {
        if (!connected) return Purchase.PurchasesResult(BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), null)
        return Purchase.PurchasesResult(BillingResult(BillingResponseCode.OK), StandInStore.purchases.toMutableList())
    }

    /**
     * Answers OK even when not connected and ignores skuType, unlike the real client.
     */
    fun queryPurchaseHistoryAsync(skuType: String, listener: PurchaseHistoryResponseListener) {
        val records = StandInStore.history.toMutableList()
        main.post { listener.onPurchaseHistoryResponse(BillingResult(BillingResponseCode.OK), records) }
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        StandInStore.purchases.filter { it.purchaseToken == params.purchaseToken }.forEach { it.isAcknowledged = true }
        main.post { listener.onAcknowledgePurchaseResponse(BillingResult(BillingResponseCode.OK)) }
    }
}
