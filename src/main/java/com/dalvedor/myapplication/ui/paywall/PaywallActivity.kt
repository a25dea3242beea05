/*
 * Sells the weekly "week_subs" subscription through Google Play Billing and reports the outcome to
 * the caller as RESULT_OK or RESULT_CANCELED. onCreate builds the BillingClient and starts its
 * connection. At the same time it asks BillingManager for product info and purchase history to
 * fill the price labels. Once connected, MyBillingClientStateListener loads SKU details, which
 * rewrite the labels and wire the Continue button, and checks owned purchases. A tap launches the
 * purchase flow, and MyPurchasesUpdatedListener records the result, acknowledges the purchase and
 * closes the screen; mSkuDetailsSubscription, mPrice and mPriceLong are shared by these paths, and
 * the last writer wins.
 */
package com.dalvedor.myapplication.ui.paywall

import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.StrikethroughSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.tenjin.android.TenjinSDK
import com.dalvedor.myapplication.R
import com.dalvedor.myapplication.logics.AnalyticsService
import com.dalvedor.myapplication.logics.PropertyMainApp
import com.dalvedor.myapplication.logics.billing.BillingManager
import java.util.Currency
import java.util.Locale

class PaywallActivity : AppCompatActivity() {
    private lateinit var mBillingClient: BillingClient
    private lateinit var mTenjinSDK: TenjinSDK

    /**
     * Price text sent with analytics events; it stays "-" until some path loads a price.
     */
    var mPrice = "-"
    /**
     * Whole currency units passed to Tenjin as revenue; it stays 1 until some path loads a price.
     */
    var mPriceLong = 1L

    /**
     * Location tag attached to every analytics event from this screen; it is replaced by the
     * EXTRA_LOCATION_APP extra when one is present.
     */
    var locationApp = "onboarding"

