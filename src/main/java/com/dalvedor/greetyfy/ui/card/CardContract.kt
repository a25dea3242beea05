/*
 * Pairs the card screen's presenter and view types, declaring no extra members.
 */
package com.dalvedor.greetyfy.ui.card

import com.dalvedor.greetyfy.mvp.MvpPresenter
import com.dalvedor.greetyfy.mvp.MvpView

interface CardContract {
    interface Presenter : MvpPresenter<View>
    interface View: MvpView
}
