/*
 * Supplies seven fixed paywall app entries to a RecyclerView and reports them repeated 10000
 * times, so scrolling seems endless. Each bound position maps back to an entry by modulo, loads
 * its asset image through Glide with rounded corners, and sets its label from a string resource.
 */
package com.dalvedor.myapplication.ui.paywall

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.dalvedor.myapplication.R

class AdapterApp : RecyclerView.Adapter<ViewHolderApp>(){
	private val listApp: ArrayList<AppPaywall>
	// Repeats the list so it looks endless when scrolled
	private val repeatCount = 10000

	init {
		listApp = arrayListOf(
			AppPaywall("lookalike.png", R.string.celeb_app),
			AppPaywall("cat.png", R.string.animal_app),
			AppPaywall("love.png", R.string.love_app),
			AppPaywall("baby_maker.gif", R.string.baby_app),
			AppPaywall("cookie.png", R.string.cookie),
			AppPaywall("number.png", R.string.number),
			AppPaywall("gif_25k.gif", R.string.gif_25k)
		)
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderApp {
		val view =
			LayoutInflater.from(parent.context).inflate(R.layout.view_item_app_paywall, parent, false)
		return ViewHolderApp(view)
	}

	override fun getItemCount(): Int {
		// With seven entries this reports 70000 positions.
		return repeatCount * listApp.size
	}

	override fun onBindViewHolder(holder: ViewHolderApp, position: Int) {
		// The modulo keeps the index in 0..6; for example, position 15 gives index 1, the cat
		// entry.
		val item = listApp[position % listApp.size]


		Glide
			.with(holder.itemView)
			.load(item.getUri())
			.transform(RoundedCorners(13))
			.into(holder.itemView.findViewById<ImageView>(R.id._imgApp))

		holder.itemView.findViewById<TextView>(R.id._textApp).text =
			holder.itemView.context.getString(item.text)
	}
}
