package com.jalvevel.babymakerapp.logick.helpers

import com.jalvevel.babymakerapp.AppBabyMaker

/**
 * Screen size and dp conversion, read fresh from the application's display metrics on each call.
 */
object DisplayHelper {

    val widthPixels: Int
        get() = AppBabyMaker.instance.mainApp.resources.displayMetrics.widthPixels

    /**
     * Converts density-independent pixels to pixels, rounded.
     */
    fun dpToPx(dp: Int): Int {
        val density = AppBabyMaker.instance.mainApp.resources.displayMetrics.density
        return Math.round(dp.toFloat() * density)
    }
}
