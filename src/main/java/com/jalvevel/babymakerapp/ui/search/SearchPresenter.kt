/*
 * Turns search-screen events into view calls and analytics events, and it keeps no state of its
 * own. Most handlers forward straight to the attached view through a null-safe call, so they do
 * nothing while no view is attached. Photo preview and photo selection first send the image source
 * and title to AnalyticsBabyMaker. Text queries go to SearchService, which delivers results
 * through callbacks.
 */
package com.jalvevel.babymakerapp.ui.search

import com.jalvevel.babymakerapp.logick.AnalyticsBabyMaker
import com.jalvevel.babymakerapp.logick.services.SearchService
import com.jalvevel.babymakerapp.models.CelebrityModel
import com.jalvevel.babymakerapp.models.SearchResultModel
import com.lorvefen.wizl3.ui.mvp.PresenterBase

import java.util.ArrayList

class SearchPresenter private constructor() : PresenterBase<SearchContract.View>(), SearchContract.Presenter {

    companion object {
        /**
         * The return type is the contract interface, so callers see only the Presenter methods.
         */
        fun newInstance(): SearchContract.Presenter {
            return SearchPresenter()
        }
    }

    override fun btCloseOnClick() {
        view?.close()
    }

    /**
     * An empty query is ignored and causes no service call, so "" leaves the current results on
     * screen.
     */
    override fun btSearchOnClick(q: String) {
        if (q.isNotEmpty())
            query(q)
    }

    /**
     * The complete callback copies the returned data into a fresh ArrayList for the view, and it
     * assumes data is not null. A failure is only printed, and the view gets no call.
     */
    private fun query(q: String) {
        SearchService.instance
                .search(
                        query = q,
                        complete = { data, _, _ ->
                            val dataList = ArrayList<SearchResultModel>()
                            dataList.addAll(data!!.toTypedArray())
                            view?.addAllImages(dataList)
                        },
                        error = { throwable -> print(throwable.message) }
                )
    }

    override fun viewIsReady() {
    }

    override fun onSelectedCeleb(model: CelebrityModel) {
        view?.setSelectedCeleb(model)
    }

    override fun onBtnSearchClickListener() {
        view?.startSearch()
    }

    override fun onClickPhotoCelebFromSearch(model: SearchResultModel) {
        // The analytics event is sent before navigation, so each preview opening is counted once
        // per tap.
        AnalyticsBabyMaker.searchDetailsViewed(model.image.src, model.meta.title)
        view?.startPreview(model)
    }

    override fun onClickPhotoCeleb(model: SearchResultModel) {
        view?.showFullPhoto(model)
    }

    override fun onClickBtnUsePhotoCeleb(model: SearchResultModel) {
        AnalyticsBabyMaker.searchImageSelected(model.image.src, model.meta.title)
        view?.setCelebFromSearch(model)
    }

}
