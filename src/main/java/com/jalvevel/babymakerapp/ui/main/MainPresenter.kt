/*
 * Drives the main screen of the baby-generator flow: it fills two photo slots, then asks a
 * repository to generate a baby image from them. Each slot's image can come from the camera, the
 * gallery, a celebrity list or a web search result, and each path writes to a file supplied by
 * FileService and records it in mViewModel. Once mViewModel.isReadyFiles() reports both slots
 * filled, the view shows a paywall banner. Choosing a gender sends premium users straight to
 * generation and everyone else to the paywall, with onSucccsesSubscription resuming generation.
 * The upload posts both files and the gender as multipart parts, and the three repository
 * callbacks feed the view a result, a server error or a connection error.
 */
package com.jalvevel.babymakerapp.ui.main

import android.content.ContentResolver
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.util.Log

import com.jalvevel.babymakerapp.AppBabyMaker
import com.jalvevel.babymakerapp.logick.AnalyticsBabyMaker
import com.jalvevel.babymakerapp.logick.helpers.ImageHelper
import com.jalvevel.babymakerapp.logick.repository.Repository
import com.jalvevel.babymakerapp.logick.services.FileService
import com.jalvevel.babymakerapp.models.CelebrityModel
import com.jalvevel.babymakerapp.models.MainActivityViewModel
import com.jalvevel.babymakerapp.models.SearchResultModel
import com.lorvefen.wizl3.ui.mvp.PresenterBase

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * The constructor is private, so instances come only from newInstance, typed as
 * MainContract.Presenter.
 */
class MainPresenter private constructor(): PresenterBase<MainContract.View>(), MainContract.Presenter {

    companion object {

        private const val FEMALE = "female"
        private const val LOG_TAG = "MainPresenter"
        /**
         * The HTTP 422 Unprocessable Entity status; requestNormalBaby treats it as the server
         * rejecting a face in one of the photos.
         */
        private const val UNPROCESSABLE_ENTITY_ERROR = 422
        /**
         * Public, unlike FEMALE, and the default gender for every generation method that takes
         * one.
         */
        const val MALE = "male"

        fun newInstance(): MainContract.Presenter {
            return MainPresenter()
        }
    }

    /**
     * Holds the state shared by all handlers: the two slot files, the chosen celebrity, the gender
     * and the last generated baby model.
     */
    internal val mViewModel = MainActivityViewModel()

    /**
     * Created on the constructing thread's looper; canceledInterview nulls it and
     * startGenerationBaby recreates it, so a null value means no delayed interview task can be
     * posted.
     */
    private var handlerInterviewAboutLikeResult: Handler? = Handler()

    /**
     * Goes through the same premium check as the gender buttons, using whatever gender is stored
     * in mViewModel.
     */
    override fun onClickGenerationBabyFromPaywallBanner() {
        AnalyticsBabyMaker.clickGenerationBabyFromPayvallBanner()
        showInterstitialAdOrGenerationBaby()
    }

    /**
     * Drops every pending task and message on the interview handler, then nulls it so
     * showDialogInterviewResultBaby posts nothing until a new generation starts.
     */
    fun canceledInterview() {
        handlerInterviewAboutLikeResult?.removeCallbacksAndMessages(null)
        handlerInterviewAboutLikeResult = null
    }

    /**
     * Analytics is logged only when a baby model exists.
     */
    override fun onClickShare() {
        canceledInterview()
        if (mViewModel.babyModel!=null){
            AnalyticsBabyMaker.clickNext()

        }
        view?.startResultWithNormalMan(mViewModel.babyModel!!)
    }

    /**
     * The camera writes straight into FileService.instance.filePhoto through this file URI;
     * onResultCameraFirst later reads the same file.
     */
    override fun onResultPermissionFromCameraFirstOk() {
        val photoURI = Uri.fromFile(FileService.instance.filePhoto)
        view?.startCameraFirst(photoURI)
    }

    override fun onResultPermissionFromCameraSecondOk() {
        val photoURI = Uri.fromFile(FileService.instance.filePhotoUserSecond)
        view?.startCameraSecond(photoURI)
    }

    override fun onResultPermissionFromGalleryFirstOk() {
        view?.startGalleryFirst()
    }

    override fun onResultPermissionFromGallerySecondOk() {
        view?.startGallerySecond()
    }

