/*
 * Runs the celebrity search screen as a host for three fragments. Fragment button and item
 * callbacks arrive through the listener interfaces, and each one is forwarded to the presenter.
 * The presenter answers through the inner SearchViewContract, which either swaps the fragment in
 * the single container or finishes the activity. When the activity finishes with a choice, the
 * result is RESULT_OK and the started intent carries EXTRA_CELEB, holding either a
 * SearchResultModel or a CelebrityModel; close gives RESULT_CANCELED.
 */
package com.jalvevel.babymakerapp.ui.search

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.jalvevel.babymakerapp.R
import com.jalvevel.babymakerapp.models.CelebrityModel
import com.jalvevel.babymakerapp.models.SearchResultModel
import com.jalvevel.babymakerapp.ui.search.fragments.FragmentPreviewCelebListener
import com.jalvevel.babymakerapp.ui.search.fragments.FragmentPreviewPhotoCeleb
import com.jalvevel.babymakerapp.ui.search.fragments.FragmentSearchCeleb
import com.jalvevel.babymakerapp.ui.search.fragments.FragmentSearchCelebListener

import java.util.ArrayList

import unnamed.FragmentCelebritySelectListener

class SearchActivity : AppCompatActivity(),
        FragmentCelebritySelectListener,
        FragmentSearchCelebListener, FragmentPreviewCelebListener {

    companion object {
        const val EXTRA_CELEB = "EXTRA_CELEB"
        const val RESULT_CELEB_FROM_SEARCH = 400
        const val RESULT_SELECT_CELEB = 401

        /**
         * Starting the activity this way gives the caller no result, so the setResult calls below
         * reach nobody.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, SearchActivity::class.java))
        }

        /**
         * The caller gets requestCode back in its onActivityResult, together with the result code
         * and the EXTRA_CELEB extra set on finish.
         */
        fun startForResult(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, SearchActivity::class.java),
                    requestCode)
        }
    }

    /**
     * A new presenter is built for each activity instance, so a recreated activity gets a fresh
     * one.
     */
    private val mPresenter = SearchPresenter.newInstance()

    /**
     * All three back callbacks go through the activity's back handling, which pops the most recent
     * "search" fragment transaction first.
     */
    override fun onClickBtnBack() {
        onBackPressed()
    }

    override fun onClickBtnBackInFragmentSearch() {
        onBackPressed()
    }

    override fun onclickBtnBackFromSelectbleCeleb() {
        onBackPressed()
    }

    /**
     * A tap in the search grid is logged for analytics by the presenter before the preview opens.
     */
    override fun onClickPhotoCeleb(model: SearchResultModel) {
        mPresenter.onClickPhotoCelebFromSearch(model)
    }

    override fun onBtnSearchClickListener() {
        mPresenter.onBtnSearchClickListener()
    }

    override fun onItemClickListener(model: CelebrityModel) {
        mPresenter.onSelectedCeleb(model)
    }

    /**
     * Choosing "use photo" ends the activity with this search result as EXTRA_CELEB.
     */
    override fun onClickBtnUsePhotoCeleb(model: SearchResultModel) {
        mPresenter.onClickBtnUsePhotoCeleb(model)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        // The view is attached before viewIsReady and before any fragment callback can reach the
        // presenter, because the presenter reaches the screen only through its attached view.
        mPresenter.attachView(SearchViewContract())
        // Every screen change replaces the one container and joins the "search" back stack, so
        // back steps to the previous screen. A recreated activity keeps the screens it restored.
        if (savedInstanceState == null) supportFragmentManager
                .beginTransaction()
                .addToBackStack("search")
                .replace(R.id._containerFragment, FragmentSearchCeleb.newInstance())
                .commit()
        mPresenter.viewIsReady()
    }

    /**
     * The class is inner so that it can use the activity's fragment manager, setResult and finish
     * directly.
     */
    inner class SearchViewContract : SearchContract.View {

        override fun startSearch() {
            supportFragmentManager
                    .beginTransaction()
                    .addToBackStack("search")
                    .replace(R.id._containerFragment, FragmentSearchCeleb.newInstance())
                    .commit()
        }

        /**
         * This transaction is identical to the one in showFullPhoto, so the two presenter paths
         * lead to the same preview screen.
         */
        override fun startPreview(model: SearchResultModel) {
            supportFragmentManager
                    .beginTransaction()
                    .addToBackStack("search")
                    .replace(R.id._containerFragment, FragmentPreviewPhotoCeleb.newInstance(model))
                    .commit()
        }

        override fun updateResult(results: Array<SearchResultModel>) {
        }

        override fun addAllImages(images: ArrayList<SearchResultModel>) {
        }

        override fun setCelebFromSearch(model: SearchResultModel) {
            // putExtra adds to the intent that launched the activity and returns it, so the result
            // also carries any extras the caller sent.
            setResult(Activity.RESULT_OK, intent.putExtra(EXTRA_CELEB, model))
            finish()
        }

        override fun setSelectedCeleb(model: CelebrityModel) {
            setResult(Activity.RESULT_OK, intent.putExtra(EXTRA_CELEB, model))
            finish()
        }

        override fun showFullPhoto(model: SearchResultModel) {
            supportFragmentManager
                    .beginTransaction()
                    .addToBackStack("search")
                    .replace(R.id._containerFragment, FragmentPreviewPhotoCeleb.newInstance(model))
                    .commit()
        }

        override fun close() {
            // RESULT_CANCELED carries no data, and the caller must tell it apart from RESULT_OK.
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }
}
