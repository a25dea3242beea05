/*
 * Shows one card image: setModel sizes the image to half the screen width at the card's aspect
 * ratio, loads it with Glide and routes taps to onClickShareListener, which the adapter sets on
 * each bind.
 */
package com.dalvedor.greetyfy.ui.cardslist.fragments

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dalvedor.greetyfy.R
import com.dalvedor.greetyfy.models.CardModel
import com.dalvedor.greetyfy.ui.DisplayHelper

/**
 * Вью для открытки
 */
class CardViewHolder(mItemView:View):RecyclerView.ViewHolder(mItemView) {
    private val mImgView: ImageView = mItemView.findViewById(R.id.img)
    var onClickShareListener :()->Unit= {}

    fun setModel(model:CardModel){
        upHeight(model)
        Glide.with(itemView).load(model.linkImg).into(mImgView)
        mImgView.setOnClickListener {
            onClickShareListener()
        }
    }

    private fun upHeight(model: CardModel){
        val widthPixels = DisplayHelper.widthPixels;
        val width = widthPixels.toFloat()/2
        // On a 1080-pixel-wide screen, the width is 540. A 600×800 card then gets a height of
        // 540*800/600 = 720.
        val height = width*model.height/model.width
        mImgView.layoutParams.height = height.toInt()
    }
}
