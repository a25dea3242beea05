/*
 * Plain holder; AdapterApp looks up the child views by id on each bind.
 */
package com.dalvedor.myapplication.ui.paywall

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ViewHolderApp(itemView: View) : RecyclerView.ViewHolder(itemView)
