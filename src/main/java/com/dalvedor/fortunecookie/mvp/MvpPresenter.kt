package com.dalvedor.fortunecookie.mvp

/**
 * Contract between a screen and its presenter. Call attachView before viewIsReady; otherwise the
 * view-ready work has no view to act on.
 */
interface MvpPresenter<T : MvpView> {

    /**
     * Called once the attached view is ready to be initialised.
     */
    fun viewIsReady()

    /**
     * Set or attach the view to this presenter
     *
     * @param mvpView target UI object
     */
    fun attachView(mvpView: T)

    /**
     * Detaches the view from this presenter.
     */
    fun detachView()

    /**
     * Called when the presenter is destroyed.
     */
    fun destroy()
}
