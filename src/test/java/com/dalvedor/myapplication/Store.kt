package com.dalvedor.myapplication

import android.os.Looper
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.StandInStore
import com.dalvedor.myapplication.logics.PropertyMainApp
import com.dalvedor.myapplication.logics.billing.BillingManager
import com.example.newface.ConfigNewFace
import com.jalvevel.babymakerapp.AppBabyMaker
import com.jalvevel.lookalikeanimals.ConfigLookalikeAnimals
import com.jalvevel.lovecompatibilityapp.LoveCompatibilityConfig
import com.jalvevel.twinman.AppTwin
import org.robolectric.Shadows.shadowOf

/**
 * Test code's hold on the billing stand-in. Each test class runs in its own JVM, and App and the
 * module configs keep the first instance they hand out for that JVM, as on a device; reading them
 * all here binds them to the same App before anything else does.
 */
object Store {
    /**
     * Sets what the store reports as bought, then runs App's start-up check again, so that the
     * answer reaches every module whenever in a test this is called.
     */
    fun start(paid: Boolean) {
        StandInStore.acceptsPayment = false
        StandInStore.purchases.clear()
        StandInStore.history.clear()
        if (paid) {
            StandInStore.purchases.add(Purchase("week_subs", "test-token"))
            StandInStore.history.add(PurchaseHistoryRecord("week_subs", "test-token"))
        }
        listOf(App.instance, AppTwin.instance, AppBabyMaker.instance, ConfigLookalikeAnimals.instance,
            LoveCompatibilityConfig.instance, ConfigNewFace.instance)
        shadowOf(Looper.getMainLooper()).idle()
        BillingManager.checkPurchases(App.instance, arrayListOf("week_subs"),
            onSuccess = { PropertyMainApp.setSubscription(true) },
            onEmptyPurchases = { PropertyMainApp.setSubscription(false) })
        shadowOf(Looper.getMainLooper()).idle()
    }
}
