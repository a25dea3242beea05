/*
 * Application subclass that, on start, sets up analytics and checks billing for the "week_subs"
 * purchase to set a shared subscription flag. It then builds one config object per feature module
 * and gives each its paywall intent filter name and analytics callback. The constructor stores the
 * object in Holder, and App.instance lazily reads it from there for process-wide access.
 * setPremium pushes a premium flag into six module configs; the cookie config is not among them.
 */
package com.dalvedor.myapplication

import android.annotation.SuppressLint
import android.app.Application
import com.example.newface.ConfigNewFace
import com.jalvevel.babymakerapp.AppBabyMaker
import com.jalvevel.lookalikeanimals.ConfigLookalikeAnimals
import com.jalvevel.lovecompatibilityapp.LoveCompatibilityConfig
import com.jalvevel.twinman.AppTwin
import com.dalvedor.fortunecookie.CookieConfig
import com.dalvedor.greetyfy.JalvevelConfig
import com.dalvedor.myapplication.logics.AnalyticsService
import com.dalvedor.myapplication.logics.PropertyMainApp
import com.dalvedor.myapplication.logics.billing.BillingManager

class App : Application() {

    private var mTwinConfig: AppTwin? = null
    private var mBabyMakerConfig: AppBabyMaker? = null
    private var mCookieConfig: CookieConfig? = null
    private var mJalvevelConfig: JalvevelConfig? = null
    private var mLoveCompatibilityConfig: LoveCompatibilityConfig? = null
    private var mAnimalsLookalike: ConfigLookalikeAnimals? = null
    private var mConfigNewFace: ConfigNewFace? = null

    /**
     * Holder.instance is assigned in init during construction, before onCreate, so App.instance
     * works as soon as the Application object exists; reading it earlier throws, because the
     * property is lateinit.
     */
    private object Holder {
        @SuppressLint("StaticFieldLeak")
        lateinit var instance: App
    }
    init {
        Holder.instance = this
    }

    override fun onCreate() {
        super.onCreate()

        AnalyticsService.getInstance().initAnalytics(this)
        // Only these two callbacks update PropertyMainApp's subscription flag here: a found
        // purchase sets it true and an empty result sets it false.
        BillingManager.checkPurchases(applicationContext, arrayListOf("week_subs"),
        onSuccess = {
            PropertyMainApp.setSubscription(true)
            },
         onEmptyPurchases = {
                PropertyMainApp.setSubscription(false)
         })


        // The configs must exist before initAnalytics and initPaywallAndSubscribe write into them;
        // initAnalytics dereferences mCookieConfig with !!, so it throws if this block is skipped
        // or moved later.
        mTwinConfig = AppTwin(this)
        mBabyMakerConfig = AppBabyMaker(this)
        mJalvevelConfig = JalvevelConfig.initialization(this)
        mLoveCompatibilityConfig = LoveCompatibilityConfig(this)
        mAnimalsLookalike = ConfigLookalikeAnimals(this)
        mConfigNewFace = ConfigNewFace(this)
        mCookieConfig = CookieConfig.initialization(this)

        initAnalytics()
        initPaywallAndSubscribe()
    }

    /**
     * Six configs get the same filter name "eywa.paywall"; the cookie config gets none.
     */
    private fun initPaywallAndSubscribe() {

        mTwinConfig?.nameIntentFilterPaywall  = "eywa.paywall"

        mBabyMakerConfig?.nameIntentFilterPaywall = "eywa.paywall"

        mJalvevelConfig?.nameIntentFilterPaywall = "eywa.paywall"

        mLoveCompatibilityConfig?.nameIntentFilterPaywall = "eywa.paywall"

        mAnimalsLookalike?.nameIntentFilterPaywall = "eywa.paywall"

        mConfigNewFace?.nameIntentFilterPaywall = "eywa.paywall"
    }

    companion object {
        private const val LOG_TAG = "App"

        /**
         * The lazy delegate reads Holder.instance once, on first access, and returns that cached
         * object afterwards.
         */
        private val instanceDelegate = lazy { Holder.instance }
        val instance: App by instanceDelegate

    }

    /**
     * The safe calls make this a no-op for any config still null, for example if it is called
     * before onCreate has run.
     */
    fun setPremium(isPremium: Boolean) {
        mTwinConfig?.isPremiumUser = isPremium
        mBabyMakerConfig?.isPremiumUser = isPremium
        mJalvevelConfig?.isPremiumUser = isPremium
        mLoveCompatibilityConfig?.isPremiumUser = isPremium
        mAnimalsLookalike?.isPremiumUser = isPremium
        mConfigNewFace?.isPremiumUser = isPremium
    }

    /**
     * Each prefix tags a module's events in the shared analytics stream; for example, "open" from
     * Jalvevel is sent as "<G> open".
     */
    private fun initAnalytics() {

        // setup analytics

        mCookieConfig!!.onAnalyticsSend = { s, parameters ->
            AnalyticsService.getInstance().send("<FC> $s", parameters)
        }
        // Unlike the cookie assignment, these use safe calls, so a null config just skips its
        // analytics wiring.
        mJalvevelConfig?.onAnalyticsSend = { s, parameters ->
            AnalyticsService.getInstance().send("<G> $s", parameters)
        }
        mLoveCompatibilityConfig?.onAnalyticsSend = { s, parameters ->
            AnalyticsService.getInstance().send("<LC> $s", parameters)
        }

        mTwinConfig?.onAnalyticsSend = { s, parameters ->
            AnalyticsService.getInstance().send("<LL> $s", parameters)
        }

        mBabyMakerConfig?.onAnalyticsSend = { s, parameters ->
            AnalyticsService.getInstance().send("<BM> $s", parameters)
        }

        mAnimalsLookalike?.onAnalyticsSend = { s, parameters ->
            AnalyticsService.getInstance().send("<AL> $s", parameters)
        }
        mConfigNewFace?.onAnalyticsSend = { s, parameters ->
            AnalyticsService.getInstance().send("<NF> $s", parameters)
        }

    }
}
