/*
 * Decides what the result screen shows and runs its share flow. onGetIntent picks the celebrity or
 * the second-user layout and pushes photos and titles to the view. A share click stores the baby
 * path and gender and asks the view to render its content into a bitmap. The presenter writes that
 * bitmap as a JPEG under Downloads/baby_maker and passes the file back to the view to share, along
 * with the stored path and gender.
 */
package com.jalvevel.babymakerapp.ui.result

import android.graphics.Bitmap
import android.os.Environment

import com.jalvevel.babymakerapp.logick.AnalyticsBabyMaker
import com.jalvevel.babymakerapp.logick.services.FileService
import com.lorvefen.wizl3.ui.mvp.PresenterBase

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Date

class ResultPresenter : PresenterBase<ResultView>(){

    /**
     * Set by onClickShare and read later by saveBitmapToFile, since the bitmap arrives through a
     * separate callback.
     */
    private var genderBaby = ""
    private var urlBaby = ""

    override fun viewIsReady() {
        checkPermission()
    }

    fun checkPermission() {
        view?.checkPermission()
    }

    fun onClickShare(celebrityName: String?, babyUrl: String?, babyGender: String, isCelebrity: Boolean) {
        genderBaby = babyGender
        urlBaby = babyUrl ?: ""
        AnalyticsBabyMaker.clickShareResultWithNormalMan(genderBaby, urlBaby)
        view?.createBitmapFromContent()
    }

    fun onCompleteBitmapResult(bitmap: Bitmap) {
        saveBitmapToFile(bitmap)
    }

    /**
     * Creates Downloads/baby_maker on first access; each read builds a fresh File.
     */
    private val directory: File
        get() {
            val file = File(
                Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS), "baby_maker")
            if (!file.exists()) {
                file.mkdirs()
            }
            return file
        }

    private fun saveBitmapToFile(bitmap: Bitmap) {
        // The name starts with the current time in milliseconds, so each share writes a new file
        // instead of overwriting an earlier one.
        val fileResult = File(directory.getPath() + "/" + Date().time + "_baby_maker.jpg")
        // A file that cannot be written (no storage permission, no folder) shares nothing.
        try {
            fileResult.createNewFile()
            // Quality 100 is the highest JPEG setting, and use closes the stream even if compress
            // throws.
            FileOutputStream(fileResult).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        } catch (e: IOException) {
            return
        }

        view?.shareResultFile(fileResult, urlBaby, genderBaby)

    }

    fun onClickBtnBack() {
        AnalyticsBabyMaker.resultActivityClickBtnBack()
        view?.closeResult()
    }

    fun onGetIntent(
        celebrityName: String?,
        celebrityPath: String?,
        babyGender: String?,
        babyUrl: String?,
        isCelebrity: Boolean
    ) {
        if (isCelebrity) {
            setResultWithCelebrity(celebrityName, celebrityPath, babyUrl)
        } else {
            setResultWithNormalMan(babyUrl)
        }
    }

    /**
     * Here the second parent is the user's second stored photo, shown under the generic title,
     * with the title over the baby hidden.
     */
    private fun setResultWithNormalMan(babyUrl: String?) {
        view?.setPhotoBaby(babyUrl!!)
        view?.setFirstPhoto(FileService.instance.filePhoto)
        view?.setSecondPhoto(FileService.instance.filePhotoUserSecond.absolutePath)
        view?.setTitleParent()
        view?.hideTitleOverBaby()
    }

    private fun setResultWithCelebrity(celebrityName: String?, celebrityPath: String?, babyUrl: String?) {
        view?.setPhotoBaby(babyUrl!!)
        view?.setFirstPhoto(FileService.instance.filePhoto)
        view?.setSecondPhoto(celebrityPath!!)
        view?.setTitleParent(celebrityName!!)
    }
}