    override fun onClickItemCelebritySecond(model: CelebrityModel) {
        AnalyticsBabyMaker.clickCelebrity(model)
        mViewModel.celebrityModel = model
        view?.showImageCelebritySecond(model)
        view?.setNameCelebrity(model.name)
        if (isReadyToGenerate()){
            view?.showPaywallBanner()
        }
    }

    /**
     * The file was already filled by the camera, so no save step runs and the banner check happens
     * at once.
     */
    override fun onResultCameraFirst() {
        mViewModel.fileFirst = FileService.instance.filePhoto
        view?.hideTitleOverPhotoFirst()
        view?.showImageUser(FileService.instance.filePhoto)
        view?.setTextAboveUserPhoto()
        if (isReadyToGenerate()){
            view?.showPaywallBanner()
        }
    }

    override fun onResultCameraSecond() {
        mViewModel.fileSecond = FileService.instance.filePhotoUserSecond
        view?.hideTitleOverPhotoSecond()
        view?.showImageUserSecond(FileService.instance.pathPhotoUserSecond)
        // Clears any celebrity name shown earlier, because the second slot now holds the user's
        // own photo.
        view?.setNameCelebrity("")
        view?.setTextAboveUserPhoto()
        if (isReadyToGenerate()){
            view?.showPaywallBanner()
        }
    }

    override fun onResultGalleryFirst(data: Intent?, contentResolver: ContentResolver) {
        // A null Intent means the pick was cancelled, so the slot and the view are left unchanged.
        if (data == null) return
        mViewModel.fileFirst = FileService.instance.filePhoto
        view?.hideTitleOverPhotoFirst()
        // The preview and the readiness check wait for the saved file in the callback, so the
        // banner cannot appear before the image is written.
        saveImgFromGallery(contentResolver, data, FileService.instance.filePhoto){
            view?.showImageUser(it)
            view?.setTextAboveUserPhoto()
            if (isReadyToGenerate()){
                view?.showPaywallBanner()
            }
        }
    }

    override fun onResultGallerySecond(data: Intent?, contentResolver: ContentResolver) {
        if (data == null) return
        mViewModel.fileSecond = FileService.instance.filePhotoUserSecond
        view?.hideTitleOverPhotoSecond()
        saveImgFromGallery(contentResolver, data, FileService.instance.filePhotoUserSecond){
            view?.showImageUserSecond(it)
            view?.setNameCelebrity("")
            if (isReadyToGenerate()){
                view?.showPaywallBanner()
            }
        }
    }

    override fun onClickSecretKey() {
    }

    /**
     * Recreates the interview handler before requesting, so a generation started here can post the
     * rating-interview task again after canceledInterview.
     */
    private fun startGenerationBaby(gender: String = MALE) {
        handlerInterviewAboutLikeResult  = Handler()
        startGenerationNormalBaby(gender)
    }

    override fun viewIsReady() {
        AnalyticsBabyMaker.startBabyMaker()
    }

    /**
     * Runs on a fresh start, with no saved state, to delete photo files left from an earlier
     * session so restoreData cannot pick them up later.
     */
    private fun checkPhotoFile() {
        if (FileService.instance.pathPhoto.exists()) FileService.instance.pathPhoto.delete()
        if (FileService.instance.pathPhotoUserSecond.exists()) FileService.instance.pathPhotoUserSecond.delete()
    }

    override fun onClickIcYou() {
        canceledInterview()
        view?.showOpenGoodPhotoDialogFirst()
        AnalyticsBabyMaker.clickUserAvatar()
    }

    override fun onClickSelectCelebritySecond() {
        view?.requestPermissionWriteFileSecond()
        // Picking from the celebrity list marks the generation as a celebrity one; the gallery,
        // camera and search paths for the second slot reset this to false.
        mViewModel.stateGenerationIsCelebrity = true
        AnalyticsBabyMaker.openDialogClickCeleb()
    }

    override fun onClickSelectCelebrityFirst() {
        view?.requestPermissionWriteFileFirst()
        mViewModel.stateGenerationIsCelebrity = true
        AnalyticsBabyMaker.openDialogClickCeleb()
    }

    override fun onClickItemCelebrityFirst(model: CelebrityModel) {
        AnalyticsBabyMaker.clickCelebrity(model)
        mViewModel.celebrityModel = model
        view?.showImageCelebrityFirst(model)
        view?.setNameCelebrity(model.name)
        if (isReadyToGenerate()){
            view?.showPaywallBanner()
        }
    }

