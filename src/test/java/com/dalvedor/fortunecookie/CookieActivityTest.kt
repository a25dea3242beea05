/*
 * Robolectric tests that drive CookieActivity the way a user would. The user picks a question
 * beginning from a list dialog, types the rest of the question, taps the cookie, then checks the
 * result screen, the votes and the navigation. Helpers run in a fixed order: pickQuestion, then
 * type, then a cookie tap, then a 300 ms advance of the main looper. Every action ends by idling
 * the main looper so that fragment transactions and posted work have landed before the next
 * assertion. Analytics events are captured in a per-test list so the tests can check what was
 * sent.
 */
package com.dalvedor.fortunecookie

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dalvedor.fortunecookie.ui.CookieActivity
import com.dalvedor.fortunecookie.ui.fragments.CookieQuestionStateFragment
import com.dalvedor.fortunecookie.ui.fragments.CookieResultStateFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CookieActivityTest {

    /**
     * Every analytics event sent during the test, in order, as (event name, params). The
     * vote-reason test reads it back with last().
     */
    private val events = ArrayList<Pair<String, HashMap<String, Any>?>>()

    @Before
    fun setUp() {
        // As App.onCreate does; the config is a singleton, so each test points it at its own application.
        CookieConfig.initialization(RuntimeEnvironment.getApplication())
        // The hook must be set after initialization, because that call points the singleton at
        // this test's application and may reset its callbacks.
        CookieConfig.instance.onAnalyticsSend = { event, params -> events.add(event to params) }
    }

    /**
     * Runs all main-looper tasks due now without advancing the clock. Timed steps such as the
     * cookie animation need idleFor instead.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * setup() takes the activity through create, start and resume, and the idle lets the first
     * fragment commit before any findViewById.
     */
    private fun start(): CookieActivity =
        Robolectric.buildActivity(CookieActivity::class.java).setup().get().also { idle() }

    /** A real touch: a view that is not clickable takes no click from it. */
    private fun tap(v: View) {
        // Both events share one downTime, and UP comes 50 ms later. A view turns the pair into a
        // click only if it is clickable and enabled, which is what the tappability test relies on.
        val t = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
        idle()
    }

    /**
     * The fragment currently in the container. The !! makes a test fail at once if the container
     * is empty.
     */
    private fun shown(a: CookieActivity) = a.supportFragmentManager.findFragmentById(R.id._containerFragment)!!

    /**
     * ShadowDialog records the most recent dialog shown anywhere, so the cast fails if something
     * other than an AlertDialog opened last.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun pickQuestion(a: CookieActivity, index: Int) {
        tap(a.findViewById(R.id._selectedTextQuestion))
        val dialog = latestDialog()
        assertEquals(a.getString(R.string.select_the_beginning_of_your_quest), dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        // The view argument may be null here because performItemClick only needs the position and
        // id to reach the list's click listener.
        dialog.listView.performItemClick(null, index, index.toLong())
        idle()
        // Picking a row must close the dialog by itself; a dialog still showing would block later
        // taps.
        assertFalse(dialog.isShowing)
    }

    private fun type(a: CookieActivity, text: String) {
        a.findViewById<EditText>(R.id._customQuestion).setText(text)
        // setText fires the text watchers, and the idle lets the cookie's clickable state and the
        // tap hint update.
        idle()
    }

    private fun askCookie(a: CookieActivity, index: Int, text: String) {
        pickQuestion(a, index)
        type(a, text)
        tap(a.findViewById(R.id._cookieImage))
        // The result fragment appears only after a delayed step, and 300 ms of simulated time is
        // enough for it. A plain idle() would still show the question screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    }

    /**
     * Starts a fresh activity and asks one full question, leaving it on the result screen.
     */
    private fun resultFor(index: Int, text: String) = start().also { askCookie(it, index, text) }

    /**
     * Reads an answer asset and splits it on "\n", so a shown answer passes only if it equals one
     * whole line of the file.
     */
    private fun answers(file: String) =
        RuntimeEnvironment.getApplication().assets.open(file).reader(Charsets.UTF_8).readText().split("\n")

    private fun answerOf(a: CookieActivity): String {
        val answer = a.findViewById<TextView>(R.id._textCookieAnswer)
        assertEquals(View.VISIBLE, answer.visibility)
        return answer.text.toString()
    }

    @Test
    fun cookieAnswersTheTypedQuestion() {
        val a = resultFor(0, "a new car")

        assertTrue(shown(a) is CookieResultStateFragment)
        assertEquals("Will I get a new car?", a.findViewById<TextView>(R.id._textFullQuestion).text.toString())
        assertTrue(answerOf(a) in answers("will_i_get_en.txt"))
    }

    @Test
    fun cookieIsTappableOnlyWithBeginningAndText() {
        val a = start()
        val cookie = a.findViewById<ImageView>(R.id._cookieImage)
        val title = a.findViewById<TextView>(R.id._titleCookieTap)

        // Text without a beginning is not enough: the cookie stays unclickable and the tap hint
        // stays hidden.
        type(a, "a dog")
        assertFalse(cookie.isClickable)
        assertEquals(View.GONE, title.visibility)
        // Clearing the text first means that after the pick only the beginning is set, so the next
        // tap must not leave the question screen.
        type(a, "")
        pickQuestion(a, 2)
        assertEquals("Should I…", a.findViewById<TextView>(R.id._selectedTextQuestion).text.toString())
        // The chosen beginning also changes the hint of the text field to a matching example.
        assertEquals("move to another city", a.findViewById<EditText>(R.id._customQuestion).hint.toString())
        // The tap goes through dispatchTouchEvent, so an unclickable cookie ignores it and the
        // question fragment stays.
        tap(cookie)
        assertTrue(shown(a) is CookieQuestionStateFragment)

        type(a, "get a dog")
        assertTrue(cookie.isClickable)
        assertEquals(View.VISIBLE, title.visibility)
        tap(cookie)
        assertTrue(shown(a) is CookieResultStateFragment)
    }

    @Test
    @Config(qualifiers = "ru-rRU")
    fun russianCountryReadsRussianAnswers() {
        // Index 4 is "Will we be together with…". With the ru-rRU qualifier the question text
        // still reads in English, but the answer must come from the Russian asset file.
        val a = resultFor(4, "Alex")

        assertEquals("Will we be together with Alex?", a.findViewById<TextView>(R.id._textFullQuestion).text.toString())
        assertTrue(answerOf(a) in answers("will_we_be_together_with_ru.txt"))
    }

    @Test
    fun votesShowThanksAndNoAsksForTheReason() {
        // A yes vote swaps the vote buttons for a thank-you title and a big emoji, and opens no
        // reason dialog.
        val a = resultFor(1, "my boss")
        tap(a.findViewById(R.id._yes))
        assertEquals(a.getString(R.string.hooray), a.findViewById<TextView>(R.id._titleMesage).text.toString())
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id._bigEmoji).visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id._yes).visibility)
        // Whatever dialog was shown last, the beginning picker included, must be closed here.
        assertFalse(latestDialog().isShowing)

        tap(a.findViewById(R.id._imgBtnNext))
        // The next cookie is asked on the same activity, so the answer captured below belongs to
        // this second question.
        askCookie(a, 3, "my money")
        val answer = answerOf(a)
        tap(a.findViewById(R.id._no))
        assertEquals(a.getString(R.string.thanks_1), a.findViewById<TextView>(R.id._titleMesage).text.toString())
        val dialog = latestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(a.getString(R.string.we_are_sorry_what_wrong), dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        // A no vote opens a reason dialog with exactly four rows.
        assertEquals(4, dialog.listView.adapter.count)

        // Row 1 is the "too abstract" reason.
        dialog.listView.performItemClick(null, 1, 1)
        idle()
        assertFalse(dialog.isShowing)
        // The reason event carries the chosen reason text, the answer that was shown and the typed
        // text, so a no vote can be matched to its question.
        val reason = events.last { it.first == "[main] vote_down.reason.tap" }.second!!
        assertEquals(a.getString(R.string.too_abstract), reason["reason"])
        assertEquals(answer, reason["answer"])
        assertEquals("my money", reason["text"])
    }

    @Test
    fun nextCookieGivesAFreshQuestionScreen() {
        val a = resultFor(0, "a new car")
        tap(a.findViewById(R.id._yes))
        tap(a.findViewById(R.id._imgBtnNext))

        assertTrue(shown(a) is CookieQuestionStateFragment)
        // After Next the back stack holds one entry, which is the result screen that was left, so
        // Back has a single step to undo.
        assertEquals(1, a.supportFragmentManager.backStackEntryCount)
        assertEquals(a.getString(R.string.select_the_beginning_of_your_quest),
            a.findViewById<TextView>(R.id._selectedTextQuestion).text.toString())
        assertEquals("", a.findViewById<EditText>(R.id._customQuestion).text.toString())
        type(a, "a house")
        // The fresh screen has no beginning chosen, so typed text alone must not make the cookie
        // clickable.
        assertFalse(a.findViewById<ImageView>(R.id._cookieImage).isClickable)
    }

    @Test
    fun nextCookieForgetsTheOldQuestion() {
        val a = resultFor(0, "a red bicycle")
        tap(a.findViewById(R.id._yes))
        tap(a.findViewById(R.id._imgBtnNext))

        // Picking a beginning on the fresh screen must not bring back the old typed text, so the
        // cookie stays unclickable and its hint hidden.
        pickQuestion(a, 3)
        assertEquals("", a.findViewById<EditText>(R.id._customQuestion).text.toString())
        assertFalse(a.findViewById<ImageView>(R.id._cookieImage).isClickable)
        assertEquals(View.GONE, a.findViewById<TextView>(R.id._titleCookieTap).visibility)
    }

    @Test
    fun backLeavesTheResultThenClosesTheQuestion() {
        val a = resultFor(0, "a cat")

        // The first Back only pops the result and keeps the activity. The second Back, from the
        // question screen, finishes it.
        tap(a.findViewById(R.id._btnBack))
        assertTrue(shown(a) is CookieQuestionStateFragment)
        assertFalse(a.isFinishing)
        // The question screen comes back as the user left it, and asks the same question again.
        assertEquals("Will I get…", a.findViewById<TextView>(R.id._selectedTextQuestion).text.toString())
        tap(a.findViewById(R.id._cookieImage))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals("Will I get a cat?", a.findViewById<TextView>(R.id._textFullQuestion).text.toString())

        // The first of these two taps leaves the new result screen and the second leaves the
        // question screen, so the activity finishes.
        tap(a.findViewById(R.id._btnBack))
        tap(a.findViewById(R.id._btnBack))
        assertTrue(a.isFinishing)
    }

    @Test
    fun recreateStartsOneFreshQuestionScreen() {
        // The controller is kept so that recreate() can rebuild the same activity as a
        // configuration change does.
        val controller = Robolectric.buildActivity(CookieActivity::class.java).setup()
        idle()
        pickQuestion(controller.get(), 0)
        type(controller.get(), "a cat")
        val a = controller.recreate().get().also { idle() }

        // After recreation the container must hold a single child view, with no restored fragment
        // stacked over a new one, and that screen starts empty.
        assertEquals(1, a.findViewById<ViewGroup>(R.id._containerFragment).childCount)
        assertEquals(a.getString(R.string.select_the_beginning_of_your_quest),
            a.findViewById<TextView>(R.id._selectedTextQuestion).text.toString())
        assertEquals("", a.findViewById<EditText>(R.id._customQuestion).text.toString())
        askCookie(a, 2, "learn the violin")
        assertEquals("Should I learn the violin?", a.findViewById<TextView>(R.id._textFullQuestion).text.toString())

        // Even after recreation, Back still takes two steps: result, then question, then finish.
        tap(a.findViewById(R.id._btnBack))
        assertTrue(shown(a) is CookieQuestionStateFragment)
        tap(a.findViewById(R.id._btnBack))
        assertTrue(a.isFinishing)
    }
}
