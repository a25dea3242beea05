/*
 * Shows a bottom sheet with two switches bound to flags shared through PropertyMainApp. Each
 * switch takes its starting state from its flag and writes every toggle straight back.
 */
package com.dalvedor.myapplication.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dalvedor.myapplication.R
import com.dalvedor.myapplication.logics.PropertyMainApp

class SettingsFragment : BottomSheetDialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is not attached to the container because the fragment attaches the returned
        // view itself.
        val view = inflater.inflate(R.layout.settings_fragment, container, false)

        // Opening the sheet sets debugMode to true, and nothing in this class sets it back.
        PropertyMainApp.debugMode = true

        val switchShowAnalytics = view.findViewById<SwitchCompat>(R.id._switchShowAnalytics)
        // The state is set before the listener is attached, so this first assignment does not
        // write back to PropertyMainApp.
        switchShowAnalytics.isChecked = PropertyMainApp.isShowAnalytics
        switchShowAnalytics.setOnCheckedChangeListener { _, isChecked ->
            PropertyMainApp.isShowAnalytics = isChecked
        }

        val switchDebugPremium = view.findViewById<SwitchCompat>(R.id._switchIsPremium)
        switchDebugPremium.isChecked = PropertyMainApp.isDebugPremium
        switchDebugPremium.setOnCheckedChangeListener { _, isChecked ->
            PropertyMainApp.isDebugPremium = isChecked
        }

        return view
    }

}
