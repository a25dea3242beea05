/*
 * Shows a layout whose _btShare button asks the host activity to start the paywall. The host must
 * implement the nested OnClickStartPaywallListner interface, and the fragment binds to it in
 * onCreate, before the view exists.
 */
package com.jalvevel.babymakerapp.ui.main.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.jalvevel.babymakerapp.R
import kotlinx.android.synthetic.main.fragment_starss.view.*

class StarsFragment : Fragment() {

    private lateinit var mOnClickStartPaywall : OnClickStartPaywallListner

    interface OnClickStartPaywallListner {
        fun onClickStartPaywall()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Throws ClassCastException if the host activity does not implement
        // OnClickStartPaywallListner.
        mOnClickStartPaywall = activity as OnClickStartPaywallListner
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_starss, container, false)

        v._btShare.setOnClickListener {
            mOnClickStartPaywall.onClickStartPaywall()
        }

        return v
    }
}
