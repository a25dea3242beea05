/*
 * Holder for the trailing row where the user types a celebrity name and sends it. The send button
 * hands the field's text to the listener, clears the field and hides the keyboard. When the name
 * field gains focus, onTextFieldClickListener runs. All listeners are attached in set, so they are
 * reattached on each bind.
 */
package com.jalvevel.babymakerapp.ui.cerebrity_list

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import com.jalvevel.babymakerapp.R
import com.jalvevel.babymakerapp.models.CelebrityModel

class FormFeedbackCelebrity(itemView: View) : ViewHolder(itemView) {

    private var mOnClickListner: (name: String) -> Unit = { }

    override fun setOnSendClickListener(listener: (name: String) -> Unit) {
        super.setOnSendClickListener(listener)
        // The listener is kept here because the base implementation stores nothing.
        mOnClickListner = listener
    }

    override fun set(model: CelebrityModel) {
        super.set(model)
        itemView.findViewById<View>(R.id._btnSend)
            .setOnClickListener{
                // The text is read at click time, so an empty field sends an empty string.
                mOnClickListner(itemView.findViewById<EditText>(R.id._textCelebrityName).text.toString())
                itemView.findViewById<EditText>(R.id._textCelebrityName).setText("")
                val imm: InputMethodManager =
                    itemView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // Hides the keyboard; it stays hidden if the user already closed it.
                imm.hideSoftInputFromWindow(itemView.windowToken, 0)
            }
        itemView.findViewById<TextView>(R.id.t1).requestFocus()

        // The callback runs only when the field gains focus, not when it loses it.
        itemView.findViewById<EditText>(R.id._textCelebrityName).setOnFocusChangeListener { v, hasFocus -> if(hasFocus) onTextFieldClickListener() }
    }
}
