package com.dalvedor.greetyfy.ui

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager

import com.dalvedor.greetyfy.JalvevelConfig

/**
 * Static helpers over display metrics. Every call goes through JalvevelConfig.instance and
 * reads the values fresh, with no caching.
 */
class DisplayHelper {

    companion object {

        val widthPixels: Int
            get() {
                // Width in pixels from the application resources' display metrics. Only this value
                // is returned.
                val width = JalvevelConfig.instance.resources.displayMetrics.widthPixels

                val metrics = DisplayMetrics()
                val windowManager = JalvevelConfig.instance
                    .applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                windowManager.defaultDisplay.getMetrics(metrics)
                windowManager.defaultDisplay.getMetrics(DisplayMetrics())

                return width
            }

        val heightPixels: Int
            get() {
                val height = JalvevelConfig.instance.resources.displayMetrics.heightPixels

                val metrics = DisplayMetrics()
                val windowManager = JalvevelConfig.instance
                    .applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                windowManager.defaultDisplay.getMetrics(metrics)
                windowManager.defaultDisplay.getMetrics(DisplayMetrics())

                return height
            }

        /**
         * Converts density-independent pixels to pixels
         * @param dp Density-independent pixels
         * @return int() pixels
         */
        fun dpToPx(dp: Int): Int {
            // density is the dp scale factor. At density 2.0, 24 dp gives round(48.0) = 48 px.
            val density = JalvevelConfig.instance.resources.displayMetrics.density
            return Math.round(dp.toFloat() * density)
        }

        /**
         * Converts pixels to density-independent pixels
         * @param px int() pixels
         * @return Density-independent pixels
         */
        fun pxToDp(px: Int): Int {
            // This is the inverse of dpToPx, with rounding. At density 2.0, 45 px gives
            // round(22.5) = 23 dp, so a round trip can be off by one.
            val density = JalvevelConfig.instance.resources.displayMetrics.density
            return Math.round(px.toFloat() / density)
        }
    }

}
