/*
 * RecyclerView adapter over a fixed array of list rows that mixes section titles and module
 * entries. Each row's Type ordinal is used as its view type, which picks the title or item layout
 * and holder. Binding passes the row back to the holder created for it. Item holders forward their
 * clicks to one listener, set through setOnClickItem.
 */
package com.dalvedor.myapplication.ui.main

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalvedor.myapplication.R
import com.dalvedor.myapplication.models.AppModulModel
import com.dalvedor.myapplication.ui.main.view.ItemViewHolder
import com.dalvedor.myapplication.ui.main.view.TitleViewHolder

class AppModulsAdapter(val mItems: Array<IAppModul>): RecyclerView.Adapter<AppModulsAdapter.AppModulsHolder>() {
    /**
     * Defaults to a no-op, so clicks do nothing until a listener is set.
     */
    private var mOnClickItem: ((AppModulModel) -> Unit) = {}

    /**
     * The Type ordinal is the view type; onCreateViewHolder compares against the same ordinals, so
     * reordering the enum keeps both sides consistent.
     */
    override fun getItemViewType(position: Int): Int { return mItems[position].type.ordinal }
    override fun getItemCount(): Int { return mItems.size }

    override fun onCreateViewHolder(viewGroup: ViewGroup, type: Int): AppModulsHolder {
        val inflater = LayoutInflater.from(viewGroup.context)

        when(type) {
            IAppModul.Type.TITLE.ordinal -> {
                val view = inflater.inflate(R.layout.holder_app_modul_title, viewGroup, false)
                return TitleViewHolder(view)
            }

            else -> {
                // Every view type other than TITLE, including APP_MODUL, gets the item layout.
                val view = inflater.inflate(R.layout.holder_app_modul_item, viewGroup, false)
                val holder = ItemViewHolder(view)

                // The listener field is read when the click happens, so calling setOnClickItem
                // after holders exist still takes effect.
                holder.setOnClick { mOnClickItem(it) }

                return holder
            }
        }
    }

    override fun onBindViewHolder(appModulsHolder: AppModulsHolder, position: Int) {
        appModulsHolder.onBind(mItems[position])
    }

    fun setOnClickItem(onClickItem: (AppModulModel) -> Unit) {
        mOnClickItem = onClickItem
    }

    abstract class AppModulsHolder(view: View): RecyclerView.ViewHolder(view) { abstract fun onBind(model: IAppModul) }
}
