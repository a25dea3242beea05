/*
 * Empty marker interface that bounds the view type presenters accept.
 */
package com.lorvefen.wizl3.ui.mvp

interface MvpView
