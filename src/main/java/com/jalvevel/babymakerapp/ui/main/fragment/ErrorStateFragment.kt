/*
 * Shows an error message given at creation, with a try-again button whose taps go to the host
 * activity. newInstance stores the text in the fragment's arguments, onCreateView reads it back
 * into the view, and onActivityCreated binds the host as the listener the button calls.
 */
package com.jalvevel.babymakerapp.ui.main.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.jalvevel.babymakerapp.R
import com.jalvevel.babymakerapp.ui.main.ErrorMessageListener
import kotlinx.android.synthetic.main.fragment_error_state.view.*

class ErrorStateFragment : Fragment() {

    lateinit var listener: ErrorMessageListener

    companion object {
        fun newInstance(errorMessage: String): ErrorStateFragment {
            val fragment = ErrorStateFragment()
            val args = Bundle()
            args.putString(ERROR_KEY, errorMessage)
            fragment.arguments = args
            return fragment
        }

        private const val ERROR_KEY = "error"
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Throws ClassCastException if the host activity does not implement ErrorMessageListener.
        listener = activity as ErrorMessageListener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_error_state, container, false)

        // Throws if the fragment was built without newInstance, because the message argument is
        // then missing.
        val errorMessage = arguments?.getString(ERROR_KEY)!!
        v._textError.text = errorMessage

        v._tryAgain.setOnClickListener {
            // Reads listener only at tap time, so it does not matter that onCreateView runs before
            // onActivityCreated sets it.
            listener.onClickBtnTryAgain()
        }

        return v
    }
}
