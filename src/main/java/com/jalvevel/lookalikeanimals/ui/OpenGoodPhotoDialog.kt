/*
 * Shows a dialog with two choices, gallery or selfie. Tapping either button cancels the dialog
 * first and then runs the callback the host set for it. Both callbacks start as empty lambdas, so
 * a button with no listener only closes the dialog.
 */
package com.jalvevel.lookalikeanimals.ui

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.jalvevel.lookalikeanimals.R

class OpenGoodPhotoDialog: DialogFragment() {

    /**
     * These callbacks live only in fields, so if the fragment is recreated the new instance has
     * the empty defaults again.
     */
    private var mOnClickGalleryListener: () -> Unit = {}
    private var mOnClickSelfieListener: () -> Unit = {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val view = inflater.inflate(R.layout.dialog_open_good_photo_lookalike_animal, container, false)
        view.findViewById<View>(R.id._bt_gallery).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The dialog is cancelled before the callback runs, so the callback can open
                // another screen without this dialog staying open.
                dialog?.cancel()
                mOnClickGalleryListener.invoke()
            }
        })

        view.findViewById<View>(R.id._bt_selfie).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                dialog?.cancel()
                mOnClickSelfieListener.invoke()
            }
        })

        return view
    }


    /**
     * Each call replaces the previous listener. It must be called before the user taps a button to
     * take effect.
     */
    fun setOnClickGalleryListener(listener: () -> Unit) {
        mOnClickGalleryListener = listener
    }

    fun setOnClickSelfieListener(listener: () -> Unit) {
        mOnClickSelfieListener = listener
    }

}
