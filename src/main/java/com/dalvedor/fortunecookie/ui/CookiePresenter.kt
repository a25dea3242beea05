/*
 * Keeps the user's choices in a CookieViewModel and turns each view event into view calls and
 * analytics events. Selecting a question and typing fill the model; a cookie tap draws an answer
 * and shows the result. The feedback and next-cookie events read or reset that state.
 */
package com.dalvedor.fortunecookie.ui

import com.dalvedor.fortunecookie.logick.AnalyticsService
import com.dalvedor.fortunecookie.logick.CookieQuestion
import com.dalvedor.fortunecookie.models.CookieViewModel
import com.dalvedor.fortunecookie.mvp.PresenterBase

class CookiePresenter : PresenterBase<CookieView>() {

    /**
     * Keeps state between events; the analytics calls report its fields.
     */
    private val mViewModel = CookieViewModel()

    override fun viewIsReady() {

        view?.initUi()
        AnalyticsService.instance.start()
    }

    // ******************** CookieQuestionListener ********************

    fun onClickListQuestions() {

        view?.showListQuestion()
        AnalyticsService.instance.questionTap()
    }

    fun onClickCookieImage() {

        // Logged before the answer is drawn, so this event carries only the question parts.
        AnalyticsService.instance.imageCookieTap(mViewModel.checkedQuestion, mViewModel.userQuestion)

        mViewModel.answer = CookieQuestion.getRandomAnswerByQuestion(mViewModel.checkedQuestion)
        // Joins the chosen question's beginning, a space, the user's text and a question mark:
        // beginning B and text "win" give "B win?".
        val fullQuestion =
            "${CookieQuestion.getBeginCustomQuestionByQuestion(
                mViewModel.checkedQuestion
            )} ${mViewModel.userQuestion}?"
        view?.showPredictionResultCookie(fullQuestion, mViewModel.answer)

        AnalyticsService.instance.resultViewed(mViewModel.checkedQuestion, mViewModel.userQuestion, mViewModel.answer)
    }

    fun onClickBtnYesFeedback() {

        view?.hideButtonsFeedback()
        view?.showBigButtonPositive()
        AnalyticsService.instance.voteUpTap(mViewModel.checkedQuestion, mViewModel.userQuestion, mViewModel.answer)
    }

    fun onClickBtnNoFeedback() {

        view?.hideButtonsFeedback()
        view?.setActiveButtonNextCookie()
        view?.showNegativeDialogFeedback()
        view?.showBigButtonNegative()

        AnalyticsService.instance.voteDownTap(mViewModel.checkedQuestion, mViewModel.userQuestion, mViewModel.answer)
    }

    fun onClickButtonNextCookie() {

        // Cleared after the pops, which bring back the old question screen and its text. The
        // answer is kept here; it is overwritten on the next cookie tap.
        view?.showStartingWindowCookie()

        mViewModel.userQuestion = ""
        mViewModel.checkedQuestion = ""
        AnalyticsService.instance.nextCookieTap()
    }

    fun onSelectedNegativeReason(reason: String) {

        // Only reported; the reason does not change the view model.
        AnalyticsService.instance.voteDownReasonTap(
            mViewModel.checkedQuestion,
            mViewModel.userQuestion,
            mViewModel.answer,
            reason)
    }

    fun onClickCustomText() {

        AnalyticsService.instance.textTap()
    }

    fun onClickDoneInKeyboard(text: String) {

    }

    fun onChangeTextUserQuestion(text: String) {

        // Called on each text change, so userQuestion follows the field's text.
        mViewModel.userQuestion = text
    }

    fun onSelectedQuestion(question: String) {

        val hint = CookieQuestion.getHintByQuestion(question)

        mViewModel.checkedQuestion = question

        // A question with no hint gets an empty string.
        view?.setQuestion(question, hint ?: "")
        // Re-sends the stored text after the selected question changes.
        view?.checkStateTextField(mViewModel.userQuestion)

        AnalyticsService.instance.questionSelected(question)
    }
}
