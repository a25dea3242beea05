/*
 * Shows a question screen whose cookie image, question-list group and custom text field forward
 * user events to a host-supplied CookieQuestionListener. Each text change is passed to
 * checkStateTextField, which combines the text with isSelectedQuestion to decide whether the tap
 * hint shows, the cookie becomes clickable and the bounce animation runs. isSelectedQuestion
 * becomes true only through setQuestion, which needs the view to already be created. The listener
 * is cleared on detach, so events after that are dropped.
 */
package com.dalvedor.fortunecookie.ui.fragments

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import com.dalvedor.fortunecookie.R
import com.dalvedor.fortunecookie.logick.AnalyticsService

class CookieQuestionStateFragment : Fragment() {

    companion object {
        fun newInstance() = CookieQuestionStateFragment()
    }

    /**
     * Every call goes through ?., so events are silently dropped while this is null.
     */
    var mCookieQuestionListener: CookieQuestionListener? = null
    /**
     * Only setQuestion sets this, and nothing here resets it to false.
     */
    private var isSelectedQuestion = false

    /**
     * A Group only holds view ids, so each referenced view gets its own click listener that calls
     * the shared lambda.
     */
    private fun setAllOnClickListener(group: Group, listener: () -> Unit) {
        for (id in group.referencedIds) {
            group.rootView.findViewById<View>(id).setOnClickListener { listener() }
        }
    }

    fun setCookieQuestionListener(cookieQuestionListener: CookieQuestionListener) {
        mCookieQuestionListener = cookieQuestionListener
    }

    override fun onDetach() {
        super.onDetach()
        mCookieQuestionListener = null
    }

    // Bounce animation played on the cookie image
    var bounceAnimator: Animator? = null

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_cookie_question_state, container, false)

        // The cast throws if the resource is not an AnimatorSet; no target is set until
        // startAnimBouncedCookie runs.
        bounceAnimator = AnimatorInflater.loadAnimator(
                context,
                R.animator.animated_bounced_cookie
        ) as AnimatorSet

        view.findViewById<ImageView>(R.id._cookieImage)
                .setOnClickListener {
                    mCookieQuestionListener?.onClickCookieImage()
                }

        // The cookie starts hidden and unclickable, so taps on it do nothing until
        // checkStateTextField shows it.
        hideTitle(view)

        setAllOnClickListener(
                view.findViewById(R.id._groupSelectQuestion)
        ) {
            mCookieQuestionListener?.onClickListQuestion()
        }

        view.findViewById<EditText>(R.id._customQuestion)
                .setOnClickListener {
                    mCookieQuestionListener?.onClickCustomText()
                }

        // After each edit, the text is forwarded first and then the hint and bounce state are
        // recomputed against the captured view.
        view.findViewById<EditText>(R.id._customQuestion)
                .addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        mCookieQuestionListener?.onChangeTextQuestion(s.toString())
                        checkStateTextField(s.toString(), view)
                    }

                    override fun beforeTextChanged(
                            s: CharSequence?,
                            start: Int,
                            count: Int,
                            after: Int
                    ) {

                    }

                    override fun onTextChanged(
                            s: CharSequence?,
                            start: Int,
                            before: Int,
                            count: Int
                    ) {

                    }

                })

        // On Done, the text is logged and then forwarded; returning false leaves the action
        // unconsumed, so default handling still runs.
        view.findViewById<EditText>(R.id._customQuestion)
                .setOnEditorActionListener { _, actionId, _ ->
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        AnalyticsService.instance.textChanged(
                                view.findViewById<EditText>(R.id._customQuestion)?.text.toString()
                        )
                        mCookieQuestionListener?.onClickDoneInKeyboard(view.findViewById<EditText>(R.id._customQuestion)?.text.toString())
                    }
                    false
                }

        return view
    }

    // The tap hint and bouncing cookie appear only when a question is selected and text is entered
    fun checkStateTextField(text: String, view: View? = getView()) {
        view?.run {
            if (text.isNotEmpty() && isSelectedQuestion) {
                showTitle(this)
                startAnimBouncedCookie(this)
            } else {
                hideTitle(this)
                stopAnimBouncedCookie(this)
            }
        }
    }

    /**
     * The target is rebound on every call, so a recreated view's image is animated. The isRunning
     * check stops each keystroke from restarting the bounce.
     */
    private fun startAnimBouncedCookie(view: View) {
        bounceAnimator?.setTarget(view.findViewById<ImageView>(R.id._cookieImage))
        bounceAnimator?.run {
            if (!isRunning) start()
        }
    }

    private fun stopAnimBouncedCookie(view: View) {
        // end() jumps the animation to its final values instead of leaving the image mid-bounce.
        bounceAnimator?.end()
    }

    private fun showTitle(view: View) {
        view.findViewById<TextView>(R.id._titleCookieTap).visibility = View.VISIBLE
        // Clickability follows the hint's visibility, so the cookie responds to taps only while
        // the hint is shown.
        view.findViewById<ImageView>(R.id._cookieImage).isClickable = true
    }

    private fun hideTitle(view: View) {
        view.findViewById<TextView>(R.id._titleCookieTap).visibility = View.GONE
        view.findViewById<ImageView>(R.id._cookieImage).isClickable = false
    }

    fun setQuestion(question: String, hint: String) {
        // This throws if called before onCreateView or after the view is destroyed. It does not
        // recheck the text, so the hint appears only on the next edit.
        view!!.findViewById<TextView>(R.id._selectedTextQuestion)
                .text = question

        view!!.findViewById<EditText>(R.id._customQuestion)
                .hint = hint

        isSelectedQuestion = true
    }
}
