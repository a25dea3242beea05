/*
 * Keeps one nullable view reference for presenters: attachView stores it, detachView clears it,
 * and subclasses read it through view or isViewAttached.
 */
package com.dalvedor.fortunecookie.mvp

abstract class PresenterBase<T : MvpView> : MvpPresenter<T> {

    private var mView: T? = null

    val view: T?
        get() = mView

    protected val isViewAttached: Boolean
        get() = mView != null

    override fun attachView(mvpView: T) {
        mView = mvpView
    }

    override fun detachView() {
        mView = null
    }

    override fun destroy() {
        // do nothing
    }
}
