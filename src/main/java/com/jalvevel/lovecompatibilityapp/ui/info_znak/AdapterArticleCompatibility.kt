/*
 * Shows each PropertyCompatibility as one row inflated from view_property_horoscope, in list
 * order, and the holder does the binding. The list is kept by reference, so any change to it
 * reaches the screen only after a notify call on this adapter.
 */
package com.jalvevel.lovecompatibilityapp.ui.info_znak

import android.view.LayoutInflater
import android.view.ViewGroup

import com.jalvevel.lovecompatibilityapp.R
import com.jalvevel.lovecompatibilityapp.model.PropertyCompatibility

import java.util.ArrayList

class AdapterArticleCompatibility(val arrayList: ArrayList<PropertyCompatibility>): androidx.recyclerview.widget.RecyclerView.Adapter<ViewHolderArticleCompatibility>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderArticleCompatibility {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.view_property_horoscope, parent, false)

        return ViewHolderArticleCompatibility(view)
    }

    override fun getItemCount(): Int {
        return arrayList.size
    }

    override fun onBindViewHolder(holder: ViewHolderArticleCompatibility, position: Int) {
        val item = arrayList[position]
        holder.onBind(item)
    }
}
