/*
 * Shows the answer to a question on a fortune cookie and asks whether the user is satisfied. The
 * question and answer arrive through the fragment's arguments, are read back in onCreateView, and
 * drive a cookie frame animation and a bouncing "next" button. Tapping either yes or no notifies
 * the optional listener, swaps the question block for a feedback block, and only then lets the
 * "next" button be pressed.
 */
package com.dalvedor.fortunecookie.ui.fragments

import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.dalvedor.fortunecookie.R

class CookieResultStateFragment : Fragment() {


    companion object {
        private const val KEY_ANSWER = "KEY_ANSWER"
        private const val KEY_FULL_QUESTION = "KEY_FULL_QUESTION"

        /**
         * Both strings go into the arguments Bundle rather than fields, so the framework keeps
         * them when it recreates the fragment.
         */
        fun newInstance(question: String, answer: String) = CookieResultStateFragment().apply {
            arguments = Bundle().apply {
                putString(KEY_ANSWER, answer)
                putString(KEY_FULL_QUESTION, question)
            }
        }
    }

    /**
     * The listener is optional: every call goes through ?., so taps only update the screen when
     * nothing is set or after onDetach clears it.
     */
    private var mCookieResultListener: CookieResultListener? = null

    // Sets the same click listener on every view referenced by the group
    private fun setAllOnClickListener(group: Group, listener: (() -> Unit)) {
        // A Group only lists view ids, so each id is looked up from the group's root view and
        // given its own listener that runs the same lambda.
        for (id in group.referencedIds) {
            group.rootView.findViewById<View>(id).setOnClickListener {
                listener.invoke()
            }
        }
    }

    fun setCookieResultListener(cookieResultListener: CookieResultListener) {
        this.mCookieResultListener = cookieResultListener
    }

    override fun onDetach() {
        super.onDetach()
        this.mCookieResultListener = null
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_cookie_result_state, container, false)
        // Missing arguments fall back to an empty string, so the text views are never given null.
        val answer: String = (arguments?.getString(KEY_ANSWER) ?: "")
        val questionFull: String = (arguments?.getString(KEY_FULL_QUESTION) ?: "")

        root.findViewById<TextView>(R.id._textCookieAnswer).apply {
            this.text = answer
        }

        root.findViewById<TextView>(R.id._textFullQuestion).apply {
            this.text = questionFull
        }

        (AnimatorInflater.loadAnimator(
            context,
            R.animator.animated_bounced_cookie
        ) as AnimatorSet).let { buttonAnimator ->
            (AnimatorInflater.loadAnimator(
                context,
                R.animator.animated_bounced_cookie
            ) as AnimatorSet).let { textAnimator ->
                buttonAnimator.setTarget(root.findViewById<ImageView?>(R.id._imgBtnNext))
                // Two animators are loaded from the same resource because one AnimatorSet takes
                // one target; separate instances let the image and its label bounce together.
                textAnimator.setTarget(root.findViewById<TextView?>(R.id._textBtn))
                textAnimator.start()
                buttonAnimator.start()
            }
        }

        // The frame animation starts here and the answer text is made visible 300 ms later.
        startAnimationCookie(root)

        root.findViewById<Group>(R.id._btnYes).let { setAllOnClickListener(it) {
            onClickBtnYes()
        }}

        root.findViewById<Group>(R.id._btnNo).let {
            setAllOnClickListener(it) {
                onClickBtnNo()
            }
        }

        // Tapping "next" only forwards to the listener; this fragment does nothing else with it.
        root.findViewById<ImageView>(R.id._imgBtnNext).apply {
            setOnClickListener {
                mCookieResultListener?.onClickButtonNextCookie()
            }
        }


        // Must run after setOnClickListener, because setting a click listener makes the view
        // clickable again; done first, the button would start active.
        setPassiveButtonNextCookie(root)

        return root
    }

    private fun startAnimationCookie(v: View) {
        val animatedCookie: ImageView = v.findViewById(R.id._animatedCookie)
        val animationDrawable = animatedCookie.drawable as AnimationDrawable
        animationDrawable.start()

        // Handler() binds to the calling thread's looper, which is the main thread here, so the
        // delayed view change runs on the UI thread.
        Handler().postDelayed({
            val textView: TextView = v.findViewById(R.id._textCookieAnswer)!!
            textView.visibility = View.VISIBLE
            startInterstitial()
        }, 300)
    }

    private fun setActiveButtonNextCookie(view: View) {
        // Full opacity and clickable mark the button as usable.
        view.findViewById<ImageView?>(R.id._imgBtnNext)?.alpha = 1f
        view.findViewById<ImageView?>(R.id._imgBtnNext)?.isClickable = true
    }

    private fun setPassiveButtonNextCookie(view: View) {
        // Half opacity (0.5) shows the button as disabled while isClickable=false blocks taps
        // until the user answers.
        view.findViewById<ImageView?>(R.id._imgBtnNext)?.alpha = 0.5f
        view.findViewById<ImageView?>(R.id._imgBtnNext)?.isClickable = false
    }

    /**
     * The listener is told first, then the question block is hidden and the feedback block filled
     * in and shown; yes and no differ only in strings and background.
     */
    private fun onClickBtnNo() {
        mCookieResultListener?.onClickNegativeButton()

        view?.findViewById<Group?>(R.id._blockQuestion)?.apply {
            visibility = View.GONE
        }

        Glide
            .with(this)
            .load(R.mipmap.smalling_face)
            .into(view!!.findViewById<ImageView>(R.id._imageFeedback))

        view?.findViewById<TextView?>(R.id._titleMesage)?.apply {
            text = getString(R.string.thanks_1)
        }

        view?.findViewById<TextView?>(R.id._messageFeedback)?.apply {
            text = getString(R.string.we_will_consider_your_opinion)
        }

        view?.findViewById<View>(R.id._bigEmoji)?.apply {
            // The background drawable is the only visual difference from the "yes" path besides
            // the texts.
            setBackgroundResource(R.drawable.ic_rectangle_6)
        }

        view?.findViewById<Group>(R.id._blockFeedbackResult)?.apply {
            visibility = View.VISIBLE
        }

        view?.let {
            setActiveButtonNextCookie(it)
        }
    }

    private fun onClickBtnYes() {
        mCookieResultListener?.onClickPositiveButton()

        view?.findViewById<Group?>(R.id._blockQuestion)?.apply {
            visibility = View.GONE
        }

        Glide
            .with(this)
            .load(R.mipmap.smalling_face)
            .into(view!!.findViewById<ImageView>(R.id._imageFeedback))

        view?.findViewById<TextView?>(R.id._titleMesage)?.apply {
            text = getString(R.string.hooray)
        }

        view?.findViewById<TextView?>(R.id._messageFeedback)?.apply {
            text = getString(R.string.cookie_very_happy)
        }
        view?.findViewById<View>(R.id._bigEmoji)?.apply {
            setBackgroundResource(R.drawable.ic_rectangle_5)
        }

        view?.findViewById<Group>(R.id._blockFeedbackResult)?.apply {
            visibility = View.VISIBLE
        }

        // Answering makes "next" usable; before this it stays at 0.5 alpha and unclickable.
        view?.let {
            setActiveButtonNextCookie(it)
        }
    }

    private fun startInterstitial() {

    }
}