    /**
     * The view shows the remote image URL at once, while the download and save to pathPhoto run in
     * the background.
     */
    override fun onSelectedCelebFromSearchFirst(model: SearchResultModel) {
        view?.hideTitleOverPhotoFirst()
        mViewModel.stateGenerationIsCelebrity = false
        view?.setPhotoCelebFirst(model.image.src)
        mViewModel.fileFirst = FileService.instance.filePhoto
        saveImageFromSearch(FileService.instance.pathPhoto, model.image.src)
    }

    override fun onSelectedCelebFromSearchSecond(model: SearchResultModel) {
        mViewModel.fileSecond = FileService.instance.filePhotoUserSecond
        view?.hideTitleOverPhotoSecond()
        mViewModel.stateGenerationIsCelebrity = false
        view?.setPhotoCelebSecond(model.image.src)
        saveImageFromSearch(FileService.instance.pathPhotoUserSecond,model.image.src)
    }

    /**
     * Downloads on a new thread, then posts the save back to a Handler built on the caller's
     * looper; if the download returns null, nothing is saved and no banner check runs.
     */
    private fun saveImageFromSearch(file: File,url: String) {
        val mainHandler = Handler()

        Thread {
            val bitmap = getBitmapFromURL(url)
            if (bitmap != null){
                mainHandler.post {
                    saveImg(bitmap,file) {
                        if (isReadyToGenerate()){
                            view?.showPaywallBanner()
                        }
                    }
                }
            }
        }.start()
    }

