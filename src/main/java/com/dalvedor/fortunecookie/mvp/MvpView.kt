package com.dalvedor.fortunecookie.mvp

/**
 * Base interface that any class that wants to act as a View in the MVP (Model View Presenter)
 * pattern must implement.
 */
interface MvpView
