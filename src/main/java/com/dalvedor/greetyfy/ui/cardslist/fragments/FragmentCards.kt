/*
 * Shows one category's cards in a two-column staggered grid and loads them page by page.
 * onCreateView reads the section, category id and name from the arguments, picks a cards manager
 * by section, logs the category open and asks for the first page. When the adapter reports the end
 * of the list, the next page is requested, with the progress bar's visibility serving as the
 * "request in flight" flag. Loaded cards are logged and appended to the adapter, and errors are
 * routed to showError or showUnknownError.
 */
package com.dalvedor.greetyfy.ui.cardslist.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.dalvedor.greetyfy.R
import com.dalvedor.greetyfy.logick.analytics.AnalyticsService
import com.dalvedor.greetyfy.logick.managers.cards.BirtgdayManager
import com.dalvedor.greetyfy.logick.managers.cards.HolidayManagers
import com.dalvedor.greetyfy.logick.managers.cards.ICardsManager
import com.dalvedor.greetyfy.logick.managers.cards.LifstyleManager
import com.dalvedor.greetyfy.models.CardModel
import com.dalvedor.greetyfy.models.CategoryModel
import com.dalvedor.greetyfy.models.SectionCards
import com.dalvedor.greetyfy.ui.card.CardActivity

/**
 * Built through newInstance, which fills the arguments that onCreateView reads; the system
 * rebuilds it through the public constructor with those arguments restored.
 */
class FragmentCards : Fragment() {

    private var mSection: String = ""
    private var mCategoryId: Int = -1
    private var mCategoryName: String = ""
    /**
     * Starts at -1 so that the first pre-increment in loadCards asks for page 0.
     */
    private var mPage: Int = -1

    private lateinit var mListCards: RecyclerView
    private lateinit var mCardsManager: ICardsManager
    private lateinit var mProgressBar: ProgressBar

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Needs a non-null container, so this throws if there is none. The view is inflated
        // without being attached because the fragment manager attaches it.
        val view = LayoutInflater.from(container!!.context).inflate(R.layout.fragment_cards, container, false)

        // Throws if the fragment was created without arguments. Build it through newInstance.
        var section = arguments!!.getString(KEY_SECTION)
        mCategoryId = arguments!!.getInt(KEY_CATEGORY_ID)
        mCategoryName = arguments!!.getString(KEY_CATEGORY_NAME) ?: ""
        mSection = section ?: ""
        mProgressBar = view.findViewById(R.id._progressBar)
        initListCards(view.findViewById(R.id._listCards))

        // Sections are compared as strings because newInstance stores section.toString(). Any
        // other value, including a missing one, falls through to the holiday manager.
        if (section == SectionCards.BIRTHDAY.toString()) {
            mCardsManager = BirtgdayManager.instance
        } else if (section == SectionCards.LIFESTYLE.toString()) {
            mCardsManager = LifstyleManager.instance
        } else {
            mCardsManager = HolidayManagers.instance
        }

        AnalyticsService.instance.categoryOpen(mCategoryName, section)
        loadCards()
        return view
    }

    /**
     * Setting the bar to VISIBLE marks a request as running, and onEndPages checks this before
     * loading more.
     */
    private fun loadCards() {
        if (mProgressBar.visibility != View.VISIBLE) {
            mProgressBar.visibility = View.VISIBLE
        }

        // Each call moves one page forward before the request; the callback reports the page it
        // asked for.
        val page = ++mPage
        mCardsManager.loadCards(mCategoryId, page) {
            error, cards ->

            if (mProgressBar.visibility != View.GONE) {
                mProgressBar.visibility = View.GONE
            }

            // An error takes priority over cards. If both are null, showUnknownError runs.
            error?.let {
                showError(it)
            } ?: cards?.let {
                addCards(it, page)
            } ?: showUnknownError()
        }

    }

    private fun initListCards(listCards: RecyclerView) {
        mListCards = listCards

        var layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)

        mListCards.layoutManager = layoutManager
        var adapter = CardsAdapter()
        // For example, linkImg "a.png", section BIRTHDAY and category "Kids" give
        // "a.png?section=BIRTHDAY,category=Kids", which is logged and passed to CardActivity.
        adapter.onClickItemShareListner = {
            val url = "${it.linkImg}?section=$mSection,category=$mCategoryName"
            AnalyticsService.instance.cardTap(url)
            startActivity(Intent(activity!!, CardActivity::class.java).apply {
                putExtra(CardActivity.EXTRA_ID_URL, url)
            })
        }

        adapter.onEndedListner = { onEndPages() }
        mListCards.adapter = adapter
    }

    /**
     * The cast holds because initListCards always installs a CardsAdapter. New cards are appended
     * after the earlier pages.
     */
    private fun addCards(cards: Array<CardModel>, page: Int) {
        AnalyticsService.instance.loadCards(mSection, mCategoryName,page, cards.size)
        (mListCards.adapter as CardsAdapter).addItems(cards)
    }

    private fun onClickBtnShare(card: CardModel) {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "image/png"
        sendIntent.putExtra(Intent.EXTRA_TEXT, card.linkImg)

        startActivity(Intent.createChooser(sendIntent, ""))
    }

    private fun onEndPages() {
        // The progress bar shows while a page loads; the next page is asked for after it.
        if (mProgressBar.visibility != View.VISIBLE) loadCards()
    }

    private fun showError(error: String) {

    }

    private fun showUnknownError() {

    }

    companion object {

        const val KEY_SECTION = "KEY_SECTION"
        const val KEY_CATEGORY_ID = "KEY_CATEGORY_ID"
        const val KEY_CATEGORY_NAME = "KEY_CATEGORY_NAME"

        /**
         * Saves the section as its toString(), which is the form onCreateView compares against.
         */
        fun newInstance(categoryModel: CategoryModel): FragmentCards {
            return FragmentCards().apply {
                arguments = Bundle().apply {
                    putString(KEY_SECTION, categoryModel.section.toString())
                    putInt(KEY_CATEGORY_ID, categoryModel.id)
                    putString(KEY_CATEGORY_NAME, categoryModel.name)
                }
            }
        }
    }

}
