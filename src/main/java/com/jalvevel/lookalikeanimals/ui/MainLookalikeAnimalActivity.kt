/*
 * Runs a screen where the user supplies a face photo, gets past a paywall unless premium, uploads
 * the photo and opens a result screen with the returned animal model. Control moves from the load
 * button to the source dialog, then to the permission checks and the camera or gallery. The picked
 * photo comes back through onActivityResult to onPhotoObtained, which calls startSearchTwin and
 * startRequest. All steps share the single photo file from FileService: the camera writes it, the
 * gallery image is saved into it, and the upload reads it. The screen shows one of three states
 * (main controls, preloader, error), switched only by the show/hide helpers.
 */
package com.jalvevel.lookalikeanimals.ui

import android.Manifest
import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.jalvevel.lookalikeanimals.ConfigLookalikeAnimals
import com.jalvevel.lookalikeanimals.R
import com.jalvevel.lookalikeanimals.logic_animals.AnalyticsAnimalsLookalike
import com.jalvevel.lookalikeanimals.logic_animals.FileService
import com.jalvevel.babymakerapp.logick.helpers.ImageHelper
import com.jalvevel.babymakerapp.ui.helpers.PermissionHelper
import com.jalvevel.lookalikeanimals.models.AnimalLookalikeModel

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_twin_load_photo_animal.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 ***************
 This activity is main.
 Here is different photo.
 Choose what the photo The user wants, send to server and get result.
 If user did not like the result, he can try again with click on btn try again.
*/
class MainLookalikeAnimalActivity : AppCompatActivity() {

