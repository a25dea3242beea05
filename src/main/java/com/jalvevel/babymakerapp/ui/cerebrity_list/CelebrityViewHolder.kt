/*
 * Shows one celebrity as a circle-cropped image loaded by Glide, with the name below. A tap
 * anywhere on the row passes the bound model to the listener the adapter set.
 */
package com.jalvevel.babymakerapp.ui.cerebrity_list

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.jalvevel.babymakerapp.R
import com.jalvevel.babymakerapp.logick.helpers.DisplayHelper
import com.jalvevel.babymakerapp.models.CelebrityModel

class CelebrityViewHolder(itemView: View) : ViewHolder(itemView) {

    companion object {
        private val HEIGHT_IMG = DisplayHelper.widthPixels / 3 - DisplayHelper.dpToPx(16)
        private val RADIUS_IMG = HEIGHT_IMG / 2f
    }

    private var mOnClickListner: (CelebrityModel) -> Unit = { }
    private val mImg: ImageView = itemView.findViewById(R.id._img)
    private val mName: TextView = itemView.findViewById(R.id._name)
    lateinit var mCelebrityModel: CelebrityModel

    init {
        // set must run before any click, because mCelebrityModel is lateinit and reading it unset
        // throws.
        itemView.setOnClickListener{
            mOnClickListner.invoke(mCelebrityModel)
        }
    }

    override fun setOnItemClickListner(listner: (CelebrityModel) -> Unit) {
        mOnClickListner = listner
    }

    override fun set(model: CelebrityModel) {
        mCelebrityModel = model
        // Clearing the old bitmap first stops a recycled holder from showing the previous
        // celebrity while the new image loads. The disk cache is skipped but the memory cache is
        // still used.
        mImg.setImageBitmap(null)
        Glide.with(itemView.context)
                .load(model.absoluteImgPath)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(false)
                .circleCrop()
            .into(mImg)
        mName.text = model.name
    }
}
