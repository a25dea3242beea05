/*
 * Binds a section header row by copying the model's title into the _title text view, with no cast,
 * so any IAppModul fits.
 */
package com.dalvedor.myapplication.ui.main.view

import android.view.View
import android.widget.TextView
import com.dalvedor.myapplication.R
import com.dalvedor.myapplication.ui.main.AppModulsAdapter
import com.dalvedor.myapplication.ui.main.IAppModul

internal class TitleViewHolder(val view: View) : AppModulsAdapter.AppModulsHolder(view) {
	override fun onBind(model: IAppModul) {
		view.findViewById<TextView>(R.id._title).text = model.title
	}
}
