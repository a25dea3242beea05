/*
 * Lists the screen actions the presenter drives: setup, choosing and entering the question,
 * showing the result, feedback buttons, the reasons dialog, and return to start.
 */
package com.dalvedor.fortunecookie.ui

import com.dalvedor.fortunecookie.mvp.MvpView

interface CookieView : MvpView {

    fun initUi()

    fun showListQuestion()
    fun checkStateTextField(userQuestion: String)
    fun setQuestion(question: String, hint: String)
    fun showPredictionResultCookie(fullQuestion: String, answer: String)

    fun hideButtonsFeedback()
    fun showBigButtonPositive()
    fun setActiveButtonNextCookie()
    fun showBigButtonNegative()
    fun showStartingWindowCookie()
    fun showNegativeDialogFeedback()
}
