/*
 * Presenter lifecycle contract for views of type V: attach, ready, detach, destroy.
 */
package com.lorvefen.wizl3.ui.mvp

interface MvpPresenter <V: MvpView> {

    fun attachView(mvpView: V)

    fun viewIsReady()

    fun detachView()

    fun destroy()

}
