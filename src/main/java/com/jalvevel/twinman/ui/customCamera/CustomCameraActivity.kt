/*
 * Shows a full-screen camera preview, takes one picture, saves it to a file path supplied by the
 * caller and then finishes with a result code. startItForResult puts the path into the intent, and
 * onCreate reads it back. onCreate also registers a listener that turns the captured picture into
 * a bitmap, saves it and sets RESULT_OK, or sets RESULT_CANCELED when no bitmap is produced. The
 * camera view is opened in onResume, closed in onPause and destroyed in onDestroy, so it follows
 * the activity lifecycle.
 */
package com.jalvevel.twinman.ui.customCamera

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import androidx.appcompat.app.AppCompatActivity
import com.jalvevel.babymakerapp.logick.helpers.ImageHelper
import com.jalvevel.twinman.R
import com.jalvevel.twinman.logic.AnalyticsTwin
import com.otaliastudios.cameraview.BitmapCallback
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.controls.Facing
import com.otaliastudios.cameraview.controls.Flash
import com.otaliastudios.cameraview.controls.Mode
import kotlinx.android.synthetic.main.custom_camera_activity.*
import java.io.File

class CustomCameraActivity : AppCompatActivity() {

    companion object {
        private const val FILE_EXTRA = "FILE_EXTRA"
        /**
         * The caller receives the outcome in onActivityResult under requestCode, and the picture
         * is in the file it passed here.
         */
        fun startItForResult(context: Activity, file: File, requestCode: Int) {
            val intent = Intent(context, CustomCameraActivity::class.java)
            intent.putExtra(FILE_EXTRA, file.absolutePath)
            context.startActivityForResult(intent, requestCode)
        }
    }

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
        // This must run before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.custom_camera_activity)

        // Each creation starts in picture mode with the front camera and the flash off.
        _cameraView.mode = Mode.PICTURE
        _cameraView.facing = Facing.FRONT
        _cameraView.flash = Flash.OFF

        // This is read once here and captured by the listener below; the non-null assertion there
        // requires that startItForResult supplied it.
        val filePath = intent.getStringExtra(FILE_EXTRA)

        // Saves the taken picture to the requested file and returns to the caller
        _cameraView.addCameraListener(object : CameraListener() {
            override fun onPictureTaken(result: PictureResult) {
                super.onPictureTaken(result)
                val file = File(filePath!!)
                result.toBitmap(object : BitmapCallback {
                    override fun onBitmapReady(bitmap: Bitmap?) {
                        if (bitmap == null) {
                            setResult(Activity.RESULT_CANCELED)
                        } else {
                            ImageHelper.saveBitmapByPath(file, bitmap)
                            setResult(Activity.RESULT_OK)
                        }
                        // Both branches reach finish, so one captured picture ends the activity
                        // either way.
                        finish()
                    }
                })
            }
        })

        _btnChangeCamera.setOnClickListener {
            // Any facing other than FRONT switches to FRONT, and the analytics label names the
            // side now active.
            if (_cameraView.facing == Facing.FRONT) {
                _cameraView.facing = Facing.BACK
                AnalyticsTwin.cameraChanged("back")
            } else {
                _cameraView.facing = Facing.FRONT
                AnalyticsTwin.cameraChanged("front")
            }
            // The container replays the loaded animation on every switch.
            _contCamera.startAnimation(AnimationUtils.loadAnimation(this@CustomCameraActivity, R.anim.animated_camera_view))
        }

        _btnShot.setOnClickListener {
            // This only starts the capture; the picture arrives asynchronously in the listener
            // registered in onCreate.
            _cameraView.takePicture()
        }

        _btnClose.setOnClickListener {
            // Closing returns RESULT_CANCELED and leaves the target file untouched.
            setResult(Activity.RESULT_CANCELED)
            AnalyticsTwin.closeClickedCamera()
            finish()
        }
    }
}
