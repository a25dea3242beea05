/*
 * Reads screen size and converts between dp and px. It uses the DisplayMetrics of the
 * Application's resources, reached through AppTwin.instance, so AppTwin must exist before any
 * call.
 */
package com.jalvevel.twinman.logic

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager
import com.jalvevel.twinman.AppTwin

class DisplayHelper {
    companion object {
        fun getWidthPixels(): Int {
            val resources = AppTwin.instance.mainApp.resources
            val metrics = resources.displayMetrics

            val dm = DisplayMetrics()

            val windowManager = AppTwin.instance.mainApp.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager

            windowManager.defaultDisplay.getMetrics(dm)
            windowManager.defaultDisplay.getMetrics(DisplayMetrics())

            // Width in pixels taken from the Application's resource metrics.
            return metrics.widthPixels
        }

        fun getHeightPixels(): Int {
            val resources = AppTwin.instance.mainApp.resources
            val metrics = resources.displayMetrics

            val dm = DisplayMetrics()

            val windowManager = AppTwin.instance.mainApp.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager

            windowManager.defaultDisplay.getMetrics(dm)
            windowManager.defaultDisplay.getMetrics(DisplayMetrics())

            // Height in pixels taken from the same resource metrics as the width.
            return metrics.heightPixels
        }

        /**
         * convert device independent pixels to device pixels
         */
        fun dpToPx(dp: Int): Int {
            val resources = AppTwin.instance.mainApp.resources
            val metrics = resources.displayMetrics
            // Multiplies by density and rounds to the nearest int; 10 dp at density 2.75 gives
            // 27.5, which rounds to 28.
            return Math.round(dp.toFloat() * (metrics.density))
        }

        /**
         * convert device pixels to device independent pixels
         */
        fun pxToDp(px: Int): Int {
            val resources = AppTwin.instance.mainApp.resources
            val metrics = resources.displayMetrics
            // Divides by density and rounds; 8 px at density 2.75 gives 2.909, which becomes 3. A
            // dp→px→dp round trip can therefore come back off by the rounding.
            return Math.round((px.toFloat() / (metrics.density)))
        }
    }
}
