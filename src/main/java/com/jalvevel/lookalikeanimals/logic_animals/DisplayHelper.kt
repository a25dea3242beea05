package com.jalvevel.lookalikeanimals.logic_animals

import com.jalvevel.lookalikeanimals.ConfigLookalikeAnimals

class DisplayHelper {
    companion object {
        /**
         * The width held in the application resources' display metrics.
         */
        val widthPixels: Int
            get() = ConfigLookalikeAnimals.instance.mainApp.resources.displayMetrics.widthPixels

        /**
         * convert device independent pixels to device pixels
         */
        fun dpToPx(dp: Int): Int {
            val metrics = ConfigLookalikeAnimals.instance.mainApp.resources.displayMetrics
            return Math.round(dp.toFloat() * (metrics.density))
        }
    }
}
