/*
 * Keeps the one attached view for subclasses, exposing it as a nullable view and as
 * isViewAttached, while viewIsReady is left for subclasses to implement.
 */
package com.dalvedor.greetyfy.mvp

abstract class PresenterBase<T : MvpView> : MvpPresenter<T> {
    private var mView: T? = null;

    protected val view: T?
        get() = mView;

    protected val isViewAttached: Boolean
        get() = mView != null;

    override fun attachView(mvpView: T) {
        mView = mvpView;
    }

    /**
     * Clearing the reference makes isViewAttached false, so subclasses can check it before
     * touching the view.
     */
    override fun detachView() {
        mView = null;
    }

    override fun destroy() {

    }
}
