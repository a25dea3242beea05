/*
 * Lets the user pick a selfie from a custom camera screen or the gallery, asks non-premium users
 * to go through a paywall screen first, uploads the photo to the server's lookalike search, and
 * opens the result screen with the returned TwinModel. Control runs from the upload button to the
 * photo dialog, then the permission checks, then the camera or gallery, then onActivityResult and
 * onPhotoObtained, and on to startSearchTwin and startRequest. Both photo sources write into the
 * same FileService.instance.filePhoto, which the upload then reads. The view helpers switch the
 * screen between three states: main prompt, preloader and error.
 */
package com.jalvevel.twinman.ui.loadPhoto

import android.Manifest
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.util.Log
import android.view.View.INVISIBLE
import android.view.View.VISIBLE

import androidx.appcompat.app.AppCompatActivity

import com.jalvevel.babymakerapp.logick.helpers.ImageHelper
import com.jalvevel.babymakerapp.ui.helpers.PermissionHelper
import com.jalvevel.twinman.AppTwin
import com.jalvevel.twinman.R
import com.jalvevel.twinman.logic.AnalyticsTwin
import com.jalvevel.twinman.logic.FileService
import com.jalvevel.twinman.model.TwinModel
import com.jalvevel.twinman.ui.customCamera.CustomCameraActivity
import com.jalvevel.twinman.ui.result.ActivityTwinResult

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

