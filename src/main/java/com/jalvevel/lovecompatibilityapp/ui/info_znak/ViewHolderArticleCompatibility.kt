/*
 * Shows one compatibility property as a progress bar, a percentage and a 101-character preview of
 * its description. Each tap on the item switches between the preview and the full text.
 */
package com.jalvevel.lovecompatibilityapp.ui.info_znak

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.jalvevel.lovecompatibilityapp.R
import com.jalvevel.lovecompatibilityapp.logic.AnalyticsLoveCompatibility
import com.jalvevel.lovecompatibilityapp.model.PropertyCompatibility

class ViewHolderArticleCompatibility(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Tracks whether the full text is showing. onBind does not reset it, so a recycled holder
     * keeps its previous value.
     */
    var stateTextOpen = false
    fun onBind(model: PropertyCompatibility) {
        itemView.findViewById<ProgressBar>(R.id._progressBarItem).progress = model.value
        itemView.findViewById<TextView>(R.id._percentProperty).text = "${model.value}%"
        itemView.findViewById<TextView>(R.id._fullText).text =
            "${model.description.slice(0..100)}..."
        itemView.findViewById<TextView>(R.id._titleProperty)
            .setText(itemView.context.getString(model.name))
        itemView.setOnClickListener {
            if (stateTextOpen) itemView.findViewById<TextView>(R.id._fullText).text =
                "${model.description.slice(0..100)}..." else {
                // The analytics event is sent only on expanding, never on collapsing.
                AnalyticsLoveCompatibility.textBlockExpanded(itemView.context.getString(model.name))
                itemView.findViewById<TextView>(R.id._fullText).text =
                    model.description
            }
            // Adding 180 degrees on each tap flips the arrow between its two directions.
            itemView.findViewById<ImageView>(R.id._btnPopUp).rotation =
                itemView.findViewById<ImageView>(R.id._btnPopUp).rotation + 180
            stateTextOpen = !stateTextOpen
        }
    }
}
