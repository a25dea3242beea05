/*
 * Shows a loading layout and spins its _loader view in fixed steps while the fragment is resumed.
 * A handler reposts one runnable every 100 ms. onResume starts this chain and onStop clears it.
 * The runnable also ends the chain itself once the view is missing or hidden.
 */
package com.jalvevel.babymakerapp.ui.main.fragment

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.jalvevel.babymakerapp.R

class LoaderStateFragment : Fragment() {

    companion object {
        fun newInstance(): LoaderStateFragment {
            return LoaderStateFragment()
        }
    }

    private var loaderView: View? = null

    /**
     * Bound to the looper of the thread that constructs the fragment, so every turn runs on that
     * thread.
     */
    private var mHandler = Handler()

    // Turns the loader by 36 degrees every 100 ms while it is visible
    private val mLoadAnimRunnable: Runnable = Runnable {
        if (loaderView != null && loaderView!!.isVisible) {
            // Ten steps of 36 degrees make a full turn, so the loader spins once per second.
            loaderView!!.rotation = loaderView!!.rotation + (36)
            startAnimLoader()
        } else {
            stopAnimLoader()
        }
    }

    private fun stopAnimLoader() {
        // Reposting first and then removing leaves no turn queued.
        startAnimLoader()
        mHandler.removeCallbacks(mLoadAnimRunnable)
    }

    private fun startAnimLoader() {
        // A pending turn is dropped first, so a resume without a stop keeps a single chain.
        mHandler.removeCallbacks(mLoadAnimRunnable)
        mHandler.postDelayed(mLoadAnimRunnable, 100)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_loading_make_baby_state, container, false)

        loaderView = v.findViewById(R.id._loader)

        return v
    }

    override fun onResume() {
        super.onResume()

        startAnimLoader()
    }

    override fun onStop() {
        super.onStop()

        stopAnimLoader()
    }
}
