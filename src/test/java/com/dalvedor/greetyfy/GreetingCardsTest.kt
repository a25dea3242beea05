/*
 * Robolectric tests of the greeting-cards module against StubServer. Network answers arrive on
 * other threads, so every check polls through waitFor, which idles the main looper and sleeps
 * until a condition holds. CardsStub.delays slows chosen endpoints to open timing windows such as
 * a late category list or a page still loading. Analytics "cards.load" events are reduced to
 * (section, category, page, size) tuples, which lets the paging tests count the requested pages.
 * The share test also sets up external storage and checks the share intent, the FileProvider
 * authority and the saved file.
 */
package com.dalvedor.greetyfy

import com.dalvedor.myapplication.logics.PropertyMainApp
import com.dalvedor.myapplication.Store
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.dalvedor.greetyfy.logick.managers.cards.LifstyleManager
import com.dalvedor.greetyfy.models.CardModel
import com.dalvedor.greetyfy.ui.card.CardActivity
import com.dalvedor.greetyfy.ui.cardslist.fragments.FragmentCards
import com.dalvedor.greetyfy.ui.cardslist.startactivity.BirthdayActivity
import com.dalvedor.greetyfy.ui.cardslist.startactivity.LifestyleActivity
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import stubs.server.CardsStub
import stubs.server.StubServer
import java.io.File
import java.nio.file.Paths

@RunWith(RobolectricTestRunner::class)
class GreetingCardsTest {

    /** "[cards list] cards.load" analytics events: (section, category, page, size). */
    private val loads = ArrayList<List<Any?>>()

    /**
     * Each test starts the stub server, clears the delays left by an earlier test and starts the
     * store as unpaid, so the share path meets the paywall.
     */
    @Before
    fun setUp() {
        StubServer.start()
        CardsStub.delays.clear()
        Store.start(paid = false)
        // Only load events are kept. The !! makes a load event without params fail the test at
        // once.
        JalvevelConfig.instance.onAnalyticsSend = { event, p ->
            if (event == "[cards list] cards.load") loads.add(listOf(p!!["section"], p["categoryName"], p["page"], p["size"]))
        }
    }

    /**
     * Polls for up to 20 s of wall-clock time. Each round idles the main looper and then sleeps 50
     * ms so background threads can deliver. Conditions may have side effects such as scrolling,
     * and they run again on every round.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!condition()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    /** The grid of the shown tab for a category; the pager may rebuild its tabs meanwhile. */
    private fun grid(activity: FragmentActivity, categoryId: Int): RecyclerView? =
        activity.supportFragmentManager.fragments.filterIsInstance<FragmentCards>()
            .lastOrNull { it.isAdded && it.view != null && it.requireArguments().getInt(FragmentCards.KEY_CATEGORY_ID) == categoryId }
            ?.view?.findViewById(R.id._listCards)

    /**
     * Returns -1 while no grid for the category is on screen yet, so a wait for a positive count
     * keeps polling.
     */
    private fun count(activity: FragmentActivity, categoryId: Int) = grid(activity, categoryId)?.adapter?.itemCount ?: -1

    private fun scrollToEnd(activity: FragmentActivity, categoryId: Int) {
        // Scrolling to the last item binds it, which is what asks for the next page. It does
        // nothing while the grid is missing.
        grid(activity, categoryId)?.let { it.scrollToPosition(it.adapter!!.itemCount - 1) }
    }

