/*
 * Full-screen camera screen that takes one photo, writes it to a file path the caller chooses and
 * reports the outcome as an activity result. Callers start it through startItForResult, which
 * passes the target file's absolute path as an intent extra. onCreate reads that path, sets up the
 * camera view and registers a listener that turns the captured picture into a bitmap and saves it.
 * The shot button triggers the capture. The camera view is opened in onResume, closed in onPause
 * and destroyed in onDestroy, so it is held only while the screen is in the foreground.
 */
package com.jalvevel.babymakerapp.ui.customCamera

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import androidx.appcompat.app.AppCompatActivity
import com.jalvevel.babymakerapp.R
import com.jalvevel.babymakerapp.logick.AnalyticsBabyMaker
import com.jalvevel.babymakerapp.logick.helpers.ImageHelper
import com.otaliastudios.cameraview.BitmapCallback
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.controls.Facing
import com.otaliastudios.cameraview.controls.Flash
import com.otaliastudios.cameraview.controls.Mode
import kotlinx.android.synthetic.main.custom_camera_activity.*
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
        // The no-title feature has to be requested before setContentView adds content to the
        // window.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        setContentView(R.layout.custom_camera_activity)

        // Capture starts on the front camera in picture mode with flash off, and the switch button
        // below toggles the facing from there.
        _cameraView.mode = Mode.PICTURE
        _cameraView.facing = Facing.FRONT
        _cameraView.flash = Flash.OFF

        // startItForResult puts the target file's absolute path under this key; the listener below
        // reads the captured value.
        val pathImage =
            intent.getStringExtra(
                FILE_EXTRA
            )
        _cameraView.addCameraListener(object : CameraListener() {
            override fun onPictureTaken(result: PictureResult) {
                super.onPictureTaken(result)
                val imgFile =
                    File(
                        pathImage
                    )
                // The bitmap arrives through a callback. Both branches call finish, so every taken
                // picture closes the screen: a null bitmap gives RESULT_CANCELED, and a saved one
                // gives RESULT_OK.
                result.toBitmap(BitmapCallback { bitmap ->
                    if (bitmap == null) {
                        setResult(RESULT_CANCELED)
                    } else {
                        ImageHelper.saveBitmapByPath(
                            imgFile,
                            bitmap
                        )
                        setResult(RESULT_OK)
                    }
                    finish()
                })
            }
        })

        _btnChangeCamera.setOnClickListener {
            // The facing toggles between FRONT and BACK, and the analytics event records the
            // facing being switched to. The container animation replays on every switch.
            if (_cameraView.facing === Facing.FRONT) {
                _cameraView.facing = Facing.BACK
                AnalyticsBabyMaker.cameraVectorChanged(Facing.BACK.name)
            }
            else {
                AnalyticsBabyMaker.cameraVectorChanged(Facing.FRONT.name)
                _cameraView.facing = Facing.FRONT
            }
            _contCamera.startAnimation(AnimationUtils.loadAnimation(
                this,
                R.anim.animated_camera_view
            ))
        }

        _btnShot.setOnClickListener {
            AnalyticsBabyMaker.cameraPhotoCreated()
            _cameraView.takePicture()
        }

        _btnClose.setOnClickListener {
            AnalyticsBabyMaker.cameraCloseClicked()
            // Closing reports RESULT_CANCELED and saves no file.
            setResult(RESULT_CANCELED)
            finish()
        }
    }

  companion object {
      private const val FILE_EXTRA = "FILE_EXTRA"

      /**
       * The caller gets requestCode back in onActivityResult, with RESULT_OK only after the bitmap
       * has been written to file.
       */
      fun startItForResult(context: Activity, file: File, requestCode: Int) {
          val intent = Intent(context, CustomCameraActivity::class.java)
          intent.putExtra(FILE_EXTRA, file.absolutePath)
          context.startActivityForResult(intent, requestCode)
      }
  }


}
