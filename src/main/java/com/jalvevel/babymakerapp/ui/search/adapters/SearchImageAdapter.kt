/*
 * Feeds search results to a RecyclerView grid of ImageSearchViewHolder cells. The list is replaced
 * in full by addAll, and every tap is reported through onClickPhotoListener with the model at the
 * tapped position.
 */
package com.jalvevel.babymakerapp.ui.search.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.jalvevel.babymakerapp.R
import com.jalvevel.babymakerapp.models.SearchResultModel

import kotlinx.android.synthetic.main.view_holder_image_search.view.*

import java.util.ArrayList

class SearchImageAdapter : RecyclerView.Adapter<ImageSearchViewHolder>() {

    /**
     * The default is a no-op, so taps are dropped until the host sets this listener.
     */
    var onClickPhotoListener: (SearchResultModel) -> Unit = {}
    private var arrayListImages = ArrayList<SearchResultModel>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageSearchViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.view_holder_image_search, parent, false)
        return ImageSearchViewHolder(view)
    }

    override fun getItemCount(): Int = arrayListImages.size

    override fun onBindViewHolder(holder: ImageSearchViewHolder, position: Int) {
        holder.onBind(arrayListImages[position])

        // This replaces the click listener the holder set in onBind. Position is captured at bind
        // time, so it is correct only until the list changes without a rebind.
        holder.itemView._image.setOnClickListener {
            onClickPhotoListener.invoke(arrayListImages[position])
        }
    }


    /**
     * addAll replaces the list rather than appending to it. For example, adding 5 images after 20
     * leaves 5, and notifyDataSetChanged rebinds every cell.
     */
    fun addAll(images: ArrayList<SearchResultModel>) {
        arrayListImages.clear()
        arrayListImages.addAll(images)
        notifyDataSetChanged()
    }

}
