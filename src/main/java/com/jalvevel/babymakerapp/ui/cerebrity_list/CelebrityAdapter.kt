/*
 * Feeds a RecyclerView a list of celebrities followed by one input-form row. The row type comes
 * from comparing each item's id with the fragment's placeholder. update replaces the list and
 * appends that placeholder, so after each call the form is the last row. Click and send callbacks
 * set on the adapter reach each holder as it is created.
 */
package com.jalvevel.babymakerapp.ui.cerebrity_list

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.jalvevel.babymakerapp.R
import com.jalvevel.babymakerapp.models.CelebrityModel
import com.lorvefen.wizl3.bm.ui.cerebrity_list.CelebrityListFragment

class CelebrityAdapter : RecyclerView.Adapter<ViewHolder>() {

    private var CELEB_INPUT = 0
    private val CELEB_ICON = 1

    private val mItems = ArrayList<CelebrityModel>()
    private var mOnItemClickListner: (CelebrityModel) -> Unit = { }
    private var mOnBtnSendClickListener: (name: String) -> Unit = {  }
    var onTextFieldClickListener: () -> Unit = {  }

    // The placeholder item at the end of the list is shown as the input form
    override fun getItemViewType(position: Int) : Int {
        // Any real item that shares the placeholder's id would also be drawn as the form.
        return if(mItems[position].id == CelebrityListFragment.CELEBRITY_PLACEHOLDER.id)
            CELEB_INPUT else CELEB_ICON
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return if(viewType == CELEB_INPUT){
            FormFeedbackCelebrity(
                LayoutInflater.from(parent.context).inflate(R.layout.celebrity_form, parent, false)).apply {
                // The holders get lambdas that read the adapter's fields when clicked, so
                // listeners set later still apply. onTextFieldClickListener, however, is copied
                // once here and is not updated if changed later.
                setOnSendClickListener { mOnBtnSendClickListener(it) }
                onTextFieldClickListener = this@CelebrityAdapter.onTextFieldClickListener
            }
        } else {
            CelebrityViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_celebrity, parent, false)).apply {
                setOnItemClickListner { mOnItemClickListner(it) }
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.set(mItems[position])
    }

    override fun getItemCount() = mItems.size

    fun setOnItemClickListner(listner: (CelebrityModel) -> Unit) {
        mOnItemClickListner = listner
    }

    fun setOnBtnSendClickListener(listener: (name: String) -> Unit) {
        mOnBtnSendClickListener = listener
    }

    /**
     * getItemCount becomes items.size + 1, so an empty array shows only the form.
     */
    fun update(items: Array<CelebrityModel>) {
        mItems.clear()
        mItems.addAll(items)
        mItems.add(CelebrityListFragment.CELEBRITY_PLACEHOLDER)
        notifyDataSetChanged()
    }
}
