/*
 * Pairs an asset file name with a label string resource id.
 */
package com.dalvedor.myapplication.ui.paywall

import android.net.Uri

class AppPaywall(var image: String, var text: Int) {
	fun getUri() : Uri{
		return Uri.parse("file:///android_asset/$image")
	}
}