    @Test
    fun browseCards() {
        // Category id -1 is the first tab of a section (Popular here). Holidays use the server's
        // own ids, such as 31.
        val activity = Robolectric.buildActivity(LifestyleActivity::class.java).setup().get()
        val tabs = activity.findViewById<TabLayout>(R.id._tabAddressist)
        val title = activity.findViewById<TextView>(R.id._title)
        // The four lifestyle tabs come from the server, so they appear only after the category
        // request answers.
        waitFor("the lifestyle tabs") { tabs.tabCount == 4 }
        assertEquals(listOf("Popular", "New", "Love", "Travel"), (0 until 4).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals("Collections", title.text.toString())

        // The first tab fills with the server's first page, its images load, and the end of the
        // grid asks for the next page.
        waitFor("the first page of Popular") { count(activity, -1) == 6 }
        // The first cell's view is an ImageView, and its drawable is set only once the card image
        // has downloaded.
        waitFor("a card image") {
            (grid(activity, -1)?.findViewHolderForAdapterPosition(0)?.itemView as? ImageView)?.drawable != null
        }
        assertEquals(6, count(activity, -1))
        // The second page adds 3 cards to the first 6, giving 9. The scroll runs on every poll
        // because the new page may land after the first scroll.
        waitFor("the second page of Popular") { scrollToEnd(activity, -1); count(activity, -1) == 9 }

        // The bottom bar opens the holidays: one tab per holiday, titled by the date.
        activity.findViewById<View>(R.id.nav_holidays).performClick()
        // Waiting for both holiday tabs, and for the second tab's text, makes sure the lifestyle
        // tabs have been replaced.
        waitFor("the holiday tabs") { tabs.tabCount == 2 && tabs.getTabAt(1)!!.text == "New Year" }
        assertEquals("Women's Day", tabs.getTabAt(0)!!.text)
        // In the holiday section the title shows the date of the selected holiday and follows the
        // tab selection.
        assertEquals("8 March", title.text.toString())
        waitFor("the holiday's cards") { count(activity, 31) == 2 }
        tabs.getTabAt(1)!!.select()
        waitFor("the second holiday's date") { title.text.toString() == "31 December" }
    }

    @Test
    fun lateCategoriesOfALeftSectionStayAway() {
        // Delays the lifestyle category list by 1 s, so it arrives after the user has already
        // switched to holidays.
        CardsStub.delays["/api/lifestyle/addressists"] = 1000L
        val activity = Robolectric.buildActivity(LifestyleActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.nav_holidays).performClick()
        val tabs = activity.findViewById<TabLayout>(R.id._tabAddressist)
        waitFor("the holiday tabs") { tabs.tabCount == 2 }
        // A real sleep longer than the delay, so the late lifestyle answer has arrived before the
        // check.
        Thread.sleep(1500)
        CardsStub.delays.clear()
        shadowOf(Looper.getMainLooper()).idle()
        // The late categories of the section that was left must not replace the holiday tabs or
        // the holiday title.
        assertEquals("Women's Day", tabs.getTabAt(0)!!.text)
        assertEquals("8 March", activity.findViewById<TextView>(R.id._title).text.toString())
    }

    @Test
    fun openAndShareCard() {
        // On a device the public Downloads folder lies under the external storage root that the
        // FileProvider paths name; Robolectric keeps them apart, so both are one folder here. It
        // stays the same for the whole JVM: FileProvider and ImageLoadHelpers keep the first root.
        val storage = Paths.get("target", "external-storage").toAbsolutePath()
        // Both roots point at the same absolute folder, so files written to Downloads/Jalvevel are
        // also served by the FileProvider.
        ShadowEnvironment.setExternalStorageDirectory(storage)
        ShadowEnvironment.setExternalStoragePublicDirectory(storage)
        val app = RuntimeEnvironment.getApplication()
        val list = Robolectric.buildActivity(LifestyleActivity::class.java).setup().get()
        waitFor("a card") { grid(list, -1)?.findViewHolderForAdapterPosition(0) != null }
        // Clicking a card opens CardActivity with the image URL, and that URL carries the section
        // and category as a query.
        grid(list, -1)!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val open = shadowOf(list).nextStartedActivity
        assertEquals(CardActivity::class.java.name, open.component!!.className)
        val url = open.getStringExtra(CardActivity.EXTRA_ID_URL)!!
        assertTrue(url, url.matches(Regex("https://cards.example/images/card_\\w+\\.png\\?section=LIFESTYLE,category=Popular")))

        // The card screen is started from the recorded intent, so it gets the same URL extra.
        val card = Robolectric.buildActivity(CardActivity::class.java, open).setup().get()
        waitFor("the card image") { card.findViewById<ImageView>(R.id._imageGif).drawable != null }

        // Not premium: Share asks for storage, then opens the paywall; nothing is shared before
        // the paywall answers RESULT_OK.
        card.findViewById<View>(R.id.btn_share_card).performClick()
        val asked = shadowOf(card).lastRequestedPermission
        // Only the write-storage permission is requested, and the grant is given to the shadow app
        // before the result callback, as the system would do.
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), asked.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        card.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // Without premium, the granted permission leads to the paywall, which is opened by the
        // implicit "eywa.paywall" action and tagged with the app location.
        val paywall = shadowOf(card).nextStartedActivityForResult
        assertEquals("eywa.paywall", paywall.intent.action)
        assertEquals("Jalvevel", paywall.intent.getStringExtra("EXTRA_LOCATION_APP"))
        // After the recorded starts are cleared, 300 ms of waiting must still start nothing, which
        // shows the share is held back until the paywall answers.
        shadowOf(card).clearNextStartedActivities()
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(card).nextStartedActivity)
        // Delivering RESULT_OK for the paywall request is what lets the share go on.
        shadowOf(card).receiveResult(paywall.intent, Activity.RESULT_OK, null)
        assertSharedFile(card)

        // Premium: Share sends at once.
        PropertyMainApp.setSubscription(true)
        // With the subscription set, the same button shares at once with no paywall;
        // assertSharedFile waits for the intent.
        card.findViewById<View>(R.id.btn_share_card).performClick()
        assertSharedFile(card)

