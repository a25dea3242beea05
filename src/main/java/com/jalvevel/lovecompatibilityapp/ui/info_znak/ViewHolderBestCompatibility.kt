/*
 * Fills one row of a best-matches list with the summary score as a progress bar and percentage.
 * The bar colour cycles through four drawables by row position. The partner sign's name and dates
 * are found by removing the user's sign from the pair id.
 */
package com.jalvevel.lovecompatibilityapp.ui.info_znak

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.jalvevel.lovecompatibilityapp.R
import com.jalvevel.lovecompatibilityapp.model.CompatibilityModel
import com.jalvevel.lovecompatibilityapp.model.HoroscopeHelper
import com.jalvevel.lovecompatibilityapp.model.ZnakModel

class ViewHolderBestCompatibility(view: View) : RecyclerView.ViewHolder(view) {

    fun onBind(compatibilityModel: CompatibilityModel, signUser: ZnakModel) {
        itemView.findViewById<ProgressBar>(R.id._progressBarItem)
            .setProgress(compatibilityModel.summary.value)
        itemView.findViewById<TextView>(R.id._percentProperty)
            .setText("${compatibilityModel.summary.value}%")
        // The colour repeats every four rows. For example, position 6 gives 6 % 4 = 2, which is
        // red. A position of -1 gives -1, which falls to else and shows green.
        itemView.findViewById<ProgressBar>(R.id._progressBarItem).progressDrawable = when (adapterPosition % 4) {
            0 -> itemView.context.resources.getDrawable(R.drawable.item_progress_green)
            1 -> itemView.context.resources.getDrawable(R.drawable.item_progress_blue)
            2 -> itemView.context.resources.getDrawable(R.drawable.item_progress_red)
            3 -> itemView.context.resources.getDrawable(R.drawable.item_progress_blue_blue)
            else -> {
                itemView.context.resources.getDrawable(R.drawable.item_progress_green)
            }
        }
        // For an id "x-y" whose "x" contains the user's nickname, only "y" remains. When both
        // halves are equal, both are kept and the first is taken.
        val partnerNickname = compatibilityModel.id.split("-").filter {
            !it.contains(signUser.nickname) || compatibilityModel.id.split("-")[0] ==
                    compatibilityModel.id.split("-")[1]
        }[0]
        // Takes the first sign whose nickname contains that part. If no sign matches, [0] throws.
        val sign = HoroscopeHelper.arrayHoroscopeZnak.filter { it.nickname.contains(partnerNickname) }[0]
        itemView.findViewById<TextView>(R.id._nameSign)
            .setText(itemView.context.resources.getString(sign.name))
        itemView.findViewById<TextView>(R.id._dateProperty).setText(sign.date)
    }
}
