/*
 * Shows a two-choice dialog for picking a photo source, gallery or selfie. The host registers a
 * callback per choice with the setters. Each button closes the dialog and then runs its callback.
 * Both callbacks start as no-ops, so a click does nothing beyond closing until a setter has run.
 */
package com.jalvevel.twinman.ui.loadPhoto

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.jalvevel.twinman.R

class OpenGoodPhotoDialog : DialogFragment() {

    private var onClickGalleryListener: () -> Unit = {}

    private var onClickSelfieListener: () -> Unit = {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {

        // The layout is inflated with attachToRoot false, leaving the DialogFragment to attach the
        // returned view itself.
        return inflater.inflate(
            R.layout.dialog_open_good_photo_lookalike,
            container,
            false
        ).apply {

            findViewById<View>(R.id._bt_gallery).setOnClickListener {
                // The dialog is cancelled before the callback runs.
                dialog?.cancel()
                onClickGalleryListener()
            }

            findViewById<View>(R.id._bt_selfie).setOnClickListener {
                dialog?.cancel()
                onClickSelfieListener()
            }
        }
    }

    fun setOnClickGalleryListener(listener: () -> Unit) {
        onClickGalleryListener = listener
    }

    fun setOnClickSelfieListener(listener: () -> Unit) {
        onClickSelfieListener = listener
    }
}
