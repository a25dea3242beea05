/*
 * Feeds one sign carousel and remembers which adapter position is snapped, so each ViewHolder can
 * draw that item highlighted and the others dimmed and shrunk.
 */
package com.jalvevel.lovecompatibilityapp.ui.selected_znak

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalvevel.lovecompatibilityapp.R
import com.jalvevel.lovecompatibilityapp.model.ZnakModel

class ZnakAdapter(
    private val listZnak: ArrayList<ZnakModel>,
    isTopListSign: Boolean
) : RecyclerView.Adapter<ZnakViewHolder>() {
    var positionSnap = 0
    private var isTopListSign: Boolean
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ZnakViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_item_znak, parent, false)
        return ZnakViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listZnak.size
    }

    override fun onBindViewHolder(holder: ZnakViewHolder, position: Int) {
        holder.onBind(listZnak[position], positionSnap, isTopListSign)
    }

    /**
     * Rebinds every item, not only the old and new snapped ones, so any change of position redraws
     * the whole list.
     */
    fun updatePositionSnap(pos: Int) {
        positionSnap = pos
        notifyDataSetChanged()
    }

    init {
        this.isTopListSign = isTopListSign
    }
}
