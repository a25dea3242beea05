/*
 * Presenter for the card screen, created only through newInstance; its viewIsReady does nothing.
 */
package com.dalvedor.greetyfy.ui.card

import com.dalvedor.greetyfy.mvp.PresenterBase

class CardPresenter : PresenterBase<CardContract.View>(), CardContract.Presenter {

    companion object {
        fun newInstance(): CardContract.Presenter {
            return CardPresenter()
        }
    }

    override fun viewIsReady() {

    }
}
