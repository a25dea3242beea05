/*
 * Shows how compatible the user's sign is with a partner's sign, with both signs passed in as
 * intent extras by start. onCreate inflates the layout and then calls initUi, which must fill the
 * two lateinit signs before anything else reads them. initUi fills the headers and wires the vote
 * buttons, which report to analytics, and then calls setData. setData fills the total percentage,
 * the per-property rows and the ranked best-partner list, and shows the perfect-match badge. The
 * dialog and every click listener read the same two sign fields.
 */
package com.jalvevel.lovecompatibilityapp.ui.info_znak

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jalvevel.lovecompatibilityapp.R
import com.jalvevel.lovecompatibilityapp.logic.AnalyticsLoveCompatibility
import com.jalvevel.lovecompatibilityapp.model.HoroscopeHelper
import com.jalvevel.lovecompatibilityapp.model.ZnakModel

import kotlinx.android.synthetic.main.activity_info_compatibility.*

class ActivityInfoCompatibility : AppCompatActivity() {

    companion object {
        private const val SIGN_SELF = "SIGN_1"
        private const val SIGN_PARTNER = "SIGN_2"

        /**
         * Both signs are stored under the two key constants, and initUi reads them back with
         * getSerializableExtra.
         */
        fun start(context : Context, selfSign : ZnakModel, partnersSign : ZnakModel){
            val intent = Intent(context, ActivityInfoCompatibility::class.java)
            intent.putExtra(SIGN_SELF, selfSign)
            intent.putExtra(SIGN_PARTNER, partnersSign)
            context.startActivity(intent)
        }
    }

    private lateinit var mSignUser: ZnakModel
    private lateinit var mSignPartner: ZnakModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info_compatibility)
        initUi()
    }

    private fun initUi() {
        // If an extra is absent, getSerializableExtra returns null and the non-null cast throws,
        // so every launch has to carry both signs.
        mSignUser = intent.getSerializableExtra(SIGN_SELF) as ZnakModel
        mSignPartner = intent.getSerializableExtra(SIGN_PARTNER) as ZnakModel

        _imageSelf.setImageResource(mSignUser.image)
        _imagePartner.setImageResource(mSignPartner.image)
        _titleSelf.text = "${getString(mSignUser.name)}\n${mSignUser.date}"
        _titlePartner.text = "${getString(mSignPartner.name)}\n${mSignPartner.date}"


        // A "no" vote only opens the reason dialog, and the question stays visible until a reason
        // button is pressed.
        _btnNo.setOnClickListener {
            AnalyticsLoveCompatibility.voteDownTap(mSignUser, mSignPartner)
            startDialog()
        }

        _btnYes.setOnClickListener {
            AnalyticsLoveCompatibility.voteUpTap(mSignUser, mSignPartner)

            hideQuestion()
            showSmileLike()
        }


        // Must run after the sign fields above are assigned, because setData reads them.
        setData()

    }

    private fun startDialog() {
        val dialog = AlertDialog.Builder(this)

        dialog.setTitle(R.string.title_dialog_no)
        dialog.setMessage(R.string.message_dialog_no)

        // Each of the three buttons logs its own label text as the reason and then hides the
        // question; closing the dialog without pressing a button logs nothing.
        dialog.setNeutralButton(R.string.all_no_true_dialog_no) { _, _ ->
            AnalyticsLoveCompatibility.voteDownReasonTap(mSignUser, mSignPartner, getString(
                R.string.all_no_true_dialog_no))
            hideQuestion()
        }
        dialog.setPositiveButton(R.string.i_predict_more_dialog_no) { _, _ ->
            AnalyticsLoveCompatibility.voteDownReasonTap(mSignUser, mSignPartner, getString(
                R.string.i_predict_more_dialog_no))
            hideQuestion()
        }
        dialog.setNegativeButton(R.string.not_belive_dialog_no) { _, _ ->
            AnalyticsLoveCompatibility.voteDownReasonTap(mSignUser, mSignPartner, getString(
                R.string.not_belive_dialog_no))
            hideQuestion()
        }

        dialog.create().show()
    }

    // INVISIBLE keeps the space these views take up, so the content below does not shift.
    private fun hideQuestion() {
        _questTitle.visibility = View.INVISIBLE
        _btnNo.visibility = View.INVISIBLE
        _btnYes.visibility = View.INVISIBLE

    }

    private fun showSmileLike() {
        _likedApp.visibility = View.VISIBLE
    }

    // If the helper returns null, nothing is filled in and the Baby Maker button gets no listener.
    private fun setData() {
        val response = HoroscopeHelper.getInfoCompatibilityWithPartner(this, mSignUser, mSignPartner)

        if (response != null){
            _totalProgress.progress = response.summary.value
            _titlePercentTotal.text = "${response.summary.value}%"

            // Labels are written onto the response's own property objects so the row adapter can
            // show them.
            response.activities.name = R.string.activites
            response.emotions.name = R.string.emotions
            response.sexual.name = R.string.sexual
            response.trust.name = R.string.trust
            response.values.name = R.string.values
            response.communication.name = R.string.communication
            response.summary.name = R.string.summary

            // This list fixes the row order on screen, with the summary row last.
            val properties = arrayListOf(
                response.sexual,
                response.trust,
                response.communication,
                response.emotions,
                response.values,
                response.activities,
                response.summary
            )

            _containerProperty.layoutManager =
                LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            _containerProperty.adapter = AdapterArticleCompatibility(properties)

            // Best partners first: highest summary value on top
            val bestPartners = HoroscopeHelper.getInfoCompatibilityThisSign(this, mSignUser)
                .sortedBy { it.summary.value * -1 }

            // Negating the key sorts in descending order: for example, 70, 90 and 55 become keys
            // -70, -90 and -55, giving 90, 70, 55.
            _bestPartnerList.layoutManager =
                LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            _bestPartnerList.adapter = AdapterBestCompatibility(bestPartners, mSignUser)


            // The badge shows when this partner's total ties the best total for the user's sign;
            // indexing [0] throws if the helper returns an empty list.
            _perfectMatch.visibility = if (bestPartners[0].summary.value == response.summary.value) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }

//            Analytics
            AnalyticsLoveCompatibility.resultViewed(mSignUser, mSignPartner, response.summary.value)

            // Runs 200 ms later so the scroll happens after the lists above have been laid out;
            // fling(0) stops any fling in progress before the view scrolls back to the top.
            Handler().postDelayed({
                _nestedScrollView.fling(0)
                _nestedScrollView.smoothScrollTo(0, 0)
            }, 200)


            // Uses an implicit intent with the action "baby.maker"; if no app handles it, the
            // exception is caught and the tap only logs analytics.
            _btnBabyMaker.setOnClickListener {
                AnalyticsLoveCompatibility.tryBabyMakerClicked()
                try {
                    startActivity(
                        Intent("baby.maker")
                    )
                }catch (e : Exception){
                }

            }


        }
    }
}