    companion object {
        private const val EXTRA_LOCATION_APP = "EXTRA_LOCATION_APP"

        /**
         * Passes no EXTRA_LOCATION_APP extra, so screens opened this way report the default
         * "onboarding" location.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, PaywallActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_paywall)

        val manager = CustomLayoutManager(this, RecyclerView.HORIZONTAL, false)

        // A missing or empty extra keeps the default location.
        val location: String? = intent.getStringExtra(EXTRA_LOCATION_APP)
        if (!location.isNullOrEmpty()) {
            locationApp = location
        }

        AnalyticsService.getInstance().paywallWindowShow(locationApp)

        // This listener receives the result of every launchBillingFlow call made on this client.
        mBillingClient = BillingClient.newBuilder(this)
            .enablePendingPurchases()
            .setListener(
                MyPurchasesUpdatedListener()
            )
            .build()

        // Asynchronous: the SKU and owned-purchase queries wait for onBillingSetupFinished.
        mBillingClient.startConnection(MyBillingClientStateListener())

        findViewById<RecyclerView>(R.id._recyclerViewAppPaywall).layoutManager = manager
        findViewById<RecyclerView>(R.id._recyclerViewAppPaywall).adapter = AdapterApp()
        findViewById<RecyclerView>(R.id._recyclerViewAppPaywall).smoothScrollToPosition(7000)

        // Registering a listener makes the overlay clickable, so it consumes taps instead of
        // letting them reach the views beneath it.
        findViewById<View>(R.id._blockingScroll).setOnClickListener {
            // Intentionally does nothing
        }
        findViewById<ImageView>(R.id._btnExit).setOnClickListener {
            AnalyticsService.getInstance().paywallWindowClose(locationApp)
            // setResult must come before finish so the caller receives the code.
            setResult(RESULT_CANCELED)
            finish()
        }

        val subsIds = arrayListOf("week_subs")
        // Runs alongside the BillingClient connection, so whichever of this path and updateSubs
        // finishes last decides the labels and mSkuDetailsSubscription.
        BillingManager.getInfoProductBySku(this, subsIds) { list ->
            BillingManager.checkHistoryPurchases(this, subsIds, {
                // This callback closes the screen with success without showing any price.
                setResult(RESULT_OK)
                finish()
            }, {
                // The second and third callbacks differ in label wording and in which price feeds
                // mPrice: this one uses the full weekly price, the third the introductory price.
                if (!list.isNullOrEmpty()) {
                    mSkuDetailsSubscription = list[0]
                    findViewById<TextView>(R.id._priceText).text =
                        getString(R.string._3_days_free) + " " + mSkuDetailsSubscription.introductoryPrice
                    findViewById<TextView>(R.id._priceInfo).text =
                        getString(R.string.then) + " " + mSkuDetailsSubscription.price + " " + getString(
                            R.string._week
                        )

                    mPrice = mSkuDetailsSubscription.price
                    // Integer division drops the fraction: 4990000 micros gives 4, not 4.99.
                    mPriceLong = mSkuDetailsSubscription.priceAmountMicros / 1000000
                }
            }, {
                if (!list.isNullOrEmpty()) {
                    mSkuDetailsSubscription = list[0]
                    findViewById<TextView>(R.id._priceText).text =
                        getString(R.string.trial_for_just) + " " + mSkuDetailsSubscription.introductoryPrice
                    findViewById<TextView>(R.id._priceInfo).text =
                        mSkuDetailsSubscription.price + " " + getString(R.string.end_of_the_trial)
                    val spannable = SpannableString(
                        mSkuDetailsSubscription.price
                    )
                    val strikethroughSpan = StrikethroughSpan()
                    spannable.setSpan(
                        strikethroughSpan,
                        0,
                        spannable.length,
                        0
                    )

                    // On this branch analytics and Tenjin receive the introductory amount rather
                    // than the weekly price.
                    mPrice = mSkuDetailsSubscription.introductoryPrice
                    mPriceLong = mSkuDetailsSubscription.introductoryPriceAmountMicros / 1000000
                }
            })
        }

        val scaleDown = AnimatorInflater.loadAnimator(this, R.animator.animated_bounced) as AnimatorSet
        scaleDown.setTarget(findViewById<AppCompatButton>(R.id._btnContinue))
        if (!scaleDown.isRunning) {
            scaleDown.start()
        }


    }

    /**
     * Written by the BillingManager callbacks and by updateSubs. Reading it before either has run
     * throws, which is why the Continue button checks isInitialized.
     */
    lateinit var mSkuDetailsSubscription: SkuDetails

    override fun onDestroy() {
        super.onDestroy()
        mBillingClient.endConnection()
    }

    override fun onResume() {
        super.onResume()
        // Recreated on every resume. Purchase handling uses this field, so onResume must have run
        // before a purchase result arrives.
        mTenjinSDK = TenjinSDK.getInstance(this, getString(R.string.tenjin_api_key))
        mTenjinSDK.connect()
    }

    private fun querySkuDetails(billingClient: BillingClient) {
        val skuDetailsParamsBuilder = SkuDetailsParams.newBuilder()
        val skuList = ArrayList<String>()

        skuList.add("week_subs")
        skuDetailsParamsBuilder.setSkusList(skuList).setType(BillingClient.SkuType.SUBS)

        billingClient.querySkuDetailsAsync(
            skuDetailsParamsBuilder.build(),
            object : SkuDetailsResponseListener {
                override fun onSkuDetailsResponse(
                    responseCode: BillingResult,
                    skuDetailsList: MutableList<SkuDetails>?
                ) {
                    // A non-OK code or a null list leaves the Continue button without a click
                    // listener from this path, so taps do nothing.
                    if (responseCode.responseCode == BillingClient.BillingResponseCode.OK) {
                        if (skuDetailsList != null) {
                            // Keyed by SKU id; a duplicate id keeps the last entry.
                            val skuDetailsMap = HashMap<String, SkuDetails>()
                            for (skuDetails in skuDetailsList) {
                                skuDetailsMap[skuDetails.sku] = skuDetails
                            }
                            // updateSubs finishes the activity if "week_subs" is absent from the
                            // map.
                            updateSubs(skuDetailsMap)

                            findViewById<AppCompatButton>(R.id._btnContinue).setOnClickListener {
                                // Guards the lateinit read, since the button may be tapped before
                                // any price path has assigned the field.
                                if (::mSkuDetailsSubscription.isInitialized) {
                                    AnalyticsService.getInstance().paywallTryToPurchase(
                                        locationApp,
                                        mSkuDetailsSubscription.sku,
                                        mPrice
                                    )
                                    // Purchases the map's "week_subs" entry, which can be a
                                    // different SkuDetails object from mSkuDetailsSubscription if
                                    // a BillingManager callback wrote that field later.
                                    skuDetailsMap["week_subs"]?.let {
                                        launchBilling(billingClient, it)
                                    }
                                } else {
                                    AnalyticsService.getInstance()
                                        .paywallTransactionFailed("response_code: parameter mSkuDetailsSubscription is not initialized")
                                }

                            }
                        }
                    }
                }
            }
        )
    }

    inner class MyPurchasesUpdatedListener : PurchasesUpdatedListener {
        override fun onPurchasesUpdated(
            billingResult: BillingResult,
            purchases: MutableList<Purchase>?
        ) {
            // Only the first purchase in the list is reported and handled.
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                // Handle the success of the subscription purchase

                val purchase = purchases[0]
                // Revenue is mPriceLong in whole units, and the currency code comes from the
                // device's default locale, not from the SKU.
                mTenjinSDK.transaction(
                    purchase.sku, Currency.getInstance(Locale.getDefault()).currencyCode,
                    1,
                    mPriceLong.toDouble(),
                    purchase.originalJson,
                    purchase.signature
                );

                // Reads mSkuDetailsSubscription without a check. A purchase can only start from
                // the Continue button, which requires the field to be initialized.
                AnalyticsService.getInstance()
                    .paywallPurchaseSuccess(locationApp, mSkuDetailsSubscription.sku, mPrice)

                // A purchase in any other state skips unlocking and closes with no result set
                // here, so the caller gets the default RESULT_CANCELED.
                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    PropertyMainApp.setSubscription(true)
                    setResult(RESULT_OK)
                    // Play Billing refunds purchases left unacknowledged, so finish waits for the
                    // acknowledge callback instead of running at once.
                    if (!purchase.isAcknowledged) {
                        val acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.purchaseToken)
                                .build()
                        mBillingClient.acknowledgePurchase(
                            acknowledgePurchaseParams
                        ) {
                            AnalyticsService.getInstance().paywallSubsAcknowledgePurchase(it.responseCode)
                            finish()
                        }
                    } else {
                        finish()
                    }
                } else {
                    finish()
                }

            } else if (billingResult.responseCode == 1) {
                // Response code 1 is logged as user_canceled, separately from other failures.
                AnalyticsService.getInstance().paywallTransactionFailed("user_canceled")
                setResult(RESULT_CANCELED)
                finish()
            } else {
                // Handle any other error responses
                AnalyticsService.getInstance().paywallTransactionFailed("response_code: ${billingResult.responseCode}")
                // Every other code, and an OK result with a null list, closes the screen as
                // cancelled.
                setResult(RESULT_CANCELED)
                finish()
            }
        }
    }

    /**
     * Opens the Play purchase sheet; the result arrives in MyPurchasesUpdatedListener, not here.
     */
    fun launchBilling(billingClient: BillingClient, skuDetails: SkuDetails) {
        val billingFlowParams = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetails)
            .build()
        mBillingClient.launchBillingFlow(this, billingFlowParams)

    }

    /**
     * Shows the full weekly price and sets mPrice and mPriceLong from it. When "week_subs" is
     * missing, the screen closes with RESULT_CANCELED.
     */
    fun updateSubs(skuDetailsMap: HashMap<String, SkuDetails>) {
        skuDetailsMap["week_subs"]?.let {
            mSkuDetailsSubscription = it
            findViewById<TextView>(R.id._priceText).text = getString(R.string.text_price) + " " + mSkuDetailsSubscription.price
            findViewById<TextView>(R.id._priceInfo).text = mSkuDetailsSubscription.price + " " + getString(R.string.price_info_unsubscribe)

            mPrice = mSkuDetailsSubscription.price
            // Same truncation as in onCreate: micros / 1000000 keeps whole units only.
            mPriceLong = mSkuDetailsSubscription.priceAmountMicros / 1000000
        } ?: run {
            setResult(RESULT_CANCELED)
            finish()
        }
    }

    private fun queryPurchases(billingClient: BillingClient): List<Purchase>? {
        // A synchronous call; a null list is returned as is, and the caller then skips its loop.
        val purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS)

        return purchasesResult.purchasesList
    }

    inner class MyBillingClientStateListener : BillingClientStateListener {
        override fun onBillingSetupFinished(billingResult: BillingResult) {
            // If setup fails, nothing happens: no SKU details load, so the Continue button never
            // gets a listener.
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {

                querySkuDetails(mBillingClient)

                val purchases = queryPurchases(mBillingClient)
                purchases?.let {
                    for (purchase in purchases) {
                        purchase?.let {
                            // Each purchase writes the subscription flag, so with several
                            // purchases the last one processed decides its final value; an empty
                            // list leaves the flag untouched.
                            if (TextUtils.equals("week_subs", purchase.sku) &&
                                purchase.purchaseState == Purchase.PurchaseState.PURCHASED
                            ) {
                                PropertyMainApp.setSubscription(true)
                                // An already acknowledged subscription closes the screen at once;
                                // an unacknowledged one closes only after the acknowledge
                                // callback.
                                if (!purchase.isAcknowledged) {
                                    val acknowledgePurchaseParams =
                                        AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.purchaseToken)
                                            .build()
                                    mBillingClient.acknowledgePurchase(
                                        acknowledgePurchaseParams
                                    ) {
                                        AnalyticsService.getInstance().paywallSubsAcknowledgePurchase(it.responseCode)
                                        finish()
                                    }
                                } else {
                                    finish()
                                }
                            } else {
                                PropertyMainApp.setSubscription(false)
                            }
                        }
                    }
                }
            }
        }

        override fun onBillingServiceDisconnected() {
        }
    }
}
