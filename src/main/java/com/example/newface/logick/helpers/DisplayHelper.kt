package com.example.newface.logick.helpers

import com.example.newface.ConfigNewFace

/**
 * Static helpers over the application's display metrics, read fresh on every call.
 */
class DisplayHelper {

    companion object {

        val widthPixels: Int
            get() = ConfigNewFace.instance.resources.displayMetrics.widthPixels

        /**
         * Converts density-independent pixels to pixels; at density 2.0, 8 dp gives 16 px.
         */
        fun dpToPx(dp: Int): Int {
            val density = ConfigNewFace.instance.resources.displayMetrics.density
            return Math.round(dp.toFloat() * density)
        }
    }
}
