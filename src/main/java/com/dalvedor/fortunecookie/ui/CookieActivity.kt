/*
 * Hosts the fortune cookie screen: it creates a CookiePresenter, attaches an inner ViewCookie that
 * carries out the presenter's UI calls, and then starts it with viewIsReady. Screens are fragments
 * in one container: a question fragment, a result fragment that replaces it on a cookie tap, and a
 * fresh question fragment on "next cookie". Fragment events come back through the two inner
 * listener classes, and each one forwards its event to the presenter. The presenter then calls
 * back into ViewCookie, but only between attachView in onCreate and detachView in onDestroy.
 */
package com.dalvedor.fortunecookie.ui

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ImageButton

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.dalvedor.fortunecookie.R
import com.dalvedor.fortunecookie.logick.CookieQuestion
import com.dalvedor.fortunecookie.ui.fragments.CookieQuestionListener
import com.dalvedor.fortunecookie.ui.fragments.CookieQuestionStateFragment
import com.dalvedor.fortunecookie.ui.fragments.CookieResultListener
import com.dalvedor.fortunecookie.ui.fragments.CookieResultStateFragment

class CookieActivity : AppCompatActivity() {

    companion object {

        /**
         * Starts this activity with a plain intent that carries no extras.
         */
        fun start(context: Context) {

            val starter = Intent(context, CookieActivity::class.java)
            context.startActivity(starter)
        }
    }

    /**
     * Created with the activity, so its view model lives only as long as this instance.
     */
    internal val mPresenter = CookiePresenter()

    override fun onCreate(savedInstanceState: Bundle?) {

        // The saved fragments are not restored: the fresh presenter starts a fresh question screen
        // in initUi.
        super.onCreate(null)
        setContentView(R.layout.activity_cookie)

        // Must come before viewIsReady, which calls initUi through the attached view; with no view
        // attached, the presenter's view?. calls would do nothing.
        mPresenter.attachView(ViewCookie())

        mPresenter.viewIsReady()
    }

    override fun onBackPressed() {

        // The !! expects a fragment in the container and throws when it is empty.
        val fragment = this.supportFragmentManager.findFragmentById(R.id._containerFragment)!!
        // On the question screen back ends the activity; super still runs afterwards. On the
        // result screen super pops the replace and brings back the question fragment.
        if (fragment is CookieQuestionStateFragment) {
            finish()
        }

        super.onBackPressed()
    }

     override fun onDestroy() {

        super.onDestroy()

        // After this the presenter's view is null, so any later presenter call skips all view
        // work.
        mPresenter.detachView()
    }

    fun clearFragmentBackStack() {

        val fragmentManager = this.supportFragmentManager
        // Pops every entry but the bottom one, initUi's add of the first question fragment. With 2
        // entries count is 1 and one pop runs; with 0 entries it is -1, and the empty range pops
        // nothing.
        val count = fragmentManager.backStackEntryCount - 1

        for (i in 0 until count) {
            // The immediate pop runs at once, so each pass removes one entry before the next.
            fragmentManager.popBackStackImmediate()
        }
    }

    // ******************** ViewCookie ********************

