/*
 * Shows one image file full-screen and lets the user share it, delete it or close the screen.
 * start passes the file path as an extra; onCreate reads it, and initUi loads the image with Glide
 * and wires the three buttons. Sharing opens AppListFragment with the file's path. Deleting
 * removes the file and finishes the activity.
 */
package com.jalvevel.babymakerapp.ui.gallery

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.jalvevel.babymakerapp.R
import com.jalvevel.babymakerapp.logick.AnalyticsBabyMaker
import com.jalvevel.babymakerapp.ui.app_list.AppListFragment
import kotlinx.android.synthetic.main.activity_gallery.*
import java.io.File

class GalleryActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery)

        // The !! throws if the activity is started without this extra.
        val path = intent.getStringExtra(EXTRA_PATH)!!

        initUi(path)
    }

    private fun initUi(path: String) {
        // With an empty path no image loads and no button gets a click handler, so even the close
        // button does nothing.
        if (path.isNotEmpty()) {
            AnalyticsBabyMaker.openCustomGallery()
            val imgFile = File(path)
            Glide.with(this).load(imgFile).into(_image)

            _btnSend.setOnClickListener {
                shareFile(imgFile)
            }
            _btnDelete.setOnClickListener {
                deleteFile(imgFile)
            }
            _btnClose.setOnClickListener {
                finish()
            }
       }
    }

    private fun deleteFile(imgFile: File) {
        // The return value of delete is not checked, so the event is logged and the screen closes
        // whether or not the file was removed.
        imgFile.delete()
        AnalyticsBabyMaker.deleteFromCustomGallery()
        finish()
    }

    private fun shareFile(imgFile: File) {
       val path = imgFile.path
       AppListFragment
            .newInstance(
                path
            )
            .show(
                supportFragmentManager,
                "app list"
            )
        AnalyticsBabyMaker.shareFromCustomGallery()
    }

    companion object {
        private const val EXTRA_PATH = "path"

        fun start(context: Context, path: String) {
            val intent = Intent(context, GalleryActivity::class.java)

            intent.putExtra(EXTRA_PATH, path)
            context.startActivity(intent)
        }
    }
}
