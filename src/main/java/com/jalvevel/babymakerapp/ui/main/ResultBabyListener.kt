package com.jalvevel.babymakerapp.ui.main

/**
 * Three click callbacks for a result view: onClickRbBoy, onClickRbGirl and onClickBtnShare.
 */
interface ResultBabyListener {
    fun onClickRbBoy()

    fun onClickRbGirl()

    fun onClickBtnShare()
}
