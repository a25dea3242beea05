package com.jalvevel.babymakerapp.ui.main

/**
 * Callback with one method, onClickBtnTryAgain, for a try-again button click.
 */
interface ErrorMessageListener {
    fun onClickBtnTryAgain()
}
