/*
 * Holds the card list for a RecyclerView and supports paging. setItems replaces everything,
 * addItems appends and notifies only the inserted range, and clearList empties the list. Binding
 * the last position fires onEndedListner, the hook for fetching more cards.
 */
package com.dalvedor.greetyfy.ui.cardslist.fragments

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dalvedor.greetyfy.R
import com.dalvedor.greetyfy.models.CardModel

/**
 * Адаптер для списка открыток
 */
class CardsAdapter : RecyclerView.Adapter<CardViewHolder>() {
    private var mItems = ArrayList<CardModel>()
    var onClickItemShareListner:(CardModel)->Unit={}
    var onEndedListner:()->Unit={}
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
        val mInflater = LayoutInflater.from(parent.context)
        val view = mInflater.inflate(R.layout.item_card, parent, false)
        return CardViewHolder(view)
    }

    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        val model = mItems[position]
        // Set again on every bind because holders are reused; otherwise a tap would share the card
        // the holder showed earlier.
        holder.onClickShareListener ={onClickItemShareListner(model)}
        holder.setModel(model)
        // Fires whenever the last row is bound, so it can fire again when that row is rebound.
        if (position == mItems.size-1) {
            onEndedListner()
        }
    }

    override fun getItemCount(): Int {
        return mItems.size
    }

    fun setItems(listModels: Array<CardModel>) {
        mItems.clear()
        mItems.addAll(listModels)
        notifyDataSetChanged()
    }

    fun addItems(listModels: Array<CardModel>) {
        if (listModels.isNotEmpty()) {
            // With 20 items, adding 10 notifies an insert starting at 20 with a count of 10.
            val posFirstAdd = mItems.size
            mItems.addAll(listModels)
            notifyItemRangeInserted(posFirstAdd, listModels.size)
        }
    }


    fun clearList() {
        val oldSize = mItems.size
        mItems.clear()
        notifyItemRangeRemoved(0, oldSize)
    }

}
