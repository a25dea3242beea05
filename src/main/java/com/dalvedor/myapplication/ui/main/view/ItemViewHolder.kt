/*
 * Binds one module entry to a list row: it casts the model to AppModulModel, shows the tag strip
 * only when a tag is set, fills the icon, title, text and background, and sends taps to a
 * callback. The callback starts as a no-op and is read at tap time, so setOnClick may run before
 * or after onBind.
 */
package com.dalvedor.myapplication.ui.main.view

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.dalvedor.myapplication.R
import com.dalvedor.myapplication.models.AppModulModel
import com.dalvedor.myapplication.ui.main.AppModulsAdapter
import com.dalvedor.myapplication.ui.main.IAppModul

internal class ItemViewHolder(val view: View) : AppModulsAdapter.AppModulsHolder(view) {
	private lateinit var mModel: AppModulModel
	private var mOnClick: (AppModulModel) -> Unit = {}

	override fun onBind(model: IAppModul) {
		// Any IAppModul that is not an AppModulModel makes this cast throw ClassCastException.
		mModel = model as AppModulModel

		if (model.tag == null) {
			if (view.findViewById<LinearLayout>(R.id._tegCont).visibility != View.GONE) {
				view.findViewById<LinearLayout>(R.id._tegCont).visibility = View.GONE
			}
		} else {
			if (view.findViewById<LinearLayout>(R.id._tegCont).visibility != View.VISIBLE) {
				view.findViewById<LinearLayout>(R.id._tegCont).visibility = View.VISIBLE
			}

			view.findViewById<TextView>(R.id._tag).text = model.tag
		}

		view.findViewById<View>(R.id._ico).setBackgroundResource(mModel.icId)
		view.findViewById<TextView>(R.id._name).text = mModel.title
		view.findViewById<TextView>(R.id._txt).text = mModel.txt
		view.findViewById<FrameLayout>(R.id._cont).setBackgroundResource(mModel.bgId)

		view.setOnClickListener {
			mOnClick.invoke(mModel)
		}
	}

	fun setOnClick(onClick: (AppModulModel) -> Unit) {
		this.mOnClick = onClick
	}
}
