/*
 * Contract between the card list screen and its presenter: the presenter takes bottom bar section
 * taps and page selections, and the view shows the title, category pages, progress and errors.
 */
package com.dalvedor.greetyfy.ui.cardslist

import com.dalvedor.greetyfy.models.CategoryModel
import com.dalvedor.greetyfy.mvp.MvpPresenter
import com.dalvedor.greetyfy.mvp.MvpView

interface CardsListContract {

    interface Presenter : MvpPresenter<View>{
        fun onClickBottomBarLifestyle()
        fun onClickBottomBarBirthday()
        fun onClickBottomBarHolidays()
        fun onPageSelected(position: Int)
    }

    interface View: MvpView{
        fun showError(mess: String)
        fun setCategory(category: Array<CategoryModel>)
        fun setTitle(name: String)
        fun showCategoryProgressBar()
        fun cancelCategoryProgressBar()
    }
}
