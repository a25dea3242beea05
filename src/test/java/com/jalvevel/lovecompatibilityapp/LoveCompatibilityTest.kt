/*
 * Robolectric tests of the love-compatibility screens, checking what they show against the app's
 * own JSON assets. pickAndCheck builds the picker, swipes both sign carousels to the chosen
 * positions and presses Check; result then opens the info activity that this starts. pair reads an
 * asset file and finds the record for two signs; rows and text read the shown values back from the
 * RecyclerViews. Every test runs as a premium user unless it calls Store.start itself.
 */
package com.jalvevel.lovecompatibilityapp

import com.dalvedor.myapplication.Store
import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalvevel.lovecompatibilityapp.ui.info_znak.ActivityInfoCompatibility
import com.jalvevel.lovecompatibilityapp.ui.selected_znak.ActivityLoveCompatibility
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LoveCompatibilityTest {

    /**
     * Lower-case ids in zodiac order, as used in the JSON "id" field; the index into this list is
     * the zodiac index the helpers take.
     */
    private val nicks = listOf("aries", "taurus", "gemini", "cancer", "leo", "virgo", "libra", "scorpio",
        "sagittarius", "capricorn", "aquarius", "pisces")
    /**
     * Display names in the same order as nicks, as the result rows show them.
     */
    private val names = listOf("Aries", "Taurus", "Gemini", "Cancer", "Leo", "Virgo", "Libra", "Scorpio",
        "Sagittarius", "Capricorn", "Aquarius", "Pisces")
    /**
     * The order of rows in _containerProperty, so row 1 is trust and row 6 is summary.
     */
    private val props = listOf("sexual", "trust", "communication", "emotions", "values", "activities", "summary")

    @Before
    fun setUp() = Store.start(paid = true)

    /**
     * Each idle moves the looper on 300 ms, giving scrolls and posted layout passes time to run.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

    /** Opens the picker, swipes both carousels to the given signs (zodiac index) and presses Check. */
    private fun pickAndCheck(self: Int, partner: Int): ActivityLoveCompatibility {
        val activity = Robolectric.buildActivity(ActivityLoveCompatibility::class.java).setup().get()
        idle()
        // The carousel position for a sign is 612 plus its zodiac index.
        swipeTo(activity.findViewById(R.id._listZnakSelf), 612 + self)
        swipeTo(activity.findViewById(R.id._listZnakPartners), 612 + partner)
        activity.findViewById<View>(R.id._btnCheck).performClick()
        return activity
    }

    private fun swipeTo(list: RecyclerView, position: Int) {
        // Scrolls right a quarter of the list width at a time until the target position has a
        // laid-out view.
        while (list.layoutManager!!.findViewByPosition(position) == null) {
            list.scrollBy(list.width / 4, 0)
            idle()
        }
        val item = list.layoutManager!!.findViewByPosition(position)!!
        // Centres the item: with a list 1000 wide and an item at left 1100 and width 200, it
        // scrolls by 1100 + 100 - 500 = 700.
        list.scrollBy(item.left + item.width / 2 - list.width / 2, 0)
        idle()
    }

    private fun result(self: Int, partner: Int): ActivityInfoCompatibility {
        // The info screen is started with startActivity, so it is read from nextStartedActivity,
        // not the for-result queue.
        val intent = shadowOf(pickAndCheck(self, partner)).nextStartedActivity
        return Robolectric.buildActivity(ActivityInfoCompatibility::class.java, intent).setup().get().also { idle() }
    }

    private fun pair(file: String, a: Int, b: Int): JSONObject {
        // Reads the whole asset, whose records sit in the "sings" array.
        val sings = JSONObject(RuntimeEnvironment.getApplication().assets.open(file).reader().readText())
            .getJSONArray("sings")
        return (0 until sings.length()).map { sings.getJSONObject(it) }
            .first { it.getString("id").split("-").toSet() == setOf(nicks[a], nicks[b]) }
    }

    private fun JSONObject.value(prop: String) = getJSONObject(prop).getInt("value")

    private fun rows(activity: Activity, list: Int): List<View> =
        activity.findViewById<RecyclerView>(list).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun checkOpensResultForPickedSigns() {
        // Leo is index 4 and Gemini index 2.
        val result = result(4, 2)
        val data = pair("data_en.json", 4, 2)

        assertEquals("Leo\n23.07 - 21.08", result.window.decorView.text(R.id._titleSelf))
        assertEquals("Gemini\n22.05 - 21.06", result.window.decorView.text(R.id._titlePartner))
        assertEquals("${data.value("summary")}%", result.window.decorView.text(R.id._titlePercentTotal))
        // Each property row must show the value from the JSON, in the order of props.
        assertEquals(props.map { "${data.value(it)}%" }, rows(result, R.id._containerProperty).map { it.text(R.id._percentProperty) })
        // Leo's best partner in the data is not Gemini.
        assertEquals(View.INVISIBLE, result.findViewById<View>(R.id._perfectMatch).visibility)
    }

    @Test
    fun nonPremiumOpensResultOnlyAfterPaywallOk() {
        Store.start(paid = false)
        // Non-premium: Check must start only the paywall.
        val picker = shadowOf(pickAndCheck(0, 1))

        val paywall = picker.nextStartedActivityForResult
        assertEquals("eywa.paywall", paywall.intent.action)
        assertEquals("LoveCompatibility", paywall.intent.getStringExtra("EXTRA_LOCATION_APP"))
        // Drains the started-activity queue until it is empty; the paywall must be the only entry.
        assertEquals(listOf("eywa.paywall"), generateSequence { picker.nextStartedActivity }.map { it.action }.toList())
        picker.receiveResult(paywall.intent, Activity.RESULT_CANCELED, null)
        // A cancel opens nothing.
        assertNull(picker.nextStartedActivity)

        // Answering OK for the same paywall intent opens the info screen for Aries and Taurus.
        picker.receiveResult(paywall.intent, Activity.RESULT_OK, null)
        val opened = picker.nextStartedActivity
        assertEquals(ActivityInfoCompatibility::class.java.name, opened.component!!.className)
        val result = Robolectric.buildActivity(ActivityInfoCompatibility::class.java, opened).setup().get()
        assertEquals("Aries\n21.03 - 20.04", result.window.decorView.text(R.id._titleSelf))
        assertEquals("Taurus\n21.04 - 21.05", result.window.decorView.text(R.id._titlePartner))
    }

    @Test
    fun babyMakerButtonFiresBabyMakerAction() {
        val result = result(0, 1)
        result.findViewById<View>(R.id._btnBabyMaker).performClick()

        val fired = shadowOf(result).nextStartedActivity
        assertEquals("baby.maker", fired.action)
        // The action is resolved through the package manager, and the test expects it to reach
        // this activity name.
        assertEquals("com.jalvevel.babymakerapp.ui.main.MainActivity",
            result.packageManager.resolveActivity(fired, 0)!!.activityInfo.name)
    }

    @Test
    fun bestPartnersAreEverySignOnceSortedBySummaryAndTopGetsPerfectMatch() {
        // The partner with the highest summary against Aries; maxBy takes the first one on a tie.
        val top = (0 until 12).maxBy { pair("data_en.json", 0, it).value("summary") }
        val result = result(0, top)
        val rows = rows(result, R.id._bestPartnerList)
        val percents = rows.map { it.text(R.id._percentProperty).removeSuffix("%").toInt() }

        // Every sign appears exactly once, in any order.
        assertEquals(names.sorted(), rows.map { it.text(R.id._nameSign) }.sorted())
        assertEquals(percents.sortedDescending(), percents)
        rows.forEach {
            // Each row's percent must equal the summary for Aries paired with that row's sign.
            assertEquals(pair("data_en.json", 0, names.indexOf(it.text(R.id._nameSign))).value("summary"),
                it.text(R.id._percentProperty).removeSuffix("%").toInt())
        }
        // Because the partner picked is Aries's top match, the perfect-match badge shows.
        assertEquals(View.VISIBLE, result.findViewById<View>(R.id._perfectMatch).visibility)
    }

    @Test
    fun tapExpandsRowToFullTextAndBack() {
        val row = rows(result(4, 2), R.id._containerProperty)[1]
        val full = pair("data_en.json", 4, 2).getJSONObject("trust").getString("description")

        // Collapsed rows show the first 101 characters followed by "..."; a tap shows the whole
        // text and a second tap collapses it again.
        assertEquals(full.take(101) + "...", row.text(R.id._fullText))
        row.performClick()
        assertEquals(full, row.text(R.id._fullText))
        row.performClick()
        assertEquals(full.take(101) + "...", row.text(R.id._fullText))
    }

    @Test
    @Config(qualifiers = "ru")
    fun russianLocaleReadsRussianData() {
        // Row 6 is summary, so the tap must show the Russian summary description.
        val row = rows(result(4, 2), R.id._containerProperty)[6]
        row.performClick()

        assertEquals(pair("data_ru.json", 4, 2).getJSONObject("summary").getString("description"), row.text(R.id._fullText))
    }
}
