/*
 * Shows a bottom sheet with a three-column grid of celebrities that All, Men and Women radio
 * buttons filter. Every load goes through CelebrityService and ends in createAdapter, which
 * rebuilds the grid from scratch. Failures swap the grid for an error panel whose retry button
 * goes through the All filter. A tapped celebrity goes to the callback set by setOnClickListner,
 * then the sheet dismisses itself. mRecyclerViewList is assigned in onCreateView and onResume
 * reads it.
 */
package com.lorvefen.wizl3.bm.ui.cerebrity_list

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jalvevel.babymakerapp.R
import com.jalvevel.babymakerapp.logick.AnalyticsBabyMaker
import com.jalvevel.babymakerapp.logick.services.CelebrityService
import com.jalvevel.babymakerapp.models.CelebrityModel
import com.jalvevel.babymakerapp.ui.cerebrity_list.CelebrityAdapter

class CelebrityListFragment : BottomSheetDialogFragment() {

    lateinit var mRecyclerViewList: RecyclerView
    /**
     * Defaults to a no-op, so taps before setOnClickListner is called only dismiss the sheet.
     */
    private var mOnItemClickListener: (CelebrityModel) -> Unit = {}

    companion object {
        fun newInstance() = CelebrityListFragment()

        val CELEBRITY_PLACEHOLDER =
            CelebrityModel(-322, "Send Name", "male", "not")
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_cerebrity_list, container, false)

        mRecyclerViewList = view.findViewById(R.id.recyclerView_list)
        // Fills the grid with every celebrity before any radio button has fired.
        loadCelebs(view)

        val _rbAll = view.findViewById<RadioButton>(R.id._rb_all)
        // These listeners act only on becoming checked, so the button losing its check when
        // another filter is picked triggers no load.
        _rbAll.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked)
                loadCelebs(view)
        }

        val _rbMan = view.findViewById<RadioButton>(R.id._rb_men)
        _rbMan.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                CelebrityService.instance.getMen { it ->

                    if (it.size < 2) {
                        showError(view)
                    } else {
                        hideError(view)
                    }
                    createAdapter(view, it)

                    mRecyclerViewList.scrollToPosition(0)

                }
            }
        }

        val _rbWomen = view.findViewById<RadioButton>(R.id._rb_women)
        _rbWomen.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked)
                CelebrityService.instance.getWomen { it ->

                    if (it.size < 2) {
                        showError(view)
                    } else {
                        hideError(view)
                    }

                    createAdapter(view, it)

                    mRecyclerViewList.scrollToPosition(0)

                }
        }


        return view
    }

    override fun onResume() {
        super.onResume()
        // Returns to the top whenever the sheet becomes visible again.
        mRecyclerViewList.scrollToPosition(0)
    }

    fun hideError(view: View) {
        val mRecycler = view.findViewById<RecyclerView>(R.id.recyclerView_list)
        mRecycler.visibility = View.VISIBLE

        val _errorContainer = view.findViewById<RelativeLayout>(R.id._errorContainer)
        _errorContainer.visibility = View.GONE
    }

    /**
     * Logs a failed-load event on each call. It replaces the retry click listener every time, so
     * only one retry handler is ever attached.
     */
    fun showError(view: View) {
        AnalyticsBabyMaker.loadingFailedCeleb()

        val mRecycler = view.findViewById<RecyclerView>(R.id.recyclerView_list)
        mRecycler.visibility = View.GONE

        val _tryAgain = view.findViewById<androidx.appcompat.widget.AppCompatButton>(R.id._tryAgain)
        _tryAgain.setOnClickListener {
            // Retry loads every celebrity, so the filter goes back to All, whose listener loads.
            val all = view.findViewById<RadioButton>(R.id._rb_all)
            // Setting isChecked on a button that is already checked fires no change listener, so
            // that case has to load directly.
            if (all.isChecked) loadCelebs(view) else all.isChecked = true
        }

        val _errorContainer = view.findViewById<RelativeLayout>(R.id._errorContainer)
        _errorContainer.visibility = View.VISIBLE

        val _text = view.findViewById<TextView>(R.id._textError)
        _text.text = getText(R.string.error_internet)
    }

    fun setOnClickListner(listner: (CelebrityModel) -> Unit) {
        this.mOnItemClickListener = listner
    }

    /**
     * Builds a new adapter and layout manager on each call, replacing whatever the grid showed
     * before, including its scroll state and listeners.
     */
    fun createAdapter(view: View, listCeleb: Array<CelebrityModel>) {
        val adapter = CelebrityAdapter()

        val manager = GridLayoutManager(context, 3, RecyclerView.VERTICAL, false)
        adapter.onTextFieldClickListener = {
            AnalyticsBabyMaker.clickTextFieldSendingNameCeleb()
        }

        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // The position just past the last celebrity spans all three columns. With 7
                // celebrities, positions 0 to 6 take one column each and position 7 takes the full
                // row.
                return if (position == listCeleb.size) {
                    3
                } else {
                    1
                }
            }
        }

        view.findViewById<RecyclerView>(R.id.recyclerView_list).layoutManager = manager
        view.findViewById<RecyclerView>(R.id.recyclerView_list).adapter = adapter
        adapter.update(listCeleb)

        // Blank names are ignored. A non-empty name shows the confirmation dialog and is logged.
        adapter.setOnBtnSendClickListener {
            if (it.isNotEmpty()) {
                showDialogCompleteSending()
                AnalyticsBabyMaker.sendNameCelebrity(it)
            }
        }

        // Forwards the chosen celebrity to the caller before closing the sheet.
        adapter.setOnItemClickListner {
            mOnItemClickListener.invoke(it)
            this.dismiss()
        }
    }

    /**
     * Both the no-connection and error callbacks show the error panel, and only the error path
     * also logs the failure. Success hides the panel and rebuilds the grid at the top.
     */
    private fun loadCelebs(view: View) {
        CelebrityService.instance
            .getAll(noConnect = {
                showError(view)
            }, error = {
                showError(view)
                AnalyticsBabyMaker.errorLoadingCelebrity(it)
            }) { it ->
                hideError(view)
                createAdapter(view, it)
                view.findViewById<RecyclerView>(R.id.recyclerView_list)
                    .scrollToPosition(0)

            }
    }

    /**
     * Shows a plain confirmation with one OK button that just closes it.
     */
    private fun showDialogCompleteSending() {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.dialog_complete_celeb_title)
        builder.setMessage(R.string.dialog_complete_celeb_text)
        builder.setPositiveButton(getString(R.string.dialog_ok)) { dialog, _ ->
            dialog.dismiss()
        }

        builder.create().show()
    }
}
