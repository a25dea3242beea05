/*
 * Shared holder type so the adapter can return both row kinds. Each hook does nothing unless a
 * subclass overrides it.
 */
package com.jalvevel.babymakerapp.ui.cerebrity_list

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.jalvevel.babymakerapp.models.CelebrityModel

open class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    open var onTextFieldClickListener: () -> Unit ={}

    open fun setOnItemClickListner(listner: (CelebrityModel) -> Unit) { }


    open fun setOnSendClickListener(listener: (name: String) -> Unit) {

    }

    open fun set(model: CelebrityModel) { }
}
