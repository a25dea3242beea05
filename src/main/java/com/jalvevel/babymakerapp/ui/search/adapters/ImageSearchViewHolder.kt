/*
 * Binds one search result into a grid cell. It sizes the image into a square, loads the thumbnail
 * with Glide and routes taps to onClickSearchImage.
 */
package com.jalvevel.babymakerapp.ui.search.adapters

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.jalvevel.babymakerapp.logick.helpers.DisplayHelper
import com.jalvevel.babymakerapp.models.SearchResultModel

import kotlinx.android.synthetic.main.view_holder_image_search.view.*

class ImageSearchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    // The default is a no-op, so a holder that was never given a listener ignores taps.
    var onClickSearchImage: (SearchResultModel) -> Unit = {}

    fun onBind(searchResultModel: SearchResultModel) {

        with(itemView) {
            // SearchImageAdapter replaces this click listener right after onBind, so in that
            // adapter this callback does not run.
            _image.setOnClickListener { onClickSearchImage.invoke(searchResultModel) }
        }

        // Square cell, three per row
        with(itemView._image) {
            // The cell is a third of the screen width, less 10dp. For example, a 1080-pixel screen
            // where dpToPx(10) is 30 gives (1080 - 30) / 3 = 350 pixels.
            layoutParams.width = (DisplayHelper.widthPixels - DisplayHelper.dpToPx(10)) / 3
            layoutParams.height = (DisplayHelper.widthPixels - DisplayHelper.dpToPx(10)) / 3
        }

        Glide.with(itemView.context)
                .load(searchResultModel.thumbnail.src)
                .into(itemView._image)

    }

}