import kotlinx.android.synthetic.main.activity_twin_load_photo.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ActivityTwinLoadPhoto : AppCompatActivity() {
    companion object {
        /**
         * Its value is kept apart from the codes 1 to 5 below, so onActivityResult can tell a
         * paywall return from a camera, gallery or result-screen return.
         */
        private const val REQUEST_CODE_PAYWALL = 10101

        const val REQUEST_CODE_PERMISSION_WRITE = 1
        const val REQUEST_CODE_PERMISSION_CAMERA = 2

        const val REQUEST_CODE_CAMERA_PHOTO = 3
        const val REQUEST_CODE_GALLERY_PHOTO = 4
        const val REQUEST_CODE_SHARE_RESULT_ACTIVITY = 5

        private const val EXTRA_LOCATION_APP = "EXTRA_LOCATION_APP"

        /**
         * Opens the screen with no extras; everything it needs comes from the AppTwin and
         * FileService singletons.
         */
        fun start(context: Context) {
            val intent = Intent(context, ActivityTwinLoadPhoto::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_twin_load_photo)

        // Starts in the main state, with the error views and the preloader hidden.
        showMainFunction()

        AnalyticsTwin.startLookALike()

        _btnLoadSelfPhoto.setOnClickListener {
            AnalyticsTwin.uploadPhotoClicked()
            startDialogSelectedLoadPhoto()
        }

        _btnTryAgain.setOnClickListener {
            AnalyticsTwin.tryAgainClicked()
            showMainFunction()
        }

        _btnExit.setOnClickListener {
            AnalyticsTwin.closeClicked()
            finish()
        }
    }


    /**
     * The paywall branch runs apart from the RESULT_OK block. A paid result starts the search, and
     * any other result, including a cancel, goes back to the main state. The paywall code matches
     * no case in the second block, so it does nothing there.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_PAYWALL) {
            when (resultCode) {
                RESULT_OK -> {
                    startSearchTwin()
                }
                else -> {
                    showMainFunction()
                }
            }
        }

        if (resultCode == RESULT_OK) {
            when (requestCode) {
                // CustomCameraActivity
                REQUEST_CODE_CAMERA_PHOTO -> {
                    AnalyticsTwin.photoPickedPicker()
                    AnalyticsTwin.photoCreated()
                    // CustomCameraActivity was given filePhoto as its target, so the picture is
                    // already in place and needs no copying.
                    onPhotoObtained()
                }
                REQUEST_CODE_GALLERY_PHOTO -> {
                    AnalyticsTwin.photoPickedPicker()
                    AnalyticsTwin.photoPickedGallery()
                    // Copies the picked image, rotated upright, into filePhoto before going on.
                    // data!! throws if a gallery app returns RESULT_OK with no intent.
                    saveImgFromGallery(
                        contentResolver,
                        data!!,
                        FileService.instance.filePhoto
                    )
                    { onPhotoObtained() }
                }

                REQUEST_CODE_SHARE_RESULT_ACTIVITY -> {
                    // Coming back from the result screen with RESULT_OK resets the screen for a
                    // new search.
                    showMainFunction()
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Premium users go straight to the search. Everyone else gets an implicit intent whose action
     * name comes from AppTwin, and its outcome comes back under REQUEST_CODE_PAYWALL.
     */
    private fun onPhotoObtained() {
        if (AppTwin.instance.isPremiumUser)
            startSearchTwin()
        else
            startActivityForResult(
                Intent(AppTwin.instance.nameIntentFilterPaywall)
                    .putExtra(EXTRA_LOCATION_APP, "CelebrityLookalike"),
                REQUEST_CODE_PAYWALL)
    }

    //region Start search
    private fun startSearchTwin() {
        // The preloader stays visible on success because the result screen opens over it. The
        // error callback logs the failure text to analytics before swapping in the error views.
        showPreloader()
        startRequest({
            ActivityTwinResult.start(this, it, REQUEST_CODE_SHARE_RESULT_ACTIVITY)
        }, {
            AnalyticsTwin.requestFailed(it.toString())
            showError()
        })
    }
    //endregion

    //region Views visibility
    private fun showPreloader() {
        // Hides both other states, so only the spinner and its title are visible.
        hideMainFunction()
        hideError()

        _progressBarSearch.visibility = VISIBLE

        _titleProgress.visibility = VISIBLE
    }

    private fun hidePreloader() {
        _progressBarSearch.visibility = INVISIBLE

        _titleProgress.visibility = INVISIBLE
    }


    private fun showMainFunction() {
        // Clears the error and the preloader so retrying from the error state leaves only the
        // title and the upload button.
        hideError()
        hidePreloader()


        _mainTitle.visibility = VISIBLE

        _btnLoadSelfPhoto.visibility = VISIBLE

    }

    private fun hideMainFunction() {
        _mainTitle.visibility = INVISIBLE

        _btnLoadSelfPhoto.visibility = INVISIBLE

    }

    private fun showError() {
        // The try-again button shown here leads back to showMainFunction, not straight to a new
        // request.
        hidePreloader()
        hideMainFunction()


        _textError.visibility = VISIBLE

        _errorSmile.visibility = VISIBLE

        _btnTryAgain.visibility = VISIBLE
    }


    private fun hideError() {
        _textError.visibility = INVISIBLE

        _errorSmile.visibility = INVISIBLE

        _btnTryAgain.visibility = INVISIBLE
    }
    //endregion


    //region Request
    private fun startRequest(
        onSuccess: (TwinModel) -> Unit,
        onError: (Throwable) -> Unit) {


        val headers = HashMap<String, String>()
        // The no-argument Handler binds to the looper of the calling thread, here the UI thread.
        // Every result below is posted through it, so onSuccess and onError touch views on that
        // thread.
        val handler = Handler()
        // Sends the app's language so the server can localize its reply.
        headers["accept-language"] = AppTwin.instance.getLanguage()

        // ImageHelper gets the same handler and the stored photo, and hands back the file that is
        // actually uploaded.
        ImageHelper.saveImageForServer(handler, FileService.instance.filePhoto) { fileServer ->

            val entity = RequestBody.create(MediaType.parse("multipart/form-data"), fileServer)

            // The form field is named "file". Its filename comes from filePhoto even though its
            // bytes come from fileServer.
            val file = MultipartBody.Part.createFormData(
                "file",
                FileService.instance.filePhoto.name,
                entity
            )

            Thread {
                AppTwin.instance.serverApi.getTwinsByPhoto(
                    headers,
                    file
                )
                .enqueue(object : Callback<TwinModel> {
                    override fun onFailure(call: Call<TwinModel>, t: Throwable) {
                        handler.post {
                            onError.invoke(t)
                        }
                    }

                    override fun onResponse(
                        call: Call<TwinModel>,
                        response: Response<TwinModel>
                    ) {
                        // Retrofit gives a null body for non-2xx responses, so for example an HTTP
                        // 500 becomes an error whose message starts "object is null:code - 500".
                        response.body()?.let {
                            handler.post {
                                onSuccess.invoke(it)
                            }
                        } ?: handler.post {
                            onError.invoke(Throwable("object is null:code - ${response.code()} message - ${response.message()}"))
                        }
                    }
                })
            }.start()
        }
    }
    //endregion


    //region Load photo
    private fun startDialogSelectedLoadPhoto() {
        // The dialog only routes each choice to its permission check. The camera or gallery opens
        // only once that check passes.
        val dialog = OpenGoodPhotoDialog().apply {
            setOnClickGalleryListener {
                AnalyticsTwin.galleryClicked()
                checkPermissionGallery()
            }
            setOnClickSelfieListener {
                AnalyticsTwin.cameraClicked()
                checkPermissionCamera()
            }
        }
        dialog.show(
            supportFragmentManager,
            "DialogPhoto"
        )
    }

    private fun checkPermissionCamera() {
        when {
            // The camera route needs CAMERA and WRITE_EXTERNAL_STORAGE both. If either is missing,
            // both are requested together under one code.
            !PermissionHelper.isPermissionGranted(this, Manifest.permission.CAMERA) || !PermissionHelper
                .isPermissionGranted(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) -> {
                PermissionHelper
                    .requestPermission(
                        this,
                        arrayOf(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA
                        ),
                        REQUEST_CODE_PERMISSION_CAMERA
                    )
            }
            else -> { startCamera() }
        }
    }
    private fun checkPermissionGallery() {
        when {
            !PermissionHelper.isPermissionGranted(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) -> {
                // The gallery route needs only storage access, so it uses the single-permission
                // request.
                PermissionHelper
                    .requestPermission(
                        this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        REQUEST_CODE_PERMISSION_WRITE
                    )
            }
            else -> { startGallery() }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // An interrupted permission request delivers empty results; the camera needs both storage
        // and camera granted
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
            // A denial does nothing further; the user has to pick the source again to be asked
            // again.
            when (requestCode) {
                REQUEST_CODE_PERMISSION_WRITE -> { startGallery() }
                REQUEST_CODE_PERMISSION_CAMERA -> { startCamera() }
            }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun startCamera() {
        CustomCameraActivity.startItForResult(
            this,
            FileService.instance.filePhoto,
            REQUEST_CODE_CAMERA_PHOTO
        )
    }

    private fun startGallery() {
        // ACTION_GET_CONTENT with an image MIME type lets any content provider offer a picture,
        // not only the gallery. If no app resolves the intent, the tap is silently ignored.
        val galleryIntent = Intent(Intent.ACTION_GET_CONTENT)
        galleryIntent.type = "image/*"
        if (galleryIntent.resolveActivity(packageManager) != null)
            startActivityForResult(galleryIntent, REQUEST_CODE_GALLERY_PHOTO)
    }
    //endregion


    //region Save photo from Gallery
    private fun saveImgFromGallery(
        contentResolver: ContentResolver,
        data: Intent,
        file: File,
        complete: (File) -> Unit
    ) {
        // The intent must carry a content URI; a missing one throws here, before any bitmap is
        // read.
        val selectedImage: Uri = data.data!!
        // The first decode, taken without rotation, is kept as the fallback in case the rotation
        // steps below throw.
        var bpSaved = MediaStore.Images.Media.getBitmap(contentResolver, selectedImage)
        try {
            val matrix = Matrix()
            // The rotation angle comes from the MediaStore orientation column, so a 0 angle leaves
            // the matrix as identity.
            matrix.postRotate(getImageOrientation(contentResolver, data))

            val inputStream = contentResolver.openInputStream(data.data!!)
            // Releases the first decode once the stream is open, before decoding it again, so two
            // full-size bitmaps are not held at once.
            bpSaved?.recycle()

            bpSaved = BitmapFactory.decodeStream(inputStream)
            inputStream?.close()
            // With a 90 degree matrix, a 4000x3000 source becomes a 3000x4000 upright copy. The
            // true flag filters the pixels while transforming.
            val bpLoad = Bitmap.createBitmap(bpSaved, 0, 0, bpSaved.width, bpSaved.height, matrix, true)
            // Returning here skips the unrotated fallback below.
            saveImg(bpLoad, file = file, complete)
            return
        } catch (e: FileNotFoundException) {
            // Only file and stream errors are caught; any other exception escapes to the caller.
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // Fall back to the bitmap as it is when rotating failed
        saveImg(bpSaved, file, complete)
    }

    /**
     * A fresh Handler on the calling thread is passed so ImageHelper can post completion back to
     * it. complete receives the file ImageHelper reports, not necessarily the argument.
     */
    private fun saveImg(bp: Bitmap, file: File, complete: (File) -> Unit) {
        ImageHelper.saveImageForClient(
            Handler(),
            bp,
            file
        ) { resultFile -> complete.invoke(resultFile) }
    }

    /**
     * Reads the MediaStore ORIENTATION column in degrees (0, 90, 180 or 270). It returns 0 when
     * the URI gives no row.
     */
    private fun getImageOrientation(
        contentResolver: ContentResolver,
        data: Intent
    ): Float {
        // Queries only the orientation column for the picked URI. Providers that lack it give a
        // null cursor or no row, which ends in the 0 branch.
        val cursor: Cursor? = contentResolver.query(
            data.data!!,
            arrayOf(MediaStore.Images.ImageColumns.ORIENTATION),
            null,
            null,
            null
        )
        return if (cursor != null && cursor.moveToFirst()) {
            val orientation = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION))
            Log.d(
                MediaStore.Images.ImageColumns.ORIENTATION,
                "Picture orientation: $orientation"
            )
            // The cursor is closed on both branches before returning.
            cursor.close()
            orientation.toFloat()
        } else {
            Log.d(MediaStore.Images.ImageColumns.ORIENTATION, "Wrong picture orientation: 0")
            cursor?.close()
            0f
        }
    }
    //endregion
}
