/*
 * Sets out the two roles of the search screen. The activity forwards fragment events to Presenter
 * methods, and the presenter replies by calling View methods that switch fragments, deliver images
 * or finish with a chosen celebrity.
 */
package com.jalvevel.babymakerapp.ui.search

import com.jalvevel.babymakerapp.models.CelebrityModel
import com.jalvevel.babymakerapp.models.SearchResultModel
import com.lorvefen.wizl3.ui.mvp.MvpPresenter
import com.lorvefen.wizl3.ui.mvp.MvpView

import java.util.ArrayList

interface SearchContract {

    interface Presenter : MvpPresenter<View> {
        /**
         * Takes the raw query text. The presenter skips empty strings, and its results come back
         * through addAllImages.
         */
        fun btSearchOnClick(q: String)
        fun btCloseOnClick()
        fun onSelectedCeleb(model: CelebrityModel)
        fun onBtnSearchClickListener()
        fun onClickPhotoCelebFromSearch(model: SearchResultModel)
        fun onClickPhotoCeleb(model: SearchResultModel)
        fun onClickBtnUsePhotoCeleb(model: SearchResultModel)
    }

    interface View : MvpView {
        fun updateResult(results: Array<SearchResultModel>)
        /**
         * Receives one complete batch of search results for the last query.
         */
        fun addAllImages(images: ArrayList<SearchResultModel>)
        fun close()
        fun setCelebFromSearch(model: SearchResultModel)
        fun setSelectedCeleb(model: CelebrityModel)
        fun showFullPhoto(model: SearchResultModel)
        fun startSearch()
        fun startPreview(model: SearchResultModel)
    }
}