    /** Execution methods */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_twin_load_photo_animal)
        // Starts in the main state so the preloader and error views are hidden before any request
        // runs.
        showMainFunction()
        AnalyticsAnimalsLookalike.startLookALikeAnimals()
        _btnLoadSelfPhoto.setOnClickListener {
            AnalyticsAnimalsLookalike.uploadPhotoClicked()
            startDialogSelectedLoadPhoto()
        }
        _btnTryAgain.setOnClickListener {
            AnalyticsAnimalsLookalike.tryAgainClicked()
            // Try again returns to the main state instead of resending, so the user picks a new
            // photo.
            showMainFunction()
        }
        _btnExit.setOnClickListener {
            AnalyticsAnimalsLookalike.closeClicked()
            finish()
        }
    }
    override  fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The paywall result is checked before the generic RESULT_OK switch; a paid result starts
        // the upload, and any other paywall result restores the main screen.
        if (requestCode == REQUEST_CODE_PAYWALL && resultCode == Activity.RESULT_OK) {
            startSearchTwin()
        } else if (requestCode == REQUEST_CODE_PAYWALL) {
            showMainFunction()
        }
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_CODE_CAMERA_PHOTO -> {
                    AnalyticsAnimalsLookalike.photoPickedPicker()
                    AnalyticsAnimalsLookalike.photoCreated()

                    onPhotoObtained()
                }
                REQUEST_CODE_GALLERY_PHOTO -> {
                    AnalyticsAnimalsLookalike.photoPickedPicker()
                    AnalyticsAnimalsLookalike.photoPickedGallery()
                    // data must be non-null here or the !! throws. The gallery image is copied
                    // into the shared photo file before onPhotoObtained reads that file.
                    saveImgFromGallery(
                        contentResolver,
                        data!!,
                        FileService.instance.getFilePhoto()
                    ) { onPhotoObtained() }
                }
                // The result screen returning RESULT_OK only restores the main state.
                REQUEST_CODE_SHARE_RESULT_ACTIVITY -> {
                    showMainFunction()
                }
            }
        } else if (REQUEST_CODE_SHARE_RESULT_ACTIVITY == requestCode) {
            when (resultCode) {
                RESULT_CODE_START_TRY_AGAIN_ANIMAL -> {
                    onClickTryAgainAnimal()
                }
                RESULT_CODE_START_CHANGE_PHOTO -> {
                    onClickChangePhoto()
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /********
     * In this method lead commands
     * 1) replace main function to preloader
     * 2) post user photo to server
     * 3) If get correct model, start result screen
     * 4) If get incorrect model load error to user
     ******/
    private fun startSearchTwin() {
        // The preloader hides the main controls and any old error before the upload starts, so
        // only one state is visible.
        showPreloader()
        startRequest(
            onResponse = {

                ActivityAnimalsResult.start(this, it, REQUEST_CODE_SHARE_RESULT_ACTIVITY)
            },
            onFailure = { throwable: Throwable, code: Int ->
                AnalyticsAnimalsLookalike.requestFailed(throwable.toString())
                if (code == 422) {
                    showError(getString(R.string.could_not_detect_face))
                } else {
                    showError(getString(R.string.error_internet))
                }
            }
        )
    }

    private fun onClickTryAgainAnimal() {
        startSearchTwin()
    }

    private fun onClickChangePhoto() {
        showMainFunction()
        // The dialog opens 100 ms after the main state is restored, on a Handler bound to the main
        // looper.
        Handler().postDelayed(Runnable { startDialogSelectedLoadPhoto() }, 100)
    }

    private fun onPhotoObtained() {
        // Premium users skip the paywall. Others open it by intent action, and its answer comes
        // back in onActivityResult under REQUEST_CODE_PAYWALL.
        if (ConfigLookalikeAnimals.instance.isPremiumUser) {
            startSearchTwin()
        } else {
            startActivityForResult(
                Intent(ConfigLookalikeAnimals.instance.nameIntentFilterPaywall)
                    .putExtra(EXTRA_LOCATION_APP, "AnimalsLookalike"), REQUEST_CODE_PAYWALL
            )
        }
    }

    private fun toast(context: Context, s: String) {
        Toast.makeText(context, s, Toast.LENGTH_SHORT).show()
    }

    /** Change methods */

    private fun showPreloader() {
        // Each show method hides the other states itself, so callers never have to hide anything
        // first.
        hideMainFunction()
        hideError()
        _progressBarSearch.visibility = View.VISIBLE
        _titleProgress.visibility = View.VISIBLE
    }

    private fun hidePreloader() {
        // INVISIBLE rather than GONE keeps the views' space in the layout, so the screen does not
        // shift between states.
        _progressBarSearch.visibility = View.INVISIBLE
        _titleProgress.visibility = View.INVISIBLE
    }

    private fun showMainFunction() {
        hideError()
        hidePreloader()

        _mainTitle.visibility = View.VISIBLE
        _btnLoadSelfPhoto.visibility = View.VISIBLE
    }

    private fun hideMainFunction() {
        _mainTitle.visibility = View.INVISIBLE
        _btnLoadSelfPhoto.visibility = View.INVISIBLE
    }

    private fun showError(s: String) {
        hidePreloader()
        hideMainFunction()

        _textError.visibility = View.VISIBLE
        _textError.text = s
        _errorSmile.visibility = View.VISIBLE
        _btnTryAgain.visibility = View.VISIBLE
    }

    private fun hideError() {
        _textError.visibility = View.INVISIBLE
        _errorSmile.visibility = View.INVISIBLE
        _btnTryAgain.visibility = View.INVISIBLE
    }

    /** Request to server and get animal */
    private fun startRequest(
        onResponse: (result: AnimalLookalikeModel) -> Unit,
        onFailure: (t: Throwable, code: Int) -> Unit
    ) {
        // The accept-language header passes the configured language to the server.
        val headers = HashMap<String, String>()
        // This Handler is created on the calling thread, the main thread here, so every callback
        // below is posted back to it and can touch views.
        val handler = Handler()
        headers["accept-language"] = ConfigLookalikeAnimals.instance.getLanguage()
        // ImageHelper is given the handler and the shared photo file, and calls the lambda with
        // the file that gets uploaded.
        ImageHelper.saveImageForServer(
            handler,
            FileService.instance.getFilePhoto()
        ) { preparedFileForServer ->
            val requestFile: RequestBody = RequestBody.create(
                MediaType.parse("multipart/form-data"), preparedFileForServer
            )
            // The multipart part is named "file" and keeps the shared photo's file name, while its
            // bytes come from the prepared file.
            val body: MultipartBody.Part = MultipartBody.Part.createFormData(
                "file",
                FileService.instance.getFilePhoto().name,
                requestFile
            )
            Thread {
                ConfigLookalikeAnimals.instance.serverApi.getAnimalByPhoto(headers, body).enqueue(object :
                    Callback<AnimalLookalikeModel> {
                    // A transport failure has no HTTP code, so 500 is passed, which sends the
                    // caller to its generic error branch.
                    override fun onFailure(call: Call<AnimalLookalikeModel>, t: Throwable) {
                        handler.post {
                            onFailure(t, 500)
                        }
                    }

                    override fun onResponse(
                        call: Call<AnimalLookalikeModel>,
                        response: Response<AnimalLookalikeModel>
                    ) {
                        // A response with no body is treated as failure and keeps its HTTP status.
                        // For example, an error response with code 422 reaches onFailure with 422
                        // and shows the face-detection message.
                        if (null != response.body())
                            handler.post {
                                onResponse(response.body()!!)
                            }
                        else
                            handler.post {
                                onFailure(
                                    Throwable(
                                        "object is null:" +
                                                "code - ${response.code()} message - ${response.message()}"
                                    ), response.code()

                                )
                            }
                    }
                })
            }.start()
        }
    }

    /** Show dialog to choose photo source */

    private fun startDialogSelectedLoadPhoto() {
        // The dialog only reports which source was chosen, and each choice goes through its own
        // permission check before anything opens.
        val dialogSelectedLoadPhoto = OpenGoodPhotoDialog()
        dialogSelectedLoadPhoto.setOnClickGalleryListener {
            AnalyticsAnimalsLookalike.galleryClicked()
            checkPermissionGallery()
        }
        dialogSelectedLoadPhoto.setOnClickSelfieListener {
            AnalyticsAnimalsLookalike.cameraClicked()
            checkPermissionCamera()
        }
        dialogSelectedLoadPhoto.show(supportFragmentManager, "DialogPhoto")
    }

    /** Check permissions before opening camera or gallery */

    private fun checkPermissionCamera() {
        val isPermissionCamera: Boolean =
            PermissionHelper.isPermissionGranted(this, Manifest.permission.CAMERA)
        val isPermissionWrite: Boolean =
            PermissionHelper.isPermissionGranted(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        // Both camera and storage must be granted. If either is missing, both are requested
        // together under one request code.
        if (isPermissionCamera && isPermissionWrite) {
            startCamera()
        } else {
            PermissionHelper.requestPermission(
                this, arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
                ), REQUEST_CODE_PERMISSION_CAMERA
            )
        }
    }

    private fun checkPermissionGallery() {
        val isPermissionWrite: Boolean =
            PermissionHelper.isPermissionGranted(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        // The gallery only needs storage permission. A grant comes back in
        // onRequestPermissionsResult under REQUEST_CODE_PERMISSION_WRITE.
        if (isPermissionWrite) {
            startGallery()
        } else {
            PermissionHelper.requestPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_CODE_PERMISSION_WRITE
            )
        }
    }

    override  fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: kotlin.Array<String>,
        grantResults: IntArray

    ) {
        // Every requested permission must be granted: storage for the gallery, storage and camera
        // for the camera. If one is denied, nothing opens and the screen stays as it is.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
            when (requestCode) {
                REQUEST_CODE_PERMISSION_WRITE ->
                    startGallery()
                REQUEST_CODE_PERMISSION_CAMERA ->
                    startCamera()
            }
        // The request code chooses which source opens after the grant, so the camera and gallery
        // codes must stay distinct.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun startCamera() {
        // The camera activity is given the shared photo file to write into. Its answer returns
        // under REQUEST_CODE_CAMERA_PHOTO.
        CustomCameraActivity.startItForResult(this, FileService.instance.getFilePhoto(), REQUEST_CODE_CAMERA_PHOTO)
    }

    private fun startGallery() {
        val photoPickerIntent = Intent(Intent.ACTION_GET_CONTENT)
        photoPickerIntent.setType("image/*")
        // If no app can handle ACTION_GET_CONTENT for images, nothing opens and no message is
        // shown.
        if (photoPickerIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY_PHOTO)
        }
    }

    private fun saveImgFromGallery(
        contentResolver: ContentResolver,
        data: Intent,
        file: File,
        complete: (file: File) -> Unit
    ) {
        // This first decode is kept as a fallback. If the rotated path below fails, this bitmap is
        // saved unrotated instead.
        var imageBitmap = MediaStore.Images.Media.getBitmap(contentResolver, data.data!!)
        try {
            val matrix = Matrix()
            // The angle read from MediaStore is applied as a rotation. For example, 90 turns a
            // 4000x3000 bitmap into 3000x4000.
            matrix.postRotate(getImageOrientation(contentResolver, data))
            val inputStream = contentResolver.openInputStream(data.data!!)
            // The first bitmap is released before a second decode from a fresh stream, so two
            // full-size copies are not held at once.
            imageBitmap?.recycle()
            imageBitmap = BitmapFactory.decodeStream(inputStream)
            inputStream?.close()
            //rotate
            val rotatedBitmap = Bitmap.createBitmap(
                imageBitmap,
                0,
                0,
                imageBitmap.width,
                imageBitmap.height,
                matrix,
                true
            )
            saveImg(rotatedBitmap, file, complete)
            // The early return stops the fallback save below from running a second time after a
            // successful rotation.
            return
        } catch (e: FileNotFoundException) {
            // When opening or reading the stream fails, the error is only printed, and the bitmap
            // held at that moment is saved without rotation.
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        saveImg(imageBitmap, file, complete)
    }

    private fun saveImg(imageBitmap: Bitmap, file: File, complete: (file: File) -> Unit) {
        // The save is handed a Handler on the current thread, so the complete callback comes back
        // on the main thread.
        ImageHelper.saveImageForClient(Handler(), imageBitmap, file) {
            complete(it)
        }
    }

    /** This method can getting orientation of photo */

    private fun getImageOrientation(contentResolver: ContentResolver, data: Intent): Float {
        val columns = arrayOf<String>(MediaStore.Images.Media.ORIENTATION)
        // Only the ORIENTATION column is asked for, and only the first row is read.
        val imageCursor: Cursor? = contentResolver.query(data.data!!, columns, null, null, null)
        // Stays 0 when the query returns no cursor or no row, so the photo is not rotated.
        var orientation = 0
        if (imageCursor != null && imageCursor.moveToFirst()) {
            // getColumnIndex finds the column by name, so the value does not depend on column
            // order.
            orientation = imageCursor.getInt(imageCursor.getColumnIndex(columns[0]))
            Log.d("orientation", "Picture orientation: $orientation")
        } else {
            Log.d("orientation", "Wrong picture orientation: $orientation")
        }
        // The cursor is closed on both branches. A null cursor is skipped by the safe call.
        imageCursor?.close()
        // The angle is returned as a float because Matrix.postRotate takes one.
        return orientation.toFloat()
    }

    companion object {
        /** RequestCode */
        private const val REQUEST_CODE_PERMISSION_WRITE = 1
        /**
         * Request codes only need to be distinct, because onActivityResult and
         * onRequestPermissionsResult branch on them.
         */
        private const val REQUEST_CODE_PERMISSION_CAMERA = 2
        private const val REQUEST_CODE_CAMERA_PHOTO = 3
        private const val REQUEST_CODE_GALLERY_PHOTO = 4
        private const val REQUEST_CODE_SHARE_RESULT_ACTIVITY = 5
        private const val REQUEST_CODE_PAYWALL = 10101

        /** ResultCode */
        const val RESULT_CODE_START_TRY_AGAIN_ANIMAL = 101010
        /**
         * These result codes are public so the result screen can return them. Neither may equal
         * RESULT_OK, or the screen would take the RESULT_OK branch instead.
         */
        const val RESULT_CODE_START_CHANGE_PHOTO = 101011
        /**
         * Sent with the paywall intent so the paywall knows it was opened from this screen.
         */
        private const val EXTRA_LOCATION_APP = "EXTRA_LOCATION_APP"

        /**
         * Opens this screen with a plain explicit intent and no extras, because the screen takes
         * no input.
         */
        fun start(context: Context) {
            context.startActivity(
                Intent(
                    context,
                    MainLookalikeAnimalActivity::class.java
                )
            )
        }
    }
}
