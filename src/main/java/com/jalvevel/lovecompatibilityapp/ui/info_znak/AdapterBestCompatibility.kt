/*
 * Shows the given CompatibilityModel list as rows inflated from view_best_partner, in the order
 * the caller passes, and passes the same user sign to every bind. Both properties are var, and
 * replacing them takes effect only after a notify call.
 */
package com.jalvevel.lovecompatibilityapp.ui.info_znak

import android.view.LayoutInflater
import android.view.ViewGroup

import com.jalvevel.lovecompatibilityapp.R
import com.jalvevel.lovecompatibilityapp.model.CompatibilityModel
import com.jalvevel.lovecompatibilityapp.model.ZnakModel

class AdapterBestCompatibility(var arrayList: List<CompatibilityModel>, var mSignUser : ZnakModel): androidx.recyclerview.widget.RecyclerView.Adapter<ViewHolderBestCompatibility>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderBestCompatibility {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.view_best_partner, parent, false)

        return ViewHolderBestCompatibility(view)
    }

    override fun getItemCount(): Int {
        return arrayList.size
    }

    override fun onBindViewHolder(holder: ViewHolderBestCompatibility, position: Int) {
        val item = arrayList[position]
        holder.onBind(item, mSignUser)
    }
}
