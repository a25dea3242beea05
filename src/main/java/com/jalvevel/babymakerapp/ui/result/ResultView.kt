/*
 * Callbacks through which ResultPresenter fills the result screen, checks storage permission, asks
 * for a capture of the content and hands over the saved file for sharing.
 */
package com.jalvevel.babymakerapp.ui.result

import com.lorvefen.wizl3.ui.mvp.MvpView

import java.io.File

interface ResultView : MvpView {
    fun setFirstPhoto(filePhoto: File)
    fun setSecondPhoto(absolutePath: String)
    fun setTitleParent(celebrityName: String)
    fun setTitleParent()
    fun setPhotoBaby(babyUrl: String)
    fun closeResult()
    fun checkPermission()
    fun createBitmapFromContent()
    fun shareResultFile(file: File, urlBaby: String, genderBaby: String)
    fun hideTitleOverBaby()
}