    inner class ViewCookie : CookieView {

        /**
         * Uses add and records it on the back stack, so it becomes the bottom entry that
         * clearFragmentBackStack keeps.
         */
        override fun initUi() {

            val fragmentTransaction = supportFragmentManager.beginTransaction()
            fragmentTransaction.addToBackStack("cookie")

            val cookieQuestionStateFragment = CookieQuestionStateFragment.newInstance()
            cookieQuestionStateFragment.setCookieQuestionListener(MyCookieQuestionListener())
            fragmentTransaction.add(R.id._containerFragment, cookieQuestionStateFragment)
            fragmentTransaction.commit()

            // The on-screen back button takes the same onBackPressed path as the system back key.
            val btnBack: ImageButton = findViewById(R.id._btnBack)
            btnBack.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    onBackPressed()
                }
            })
        }

        override fun showListQuestion() {

            val arrayQuestion = CookieQuestion.getArrayQuestion()

            val builder = AlertDialog.Builder(this@CookieActivity)
            builder.setTitle(getString(R.string.select_the_beginning_of_your_quest))
            val arrayAdapter = ArrayAdapter<String>(
                this@CookieActivity,
                android.R.layout.simple_list_item_activated_1,
                arrayQuestion
            )
            // Its no-op handler does not stay: setSingleChoiceItems below sets the adapter and the
            // click handler again.
            builder.setAdapter(arrayAdapter, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                }
            })
            // -1 starts with nothing checked. which indexes arrayQuestion because the adapter
            // wraps that list, and the dialog closes after the presenter gets the choice.
            builder.setSingleChoiceItems(arrayAdapter, -1, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    mPresenter.onSelectedQuestion(arrayQuestion[which])
                    dialog?.dismiss()
                }
            })
            builder.create().show()
        }

        override fun checkStateTextField(userQuestion: String) {

            // Only the question fragment takes this call; while any other fragment is showing, the
            // call is dropped.
            val fragment = supportFragmentManager.findFragmentById(R.id._containerFragment)!!
            if (fragment is CookieQuestionStateFragment) {
                fragment.checkStateTextField(userQuestion)
            }
        }

        override fun setQuestion(question: String, hint: String) {

            val fragment = supportFragmentManager.findFragmentById(R.id._containerFragment)!!
            // Same guard as checkStateTextField: the call is ignored unless the question screen is
            // showing.
            if (fragment is CookieQuestionStateFragment) {

                fragment.setQuestion(question, hint)
            }
        }

        override fun showPredictionResultCookie(fullQuestion: String, answer: String) {

            val fragmentTransaction =
                supportFragmentManager.beginTransaction()
            // Recorded on the back stack, so back pops it and brings back the question fragment it
            // replaces.
            fragmentTransaction.addToBackStack("cookie")
            val cookieResultStateFragment =
                CookieResultStateFragment.newInstance(fullQuestion, answer)
            // The result fragment's events reach the presenter through MyCookieResultListener.
            cookieResultStateFragment.setCookieResultListener(MyCookieResultListener())
            fragmentTransaction.replace(R.id._containerFragment, cookieResultStateFragment)
            fragmentTransaction.commit()
        }

        override fun hideButtonsFeedback() {

        }

        override fun setActiveButtonNextCookie() {

        }

        override fun showBigButtonPositive() {

        }

        override fun showBigButtonNegative() {

        }

        override fun showStartingWindowCookie() {

            // Runs before the replace: it pops the result screen, so the replace below swaps out
            // the restored question fragment.
            clearFragmentBackStack()

            val fragmentTransaction = supportFragmentManager.beginTransaction()

            val cookieQuestionStateFragment = CookieQuestionStateFragment.newInstance()
            cookieQuestionStateFragment.setCookieQuestionListener(MyCookieQuestionListener())

            // This replace is not added to the back stack, so the stack keeps its single bottom
            // entry. Back from this screen then takes onBackPressed's finish path.
            fragmentTransaction.replace(R.id._containerFragment, cookieQuestionStateFragment)
            fragmentTransaction.commit()
        }

        override fun showNegativeDialogFeedback() {

            // The four reasons go into arrayAnswer and then into the adapter in the same order, so
            // which in the handler indexes arrayAnswer.
            val arrayAnswer = arrayListOf<String>()
            val builder = AlertDialog.Builder(this@CookieActivity)
            builder.setTitle(getString(R.string.we_are_sorry_what_wrong))
            val arrayAdapter =
                ArrayAdapter<String>(this@CookieActivity, android.R.layout.simple_list_item_activated_1)

            arrayAnswer.add(getString(R.string.its_absurd))
            arrayAnswer.add(getString(R.string.too_abstract))
            arrayAnswer.add(getString(R.string.answer_does_not_fit))
            arrayAnswer.add(getString(R.string.i_expected_more))

            for (reason in arrayAnswer) {
                arrayAdapter.add(reason)
            }

            // A tap sends the text of the chosen reason, not its index, to the presenter, then
            // closes the dialog.
            builder.setAdapter(arrayAdapter, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    mPresenter.onSelectedNegativeReason(arrayAnswer[which])
                    dialog.dismiss()
                }
            })
            builder.create().show()
        }
    }

    // ******************** MyCookieQuestionListener ********************

    inner class MyCookieQuestionListener : CookieQuestionListener {

        /**
         * Each method forwards straight to the presenter, which decides the view calls and the
         * analytics events.
         */
        override fun onClickCustomText() {
            mPresenter.onClickCustomText()
        }

        override fun onClickDoneInKeyboard(text: String) {
            mPresenter.onClickDoneInKeyboard(text)
        }

        override fun onClickListQuestion() {
            mPresenter.onClickListQuestions()
        }

        override fun onClickCookieImage() {
            mPresenter.onClickCookieImage()
        }

        override fun onChangeTextQuestion(text: String) {
            mPresenter.onChangeTextUserQuestion(text)
        }
    }

    // ******************** MyCookieResultListener ********************

    inner class MyCookieResultListener : CookieResultListener {

        /**
         * Next cookie resets to the question screen; the positive and negative buttons map to the
         * yes and no feedback handlers.
         */
        override fun onClickButtonNextCookie() {
            mPresenter.onClickButtonNextCookie()
        }

        override fun onClickPositiveButton() {
            mPresenter.onClickBtnYesFeedback()
        }

        override fun onClickNegativeButton() {
            mPresenter.onClickBtnNoFeedback()
        }
    }
}
