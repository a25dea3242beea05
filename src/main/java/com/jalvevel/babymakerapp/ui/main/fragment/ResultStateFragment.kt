/*
 * Shows a generated baby image with a boy/girl choice and a share button, and forwards each tap to
 * the host activity. newInstance copies the model's image path and gender into the arguments.
 * onCreateView reads them back, checks the matching radio button and hands the path to the image
 * view. The image's stop-animation event goes to a callback set from outside, and onDestroy asks
 * the image to remove its animation.
 */
package com.jalvevel.babymakerapp.ui.main.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.jalvevel.babymakerapp.R
import com.jalvevel.babymakerapp.models.BabyModel
import com.jalvevel.babymakerapp.ui.main.ResultBabyListener
import com.jalvevel.babymakerapp.ui.main.view.PixelizationImageView
import kotlinx.android.synthetic.main.fragment_result_state.view.*

class ResultStateFragment : Fragment() {

    companion object {
        fun newInstance(babyModel: BabyModel): ResultStateFragment {
            val fragment = ResultStateFragment()
            val args = Bundle()
            args.putString(URL_KEY, babyModel.absoluteImgPath)
            args.putString(GENDER_KEY, babyModel.gender)
            fragment.arguments = args
            return fragment
        }

        private const val URL_KEY = "url_key"
        private const val GENDER_KEY = "gender_key"
    }

    lateinit var listener: ResultBabyListener

    // Kept after the view is gone so that onDestroy can still reach the image.
    private var mImg: PixelizationImageView? = null

    private var mOnStopAnim: () -> Unit = {}

    fun setOnStopAnimListener(onStopAnim: () -> Unit) {
        mOnStopAnim = onStopAnim
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Throws ClassCastException if the host activity does not implement ResultBabyListener.
        listener = activity as ResultBabyListener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_result_state, container, false)

        // Both arguments are required, so a fragment made without newInstance throws here.
        val url: String = arguments?.getString(URL_KEY)!!

        val genderBaby: String = arguments?.getString(GENDER_KEY)!!
        // Only the exact string "female" selects the girl; any other value, including a different
        // letter case, selects the boy.
        if (genderBaby == "female") {
            v._rbGirl.isChecked = true
        } else {
            v._rbBoy.isChecked = true
        }

        // Passes the image's stop-animation event on to the callback last given to
        // setOnStopAnimListener, which does nothing by default.
        v._imgBaby.setOnStopAnimListener {
            mOnStopAnim()
        }
        mImg = v._imgBaby
        mImg?.load(url)

        v._bt_share.setOnClickListener {
            listener.onClickBtnShare()
        }

        v._rbBoy.setOnClickListener {
            listener.onClickRbBoy()
        }

        v._rbGirl.setOnClickListener {
            listener.onClickRbGirl()
        }

        return v
    }

    override fun onDestroy() {
        super.onDestroy()

        mImg?.removeAnim()
    }
}
