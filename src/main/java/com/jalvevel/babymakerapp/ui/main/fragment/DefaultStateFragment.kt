/*
 * Inflates a fixed layout and keeps no arguments or state, so newInstance does nothing but call
 * the constructor.
 */
package com.jalvevel.babymakerapp.ui.main.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.jalvevel.babymakerapp.R

/**
 * The idle state shown before both photos are chosen: a hint only.
 */
class DefaultStateFragment : Fragment() {

    companion object {
        fun newInstance(): DefaultStateFragment {
            return DefaultStateFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_default_state, container, false)
    }
}
