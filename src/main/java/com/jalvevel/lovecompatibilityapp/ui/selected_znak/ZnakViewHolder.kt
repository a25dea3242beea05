/*
 * Binds a sign's image plus its name and date, then sizes the item by whether it is the snapped
 * one. The snapped item gets a full third-of-screen image, full opacity and, on the top list, the
 * tag. Other items are 20% smaller, at 70% opacity and with the tag hidden.
 */
package com.jalvevel.lovecompatibilityapp.ui.selected_znak

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalvevel.lovecompatibilityapp.R
import com.jalvevel.lovecompatibilityapp.logic.DisplayHelper
import com.jalvevel.lovecompatibilityapp.model.ZnakModel

class ZnakViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Image side of the snapped item; for example, a 1080 px screen gives 360 px, and side items
     * get 360 - 360 * 20 / 100 = 288 px, using integer division.
     */
    private var _width: Int = DisplayHelper.widthPixels / 3
    private var _widthSideItem: Int
    private val _percent = 20
    fun onBind(
        znakModel: ZnakModel,
        positionSnap: Int,
        isTopListSign: Boolean
    ) {
        // Recomputed on each bind, so sizes follow the current DisplayHelper.widthPixels.
        setSizeImage()

        itemView.findViewById<ImageView>(R.id._imageZnak).setImageResource(znakModel.image)
        itemView.findViewById<TextView>(R.id._infoZnak).text =
            itemView.context.resources.getString(znakModel.name) + "\n" + znakModel.date
        // adapterPosition is compared with the snapped position the adapter passed in; only the
        // top list shows the tag, and only on this item.
        if (adapterPosition == positionSnap) {
            if (isTopListSign) {
                itemView.findViewById<FrameLayout>(R.id._tag).visibility = View.VISIBLE
            }
            itemView.alpha = 1f
            itemView.findViewById<ImageView>(R.id._imageZnak).layoutParams.width = _width
            itemView.findViewById<ImageView>(R.id._imageZnak).layoutParams.height = _width

        } else {
            itemView.alpha = 0.7f
            itemView.findViewById<FrameLayout>(R.id._tag).visibility = View.GONE
            itemView.findViewById<ImageView>(R.id._imageZnak).layoutParams.width =
                _widthSideItem
            itemView.findViewById<ImageView>(R.id._imageZnak).layoutParams.height =
                _widthSideItem

        }
    }

    private fun setSizeImage() {
        _width = DisplayHelper.widthPixels / 3
        _widthSideItem = _width - _width * _percent / 100

    }

    init {
        // Needed because _widthSideItem has no initializer.
        _widthSideItem = _width - _width * _percent / 100
    }
}
