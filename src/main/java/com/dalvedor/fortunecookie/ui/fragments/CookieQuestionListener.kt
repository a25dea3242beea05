/*
 * Callbacks the question fragment fires for taps, text edits and the keyboard Done action.
 */
package com.dalvedor.fortunecookie.ui.fragments

interface CookieQuestionListener {
    fun onClickCookieImage()
    fun onClickListQuestion()
    fun onClickCustomText()
    fun onChangeTextQuestion(text: String)
    fun onClickDoneInKeyboard(text: String)
}
