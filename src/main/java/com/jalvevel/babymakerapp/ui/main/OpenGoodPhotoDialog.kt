/*
 * Dialog offering three sources for a photo: gallery, selfie and celebrity choice. The host
 * registers a callback for each button through the three setters. Each button cancels the dialog
 * first and then runs its callback. The celebrity button can be hidden through the constructor
 * flag.
 */
package com.jalvevel.babymakerapp.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.jalvevel.babymakerapp.R

/**
 * isShowBtnCelebrity is read in onCreateView. Setting it after the view exists does not change the
 * button. The default gives the empty constructor the fragment manager uses to recreate the dialog.
 */
class OpenGoodPhotoDialog(var isShowBtnCelebrity: Boolean = true) : DialogFragment() {
    /**
     * All three callbacks start as no-op lambdas, so a button without a registered listener only
     * closes the dialog. The callbacks are not saved with the fragment, so a dialog rebuilt by the
     * fragment manager gets fresh no-ops until the setters are called again.
     */
    private  var mOnClickGalleryListener =  {}

    private var mOnClickBtnChooseCelebrityListener = {}

    private var mOnClickSelfieListener = {}


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_open_good_photo, container, false)
        view.findViewById<View>(R.id._bt_gallery).setOnClickListener {
            // The dialog is cancelled before the callback runs, so the callback starts while the
            // dialog is already closing.
            dialog?.cancel()
            mOnClickGalleryListener()
        }
        view.findViewById<View>(R.id._bt_selfie).setOnClickListener {
            dialog?.cancel()
            mOnClickSelfieListener()
        }

        view
            .findViewById<View>(R.id._btnCelebrityChoose)
            .visibility = if(isShowBtnCelebrity) View.VISIBLE else View.GONE

        view
            .findViewById<View>(R.id._btnCelebrityChoose)
            .setOnClickListener {
                dialog?.cancel()
                mOnClickBtnChooseCelebrityListener()
            }
        return view
    }

    fun setOnClickBtnChooseCelebrityListener(listener: () -> Unit) {
        mOnClickBtnChooseCelebrityListener = listener
    }

    fun setOnClickGalleryListener(listener: () -> Unit) {
        mOnClickGalleryListener = listener
    }

    fun setOnClickSelfieListener(listener: () -> Unit) {
        mOnClickSelfieListener = listener
    }
}