    /**
     * Both a malformed URL and a network failure are IOExceptions here and give null;
     * BitmapFactory also gives null for data it cannot decode.
     */
    private fun getBitmapFromURL(src: String): Bitmap? {
        return try {
            val url = URL(src)
            val connection = url.openConnection() as HttpURLConnection
            connection.setDoInput(true)
            connection.connect()
            val input: InputStream = connection.getInputStream()
            try {
                // use closes the stream and finally disconnects, whether or not decoding succeeds.
                input.use { BitmapFactory.decodeStream(it) }
            } finally {
                connection.disconnect()
            }
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * A celebrity chosen through this entry point always goes to the second slot.
     */
    override fun onSelectedCeleb(model: CelebrityModel) {
        onClickItemCelebritySecond(model)
    }

    /**
     * The two files are prepared for upload one after the other, the second inside the first's
     * callback, so the request is built only after both prepared files exist.
     */
    private fun requestNormalBaby(manFirstFile: File, manSecondFile: File, gender: String = MALE) {
        val backgroundHandler = Handler()

        ImageHelper.saveImageForServer(backgroundHandler, manFirstFile) { fileFirst ->
            ImageHelper.saveImageForServer(backgroundHandler, manSecondFile) { fileSecond ->

                val uploadFirstRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), fileFirst)
                val uploadFirstImagePart = MultipartBody.Part.createFormData("file1",
                    fileFirst.name, uploadFirstRequestBody)

                // The part names file1, file2 and the gender body form the request sent to the
                // repository.
                val genderBody = RequestBody.create(MediaType.parse("multipart/form-data"), gender)

                val uploadSecondRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), fileSecond)
                val uploadSecondImagePart = MultipartBody.Part.createFormData("file2",
                    fileSecond.name, uploadSecondRequestBody)

                // Success, error-code and failure callbacks are passed in that order; the view's
                // loading animation is stopped on both error paths.
                Repository().getMakingNormalBaby(uploadFirstImagePart, uploadSecondImagePart, genderBody,
                    { response ->
                        mViewModel.babyModel = response
                        // Only a non-null response shows the baby and deletes the two prepared
                        // upload files; the original slot files are kept.
                        if (mViewModel.babyModel != null) {
                            AnalyticsBabyMaker.completeBaby(mViewModel.babyModel!!)
                            view?.showBaby(mViewModel.babyModel!!)
                            fileFirst.delete()
                            fileSecond.delete()
                        }
                    },
                    { code ->
                        if (code==UNPROCESSABLE_ENTITY_ERROR) {
                            // For example, code 422 lands here as a face error, while 500 goes to
                            // the server-error branch with that code.
                            onErrorNotCorrectFaceUser()
                            view?.stopAnimationInPhoto()
                        }
                        else {
                            view?.stopAnimationInPhoto()
                            onErrorOtherResponseCode(code)
                        }
                    },
                    {
                        // The third callback takes no code and is reported as a lost internet
                        // connection.
                        view?.stopAnimationInPhoto()
                        onFailRequestMakeBaby()
                    })
            }
        }
    }

    /**
     * The only readiness check; every banner display and every generation start depends on it.
     */
    private fun isReadyToGenerate(): Boolean {
        return mViewModel.isReadyFiles()
    }

    /**
     * Reads pathPhoto and pathPhotoUserSecond, while the slot handlers record filePhoto and
     * filePhotoUserSecond in mViewModel; nothing is requested or shown unless isReadyToGenerate
     * passes.
     */
    private fun startGenerationNormalBaby(gender: String = MALE) {
        val manFirstFile = FileService.instance.pathPhoto
        val manSecondFile = FileService.instance.pathPhotoUserSecond

        if (isReadyToGenerate()) {
            view?.showLoader()
            requestNormalBaby(manFirstFile, manSecondFile, gender)
        }
    }

    override fun onClickSecondUser() {
        canceledInterview()
        view?.showOpenGoodPhotoDialogSecond()
        AnalyticsBabyMaker.clickCelebrityAvatar()
    }

    override fun onResultPermissionWriteFileSecond() {
        view?.startListSerebritySecond()
    }

    override fun onResultPermissionWriteFileFirst() {
        view?.startListSerebrityFirst()
    }

    private fun onErrorOtherResponseCode(code: Int) {
        AnalyticsBabyMaker.errorServerCode(code)
        view?.showServerError(code)
    }

    private fun onFailRequestMakeBaby() {
        AnalyticsBabyMaker.errorInternetConnection()
        view?.showNoConnect()
    }

    override fun permissionCameraNotComplete() {
    }

    override fun permissionGalleryNotComplete() {
    }

    private fun onErrorNotCorrectFaceUser() {
        AnalyticsBabyMaker.errorNotCorrectFaceUser()
        view?.showErrorNoCorrectFaceUser()
    }

    override fun onResume() {

    }

    override fun onStop() {

    }

    override fun onClickBtnBack() {

    }

    /**
     * No gender is passed, so a retry requests MALE whatever genderBaby holds.
     */
    override fun onClickBtnTryAgain() {
        AnalyticsBabyMaker.clickTryAgain()
        startGenerationBaby()
    }

    override fun onClickGalleryFirst() {
        AnalyticsBabyMaker.clickBtnGallery()
        view?.requestPermissionForGalleryFirst()
    }

    override fun onClickGallerySecond() {
        AnalyticsBabyMaker.clickBtnGallery()
        // Choosing the gallery for the second slot makes the generation a non-celebrity one again.
        mViewModel.stateGenerationIsCelebrity = false
        view?.requestPermissionForGallerySecond()
    }

    override fun onClickSelfieFirst() {
        AnalyticsBabyMaker.clickBtnCamera()
        view?.requestPermissionForCameraFirst()
    }

    override fun onClickSelfieSecond() {
        AnalyticsBabyMaker.clickBtnCamera()
        mViewModel.stateGenerationIsCelebrity = false
        view?.requestPermissionForCameraSecond()
    }

    /**
     * Re-decodes the picked image from a content stream, rotates it by the MediaStore orientation
     * and saves it; if opening or closing the stream throws, the first MediaStore bitmap is saved
     * unrotated instead.
     */
    private fun saveImgFromGallery(contentResolver: ContentResolver, data: Intent, file: File,
                                   complete: (File)->Unit) {
        var bitmap = MediaStore.Images.Media.getBitmap(contentResolver, data.data!!)
        try {
            val matrix = Matrix()
            // The orientation column holds degrees, e.g. 90 for a photo stored sideways, and the
            // matrix rotates by that amount.
            matrix.postRotate(getImageOrientation(contentResolver, data))
            var inputStream = contentResolver.openInputStream(data.data!!)
            val decoded = BitmapFactory.decodeStream(inputStream)
            inputStream?.close()
            // The first decode is recycled only once the stream has been decoded again, so the
            // catch path below still saves a live bitmap.
            bitmap?.recycle()
            bitmap = decoded

            val rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height,
                matrix, true)

            saveImg(rotatedBitmap, file,complete)
            return

        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        saveImg(bitmap, file,complete)
    }

    /**
     * The Handler is built on the caller's looper, so ImageHelper can report the saved file back
     * on that thread before complete runs.
     */
    internal fun saveImg(bitmap: Bitmap, file: File,complete: (File)->Unit) {
        val mainHandler = Handler()
        ImageHelper.saveImageForClient(mainHandler, bitmap, file) {
            complete(it)
        }
    }

    private fun saveJpg(bitmap: Bitmap, file: File) {
        val stream = FileOutputStream(file)
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
        stream.flush()
        stream.close()
        val context = AppBabyMaker.instance.mainApp.applicationContext
        val bitmapJPG = ImageHelper.handleSamplingAndRotationBitmap(context, Uri.fromFile(file))
    }

    /**
     * Reads only the first row; the float result goes straight into Matrix.postRotate.
     */
    private fun getImageOrientation(contentResolver: ContentResolver, data: Intent): Float {
        val columns = arrayOf(MediaStore.Images.ImageColumns.ORIENTATION)
        val cursor = contentResolver.query(data.data!!, columns, null, null, null)
        // This stays 0 when the query returns no cursor or no row.
        var orientation = 0

        if (cursor!=null && cursor.moveToFirst()){
            orientation = cursor.getInt(cursor.getColumnIndex(columns[0]))
            Log.d("orientation", "Picture orientation: $orientation")
        } else {
            Log.d("orientation", "Wrong picture orientation: $orientation")
        }

        cursor?.close()
        return orientation.toFloat()
    }

    /**
     * Cancels any pending interview, stores the gender so paywall and subscription paths reuse it,
     * then runs the premium check.
     */
    override fun onClickBtnGirlBaby() {
        canceledInterview()
        mViewModel.genderBaby = FEMALE
        AnalyticsBabyMaker.mainGenderClicked(FEMALE)
        showInterstitialAdOrGenerationBaby()
    }

    override fun onClickBtnBoyBaby() {
        canceledInterview()
        mViewModel.genderBaby = MALE
        AnalyticsBabyMaker.mainGenderClicked(MALE)
        showInterstitialAdOrGenerationBaby()
    }

    override fun onStopAnimationPixelListener() {
        view?.stopAnimationInPhoto()
        showDialogInterviewResultBaby()
    }

    /**
     * Posts with a 4000 ms delay only while the handler exists, so it does nothing after
     * canceledInterview until startGenerationBaby recreates the handler.
     */
    private fun showDialogInterviewResultBaby() {
        handlerInterviewAboutLikeResult?.postDelayed({
        }, 4000L)
    }

    override fun onClickBtnLikeResultBaby() {
        AnalyticsBabyMaker.rateDialogVoteUp(mViewModel.babyModel)
    }

    override fun onClickBtnNotLikeResultBaby() {
        AnalyticsBabyMaker.rateDialogVoteDown(mViewModel.babyModel)
    }

    /**
     * Premium users generate at once; other users see the paywall, and generation resumes only
     * through onSucccsesSubscription.
     */
    private fun showInterstitialAdOrGenerationBaby() {
        if (AppBabyMaker.instance.isPremiumUser){
            startGenerationBaby(mViewModel.genderBaby)
        } else {
            view?.startPaywall()
        }
    }

    /**
     * Calls startGenerationNormalBaby directly, so the interview handler is not recreated here.
     */
    override fun onSucccsesSubscription() {
        startGenerationNormalBaby(mViewModel.genderBaby)
    }

    /**
     * The boolean marks that state was saved, so onRestoreInstanceState can tell a restore from a
     * fresh start.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("ACTIVITY_SAVE_INSTANCE", true)
        outState.putString("ACTIVITY_SAVE_GENDER_BABY", mViewModel.genderBaby)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // A null Bundle counts as a fresh start: the flag reads false and the gender falls back to
        // MALE.
        val restoreInstance = savedInstanceState?.getBoolean("ACTIVITY_SAVE_INSTANCE", false) ?: false
        mViewModel.genderBaby = savedInstanceState?.getString("ACTIVITY_SAVE_GENDER_BABY", MALE) ?: MALE

        if (restoreInstance) restoreData()
        else checkPhotoFile()
    }

    /**
     * Repopulates each slot whose file still exists, then calls startGenerationBaby, which sends a
     * request only if both slots are ready.
     */
    private fun restoreData() {
        val pathPhoto = FileService.instance.pathPhoto
        val pathPhotoUserSecond = FileService.instance.pathPhotoUserSecond
        if (pathPhoto.exists()){
            mViewModel.fileFirst = pathPhoto
            view?.setPhotoCelebFirst(pathPhoto.absolutePath)
            view?.hideTitleOverPhotoFirst()
        }
        if (pathPhotoUserSecond.exists()){
            mViewModel.fileSecond = pathPhotoUserSecond
            view?.setPhotoCelebSecond(pathPhotoUserSecond.absolutePath)
            view?.hideTitleOverPhotoSecond()
        }
        startGenerationBaby(mViewModel.genderBaby)
    }
}
