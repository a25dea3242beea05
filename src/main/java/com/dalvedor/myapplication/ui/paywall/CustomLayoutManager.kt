/*
 * Slows the smooth scrolling of a LinearLayoutManager. Each smoothScrollToPosition call builds a
 * LinearSmoothScroller that spends 15 ms per pixel. It takes its direction from the target
 * position minus 20.
 */
package com.dalvedor.myapplication.ui.paywall

import android.content.Context
import android.graphics.PointF
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

class CustomLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
	LinearLayoutManager(context, orientation, reverseLayout) {


	override fun smoothScrollToPosition(
		recyclerView: RecyclerView?,
		state: RecyclerView.State?,
		position: Int
	) {
		val smoothScroller: LinearSmoothScroller = object :
			LinearSmoothScroller(recyclerView!!.context) {
			// While the target is not laid out, the scroller follows this vector's direction, and
			// y is always 0: targets below 20 point left (negative x), and targets above 20 point
			// right.
			override fun computeScrollVectorForPosition(targetPosition: Int) =
				PointF(calculateCurrentDistanceToPosition(targetPosition).toFloat(), 0f)


			// Time in ms per pixel, kept high for a slow scroll
			override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics?) = 15f
		}
		smoothScroller.targetPosition = position
		startSmoothScroll(smoothScroller)
	}

	private fun calculateCurrentDistanceToPosition(position: Int): Int {
		return position - 20
	}
}
