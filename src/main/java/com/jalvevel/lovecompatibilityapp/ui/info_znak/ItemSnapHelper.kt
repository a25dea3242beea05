/*
 * Snaps exactly like LinearSnapHelper, since findSnapView only delegates to the base class.
 */
package com.jalvevel.lovecompatibilityapp.ui.info_znak

import android.view.View

import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

class ItemSnapHelper(): LinearSnapHelper() {

    override fun findSnapView(layoutManager: RecyclerView.LayoutManager?): View? {
        return super.findSnapView(layoutManager)
    }

}
