/*
 * Converts between dp and pixels and reports screen size, all using the display metrics of the
 * application's resources held in LoveCompatibilityConfig.
 */
package com.jalvevel.lovecompatibilityapp.logic

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager

import com.jalvevel.lovecompatibilityapp.LoveCompatibilityConfig

class DisplayHelper {

    companion object {

        /**
         * Recomputed on every access; the returned width comes from the resources' display
         * metrics, not from the WindowManager queries.
         */
        val widthPixels: Int get() {
            val res = LoveCompatibilityConfig.instance.mainApp.resources
            val metrics: DisplayMetrics = res.displayMetrics
            val displayMetrics = DisplayMetrics()
            val wm = LoveCompatibilityConfig.instance.mainApp.applicationContext
                .getSystemService(Context.WINDOW_SERVICE) as WindowManager
            wm.defaultDisplay.getMetrics(displayMetrics)
            wm.defaultDisplay.getMetrics(DisplayMetrics())
            return metrics.widthPixels
        }

        /**
         * Same approach as widthPixels, returning the height from the resources' display metrics.
         */
        fun getHeightPixels(): Int {
            val res = LoveCompatibilityConfig.instance.mainApp.resources
            val metrics: DisplayMetrics = res.displayMetrics
            val displayMetrics = DisplayMetrics()
            val wm = LoveCompatibilityConfig.instance.mainApp.applicationContext
                .getSystemService(Context.WINDOW_SERVICE) as WindowManager
            wm.defaultDisplay.getMetrics(displayMetrics)
            wm.defaultDisplay.getMetrics(DisplayMetrics())
            return metrics.heightPixels
        }

        /**
         * Multiplies by density and rounds to nearest; at density 2.75, 16 dp gives 44 px.
         */
        fun dpToPx(dp: Int): Int {
            val res = LoveCompatibilityConfig.instance.mainApp.resources
            return Math.round(dp * res.displayMetrics.density)
        }

        /**
         * Divides as Float and rounds; at density 2.75, 44 px gives 16 dp, while 45 px gives
         * 16.36, rounded to 16.
         */
        fun pxToDp(px: Int): Int {
            val res = LoveCompatibilityConfig.instance.mainApp.resources
            return Math.round(px / res.displayMetrics.density)
        }
    }
}
