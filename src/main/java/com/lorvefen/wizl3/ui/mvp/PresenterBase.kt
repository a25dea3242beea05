/*
 * Base presenter that keeps the attached view in one nullable field; detachView clears it.
 */
package com.lorvefen.wizl3.ui.mvp

abstract class PresenterBase<T : MvpView> : MvpPresenter<T> {

    private var mView: T? = null

    val view: T?
        get() = mView

    protected val isViewAttached: Boolean
        get() = this.mView != null

    override fun attachView(mvpView: T) {
        mView = mvpView
    }

    override fun detachView() {
        mView = null
    }

    /**
     * Does nothing here and leaves any attached view in place.
     */
    override fun destroy() {

    }

}
