/*
 * Declares a presenter's lifecycle calls, each typed to one kind of MvpView.
 */
package com.dalvedor.greetyfy.mvp

interface MvpPresenter<V : MvpView> {

    fun attachView(mvpView: V)

    fun viewIsReady()

    fun detachView()

    fun destroy();
}