        // A card that does not download shares nothing; a gif card is shared as the gif itself.
        val missing = shareCard("https://cards.example/images/card_none.png")
        // The gif file comes straight from the stub server's data folder, so the saved copy must
        // match it byte for byte.
        val gif = File(StubServer.data, "cards/card_wave.gif")
        val saved = assertSharedFile(shareCard("https://cards.example/images/card_wave.gif?section=LIFESTYLE,category=Popular"), "gif")
        assertTrue(saved.readBytes().contentEquals(gif.readBytes()))
        // This check comes after the gif share's wait, so the missing card has had time to fail;
        // it must start no share at all.
        assertNull(shadowOf(missing).nextStartedActivity)
    }

    /**
     * Builds a bare card screen for a URL and presses Share. Callers either wait for its share or
     * check that none was started.
     */
    private fun shareCard(url: String): Activity {
        val card = Robolectric.buildActivity(CardActivity::class.java, Intent().putExtra(CardActivity.EXTRA_ID_URL, url)).setup().get()
        card.findViewById<View>(R.id.btn_share_card).performClick()
        return card
    }

    /**
     * Waits for the next started activity and checks that it is an ACTION_SEND whose stream URI
     * comes from the app's FileProvider. The file name must look like Jalvevel_<digits>.<ext>, the
     * default extension is jpg, and the file must exist non-empty in Downloads/Jalvevel.
     */
    private fun assertSharedFile(card: Activity, ext: String = "jpg"): File {
        var sent: Intent? = null
        waitFor("the share") { sent = shadowOf(card).nextStartedActivity; sent != null }
        assertEquals(Intent.ACTION_SEND, sent!!.action)
        val uri = sent!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.dalvedor.myapplication.my.package.name.provider", uri.authority)
        val name = uri.lastPathSegment!!
        assertTrue(name, name.matches(Regex("Jalvevel_\\d+\\.$ext")))
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + "/Jalvevel")
        assertTrue(File(dir, name).length() > 0)
        return File(dir, name)
    }

    @Test
    fun pagingStopsAtAnEmptyPage() {
        // Birthday has 5 cards: page 0 holds them all, page 1 is empty, and no page 2 is asked.
        val activity = Robolectric.buildActivity(BirthdayActivity::class.java).setup().get()
        // Page 1 of Birthday answers with 0 cards. The wait ends only once that empty page has
        // been logged, so paging has reached its end.
        waitFor("the empty page") {
            scrollToEnd(activity, -1)
            loads.contains(listOf("BIRTHDAY", "Popular", 1, 0))
        }
        assertEquals(5, count(activity, -1))
        // Ten more scrolls to the end, each followed by an idle and a 50 ms sleep, would ask for
        // page 2 if paging did not stop.
        repeat(10) {
            scrollToEnd(activity, -1)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        // distinct() allows repeated loads of the same page, but the page numbers asked must be
        // just 0 and 1.
        assertEquals(listOf(0, 1), loads.filter { it[0] == "BIRTHDAY" && it[1] == "Popular" }.map { it[2] as Int }.distinct().sorted())
        assertEquals(5, count(activity, -1))
    }

    @Test
    fun scrollingBackToTheEndWhileAPageLoadsAsksForNoOther() {
        // Delays the lifestyle cards endpoint by 1 s for every page, so the third page stays in
        // flight while the test scrolls.
        CardsStub.delays["/api/lifestyle/gift_sources"] = 1000L
        val activity = Robolectric.buildActivity(LifestyleActivity::class.java).setup().get()
        waitFor("the second page of Popular") { scrollToEnd(activity, -1); count(activity, -1) == 9 }
        shadowOf(Looper.getMainLooper()).idle()
        // The third page is on its way; up and down again binds the last card anew meanwhile.
        val grid = grid(activity, -1)!!
        // Each scroll up and back down binds the last card again while page 2 is still loading.
        repeat(2) { grid.scrollBy(0, -100000); grid.scrollBy(0, 100000) }
        CardsStub.delays.clear()
        // The third page is empty, and that load event ends the wait.
        waitFor("the empty third page") { loads.contains(listOf("LIFESTYLE", "Popular", 2, 0)) }
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        // No distinct() here: each page must be logged exactly once, so a second request caused by
        // the rebinding fails the test.
        assertEquals(listOf(0, 1, 2), loads.filter { it[0] == "LIFESTYLE" && it[1] == "Popular" }.map { it[2] })
    }

    @Test
    fun errorStatusReachesTheErrorPath() {
        var result: Pair<String?, Array<CardModel>?>? = null
        // Calls the manager directly with an unknown category id, 99, and records whatever its
        // callback gets.
        LifstyleManager.instance.loadCards(99, 0) { error, cards -> result = error to cards }
        waitFor("the answer") { result != null }
        // An error status from the server reaches the callback as the server's message, with null
        // cards.
        assertEquals("addressist 99 not found", result!!.first)
        assertNull(result!!.second)
    }
}
