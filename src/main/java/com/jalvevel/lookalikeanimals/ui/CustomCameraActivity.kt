/*
 * Runs a full-screen camera screen that takes one photo, writes it to a file path given by the
 * caller, and reports RESULT_OK or RESULT_CANCELED. The companion's startItForResult puts the path
 * into the intent. onCreate sets up the camera view and registers a listener that turns the
 * captured picture into a bitmap, saves it and finishes. The lifecycle overrides open the camera
 * on resume, close it on pause and release it on destroy. The buttons switch the lens, take a
 * picture or cancel.
 */
package com.jalvevel.lookalikeanimals.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import androidx.appcompat.app.AppCompatActivity
import com.jalvevel.lookalikeanimals.R
import com.jalvevel.lookalikeanimals.logic_animals.AnalyticsAnimalsLookalike
import com.jalvevel.babymakerapp.logick.helpers.ImageHelper
import com.otaliastudios.cameraview.BitmapCallback
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.controls.Facing
import com.otaliastudios.cameraview.controls.Flash
import com.otaliastudios.cameraview.controls.Mode
import kotlinx.android.synthetic.main.custom_camera_activity_animals.*
import java.io.File

class CustomCameraActivity : AppCompatActivity() {


    override fun onResume() {
        super.onResume()
        _cameraView.open()
    }

    override fun onPause() {
        super.onPause()
        _cameraView.close()
    }

    override fun onDestroy() {
        super.onDestroy()
        _cameraView.destroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This must run before setContentView below, because window features cannot be requested
        // once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )


        setContentView(R.layout.custom_camera_activity_animals)
        // The camera starts on the front lens, so the first tap on the switch button moves it to
        // the back lens.
        _cameraView.mode = Mode.PICTURE
        _cameraView.facing = Facing.FRONT
        _cameraView.flash = Flash.OFF

        // This path is read once here and captured by the picture listener; startItForResult
        // stores it under this key.
        val fileExtra = intent.getStringExtra(FILE_EXTRA)

        _cameraView.addCameraListener(object : CameraListener() {
            override fun onPictureTaken(result: PictureResult) {
                super.onPictureTaken(result)
                // The camera and its controls are hidden and a spinner is shown while the bitmap
                // is decoded and saved.
                startLoading()
                val file = File(fileExtra!!)
                // The bitmap arrives later through the callback, and a null bitmap means decoding
                // failed. Either way the activity finishes, so each launch yields at most one
                // photo.
                result.toBitmap(object : BitmapCallback {
                    override fun onBitmapReady(bitmap: Bitmap?) {
                        if (bitmap == null) {
                            setResult(Activity.RESULT_CANCELED)
                        } else {
                            ImageHelper.saveBitmapByPath(file, bitmap)
                            setResult(Activity.RESULT_OK)
                        }
                        finish()
                    }

                })
            }
        })

        _btnChangeCamera.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // This is a two-way toggle: any facing other than FRONT is switched back to FRONT.
                if (_cameraView.facing == Facing.FRONT) {
                    _cameraView.facing = Facing.BACK
                    AnalyticsAnimalsLookalike.cameraChanged("back")
                } else {
                    _cameraView.facing = Facing.FRONT
                    AnalyticsAnimalsLookalike.cameraChanged("front")
                }

                // The animation plays on the camera container each time the lens is switched.
                val anim = AnimationUtils.loadAnimation(this@CustomCameraActivity, R.anim.animated_camera_view)
                _contCamera.startAnimation(anim)

            }
        })


        _btnShot.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The photo is not returned here; it arrives in onPictureTaken of the listener
                // registered above.
                _cameraView.takePicture()
            }
        })

        _btnClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Closing returns RESULT_CANCELED without writing anything to the file.
                setResult(Activity.RESULT_CANCELED)
                AnalyticsAnimalsLookalike.closeClickedCamera()
                finish()
            }
        })
    }


    /**
     * These views are never made visible again, because the activity finishes once the bitmap
     * callback runs.
     */
    fun startLoading() {
        _contCamera.visibility = View.INVISIBLE
        _cont.visibility = View.INVISIBLE

        _progressCamera.visibility = View.VISIBLE
    }


    companion object {

        private const val FILE_EXTRA = "FILE_EXTRA"

        /**
         * The result reaches the caller's onActivityResult with this requestCode, and the photo
         * can then be read from the same file.
         */
        fun startItForResult(context: Activity, file: File, requestCode: Int) {
            val myIntent = Intent(context, CustomCameraActivity::class.java)
            myIntent.putExtra(FILE_EXTRA, file.absolutePath)
            context.startActivityForResult(myIntent, requestCode)
        }
    }
}
