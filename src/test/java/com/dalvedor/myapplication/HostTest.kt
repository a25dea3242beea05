/*
 * Robolectric tests of the host app, which bundles the feature modules. They cover the splash
 * routing, the home tile list and the screen each tile opens, the paywall driven by StandInStore,
 * the hidden debug settings, and how each module's analytics reach the host log. Every test first
 * starts the store as unpaid. After a purchase, the premium flag must show up in every module's
 * config, which premiumFlags collects in one list.
 */
package com.dalvedor.myapplication

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.StandInStore
import com.dalvedor.fortunecookie.CookieConfig
import com.dalvedor.fortunecookie.ui.CookieActivity
import com.dalvedor.greetyfy.JalvevelConfig
import com.dalvedor.greetyfy.ui.cardslist.fragments.FragmentCards
import com.dalvedor.greetyfy.ui.cardslist.startactivity.BirthdayActivity
import com.dalvedor.greetyfy.ui.cardslist.startactivity.HolidayActivity
import com.dalvedor.greetyfy.ui.cardslist.startactivity.LifestyleActivity
import com.dalvedor.myapplication.logics.PropertyMainApp
import com.dalvedor.myapplication.ui.SplashActivity
import com.dalvedor.myapplication.ui.main.MainActivity
import com.dalvedor.myapplication.ui.paywall.PaywallActivity
import com.example.newface.ConfigNewFace
import com.example.newface.ui.GalleryActivity
import com.google.android.material.tabs.TabLayout
import com.jalvevel.babymakerapp.AppBabyMaker
import com.jalvevel.lookalikeanimals.ConfigLookalikeAnimals
import com.jalvevel.lookalikeanimals.ui.MainLookalikeAnimalActivity
import com.jalvevel.lovecompatibilityapp.LoveCompatibilityConfig
import com.jalvevel.lovecompatibilityapp.ui.selected_znak.ActivityLoveCompatibility
import com.jalvevel.twinman.AppTwin
import com.jalvevel.twinman.ui.loadPhoto.ActivityTwinLoadPhoto
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HostTest {
    /**
     * The application Robolectric built, cast to the host App so tests can read its started
     * activities and strings.
     */
    private val app get() = RuntimeEnvironment.getApplication() as App

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * One premium flag from each of six module configs, so a purchase must switch them all
     * together.
     */
    private fun premiumFlags() = listOf(AppTwin.instance.isPremiumUser, AppBabyMaker.instance.isPremiumUser,
        JalvevelConfig.instance.isPremiumUser, LoveCompatibilityConfig.instance.isPremiumUser,
        ConfigLookalikeAnimals.instance.isPremiumUser, ConfigNewFace.instance.isPremiumUser)

    @Before
    fun unpaidStore() = Store.start(paid = false)

    @Test
    fun startOpensHomeWithEveryTileAndPaywallForUnpaidUser() {
        // The splash starts two activities and finishes itself. Robolectric returns started
        // activities newest first, which is why the paywall is read before MainActivity.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The latest start comes first: the paywall, on top of the home list.
        assertEquals(PaywallActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
        assertFalse(PropertyMainApp.isPremium())

        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = home.findViewById<RecyclerView>(R.id._recyclerViewAppModuls)
        // Header rows have no _name view, so they show up as null in the list of names.
        val names = (0 until list.adapter!!.itemCount).map { i -> itemAt(list, i).findViewById<TextView>(R.id._name)?.text?.toString() }
        // The expected layout is a null header, six face tiles, a header, love and cookie, a
        // header, then the three card tiles; positions 0, 7 and 10 are headers.
        assertEquals(listOf(null, app.getString(R.string.celeb_app), app.getString(R.string.animal_app),
            app.getString(R.string.baby_app), app.getString(R.string.tile_centuries), app.getString(R.string.tile_cccr),
            app.getString(R.string.tile_decades), null, app.getString(R.string.love_app), app.getString(R.string.cookie),
            null, app.getString(R.string.tile_birthday), app.getString(R.string.tile_lifestyle),
            app.getString(R.string.tile_holidays)), names)
    }

    /**
     * A test RecyclerView does not lay out by itself, so after scrolling it is measured and laid
     * out by hand at its current size. Without this the view holder for an off-screen position
     * would be null.
     */
    private fun itemAt(list: RecyclerView, position: Int): View {
        list.scrollToPosition(position)
        list.measure(View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(list.height, View.MeasureSpec.EXACTLY))
        list.layout(list.left, list.top, list.right, list.bottom)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun eachTileOpensItsModule() {
        // Only the card tiles need the stub server, and this test is the only one here that starts
        // it.
        stubs.server.StubServer.start()
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = home.findViewById<RecyclerView>(R.id._recyclerViewAppModuls)
        // Header positions 0, 7 and 10 are missing because they open nothing. Positions 4 to 6 all
        // open GalleryActivity.
        val expected = mapOf(1 to ActivityTwinLoadPhoto::class.java, 2 to MainLookalikeAnimalActivity::class.java,
            3 to com.jalvevel.babymakerapp.ui.main.MainActivity::class.java, 4 to GalleryActivity::class.java,
            5 to GalleryActivity::class.java, 6 to GalleryActivity::class.java, 8 to ActivityLoveCompatibility::class.java,
            9 to CookieActivity::class.java, 11 to BirthdayActivity::class.java, 12 to LifestyleActivity::class.java,
            13 to HolidayActivity::class.java)
        // Tiles 4 to 6 open the same gallery and differ only by the style they set in
        // ConfigNewFace, with null for position 4.
        val styles = mapOf(4 to null, 5 to "cccr", 6 to "decades")
        // A view that shows each screen's content; the card screens show their tabs and cards.
        val content = mapOf(1 to R.id._btnLoadSelfPhoto, 2 to R.id._btnLoadSelfPhoto, 3 to R.id._containerFragment,
            4 to R.id._btGallery, 5 to R.id._btGallery, 6 to R.id._btGallery, 8 to R.id._listZnakSelf,
            9 to R.id._containerFragment)
        // Each tile click is checked by the class of the started intent. The screen is then built
        // from that intent and taken through pause, stop, restart, resume and recreate before its
        // content must appear.
        for ((position, activity) in expected) {
            itemAt(list, position).performClick()
            val intent = shadowOf(home).nextStartedActivity
            assertEquals(activity.name, intent.component!!.className)
            // Only the gallery tiles are in styles, so the style check runs for positions 4 to 6
            // alone.
            if (position in styles) assertEquals(styles[position], ConfigNewFace.instance.style)

            // The user leaves the screen and comes back, then rotates it.
            val screen = Robolectric.buildActivity(activity, intent).setup().pause().stop().restart().resume()
                .recreate().get() as FragmentActivity
            // Screens listed in content must show that view. The card screens, 11 to 13, have no
            // entry and must instead show tabs and at least one card grid with items.
            waitFor(activity.simpleName) {
                content[position]?.let { shows(screen.findViewById(it)) }
                    ?: (screen.findViewById<TabLayout>(R.id._tabAddressist).tabCount > 0 &&
                        screen.supportFragmentManager.fragments.filterIsInstance<FragmentCards>()
                            .any { (it.view?.findViewById<RecyclerView>(R.id._listCards)?.adapter?.itemCount ?: 0) > 0 })
            }
        }
    }

    /** Shown, and a container with something in it. */
    private fun shows(view: View) = view.isShown && (view !is ViewGroup || view.childCount > 0)

    /**
     * Works like the card tests' waitFor: it polls for up to 20 s, idling the main looper and
     * sleeping 50 ms per round.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            idle()
            Thread.sleep(50)
        }
    }

    @Test
    fun paywallShowsStorePricesAndCloseCancels() {
        // The prices come from the store's product details, so the idle lets the store answer
        // before the texts are read.
        val paywall = Robolectric.buildActivity(PaywallActivity::class.java).setup().get()
        idle()
        assertTrue(paywall.findViewById<TextView>(R.id._priceText).text.contains("$0.99"))
        assertTrue(paywall.findViewById<TextView>(R.id._priceInfo).text.contains("$4.99"))
        // Exit closes the paywall with RESULT_CANCELED, so a caller waiting for RESULT_OK, like
        // card sharing, does nothing.
        paywall.findViewById<View>(R.id._btnExit).performClick()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(paywall).resultCode)
        assertTrue(paywall.isFinishing)
    }

    @Test
    fun unavailableStoreLeavesUserUnpaid() {
        val paywall = Robolectric.buildActivity(PaywallActivity::class.java).setup().get()
        idle()
        // Without acceptsPayment set in this test, Continue ends with RESULT_CANCELED and no
        // module turns premium.
        paywall.findViewById<View>(R.id._btnContinue).performClick()
        idle()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(paywall).resultCode)
        assertFalse(PropertyMainApp.isPremium())
        assertTrue(premiumFlags().none { it })
    }

    @Test
    fun paidPurchaseGivesOkAndEveryModuleTurnsPremium() {
        assertTrue(premiumFlags().none { it })
        StandInStore.acceptsPayment = true
        // The same implicit intent the card module sends must resolve to the host's
        // PaywallActivity through the manifest.
        val intent = Intent("eywa.paywall").putExtra("EXTRA_LOCATION_APP", "Jalvevel")
        assertEquals(PaywallActivity::class.java.name,
            app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        val paywall = Robolectric.buildActivity(PaywallActivity::class.java, intent).setup().get()
        idle()
        // The paywall logs the location extra it was opened with to the analytics tag.
        assertTrue(ShadowLog.getLogsForTag("AnalyticsService").any { it.msg.contains("location=Jalvevel") })
        paywall.findViewById<View>(R.id._btnContinue).performClick()
        idle()
        assertEquals(Activity.RESULT_OK, shadowOf(paywall).resultCode)
        assertTrue(PropertyMainApp.isPremium())
        // One purchase makes the host premium and turns on the premium flag of all six module
        // configs.
        assertTrue(premiumFlags().all { it })
    }

    @Test
    fun sixthQuickTapOpensSettingsWhoseSwitchesPersistButGrantNothing() {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val title = home.findViewById<View>(R.id._title)
        // Five quick taps on the title open no sheet; the settings sheet, tagged "settings",
        // appears on the sixth.
        repeat(5) { title.performClick() }
        idle()
        assertNull(home.supportFragmentManager.findFragmentByTag("settings"))
        title.performClick()
        idle()
        val sheet = home.supportFragmentManager.findFragmentByTag("settings")!!.view!!
        sheet.findViewById<SwitchCompat>(R.id._switchShowAnalytics).isChecked = true
        sheet.findViewById<SwitchCompat>(R.id._switchIsPremium).isChecked = true
        // Both debug switches write their preferences at once, yet debug premium does not count as
        // a real purchase for isPremium().
        assertTrue(PropertyMainApp.isShowAnalytics && PropertyMainApp.isDebugPremium)
        assertFalse(PropertyMainApp.isPremium())

        // A new home screen opens the sheet after one more tap, and the premium switch reads back
        // checked, so the switch value outlives the activity.
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        again.findViewById<View>(R.id._title).performClick()
        idle()
        val reopened = again.supportFragmentManager.findFragmentByTag("settings")!!.view!!
        assertTrue(reopened.findViewById<SwitchCompat>(R.id._switchIsPremium).isChecked)
    }

    @Test
    fun moduleEventsReachHostSinkWithTheirPrefix() {
        // Each module's hook is called with the event "e". The host must log it under
        // AnalyticsService with that module's prefix, such as "<FC> e" for the cookie module.
        CookieConfig.instance.onAnalyticsSend("e", null)
        JalvevelConfig.instance.onAnalyticsSend("e", null)
        LoveCompatibilityConfig.instance.onAnalyticsSend("e", null)
        AppTwin.instance.onAnalyticsSend("e", null)
        AppBabyMaker.instance.onAnalyticsSend("e", null)
        // Unlike the other modules' calls, this one passes an empty map rather than null.
        ConfigLookalikeAnimals.instance.onAnalyticsSend("e", HashMap())
        val logged = ShadowLog.getLogsForTag("AnalyticsService").map { it.msg }
        for (prefix in listOf("<FC>", "<G>", "<LC>", "<LL>", "<BM>", "<AL>")) assertTrue(prefix, "$prefix e" in logged)

        // With analytics display on, a new-face event also shows as a toast, as its prefix plus
        // the event name.
        PropertyMainApp.isShowAnalytics = true
        ConfigNewFace.instance.onAnalyticsSend("shown", null)
        assertEquals("<NF> shown", ShadowToast.getTextOfLatestToast())
    }
}
