/*
 * Shows one saved image full screen, with buttons to share it, delete it or close the screen. The
 * image path arrives as an intent extra. onCreate reads the path and passes it to initUi, which
 * loads the image with Glide and wires the three buttons only when the path is non-empty. With an
 * empty path, no button gets a handler.
 */
package com.jalvevel.twinman.ui.gallery

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.jalvevel.twinman.R
import com.jalvevel.twinman.logic.AnalyticsTwin
import com.jalvevel.twinman.ui.shareapp.AppListFragment
import kotlinx.android.synthetic.main.activity_gallery_lookalike.*
import java.io.File

class GalleryActivityLookalike : AppCompatActivity() {

    companion object {
        private const val EXTRA_PATH = "path"

        fun start(context: Context, path: String) {
            val intent = Intent(context, GalleryActivityLookalike::class.java)
            intent.putExtra(EXTRA_PATH, path)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery_lookalike)
        val path = intent.getStringExtra(EXTRA_PATH)!!
        initUi(path)
    }

    private fun initUi(path: String?) {
        if (path != null && path.isNotEmpty()) {
            AnalyticsTwin.openCustomGallery()
            val imgFile = File(path)

            Glide.with(this).load(imgFile).into(_image)

            _btnSend.setOnClickListener { shareFile(imgFile) }
            _btnDelete.setOnClickListener { deleteFile(imgFile) }
            _btnClose.setOnClickListener { finish() }
        }
    }

    private fun deleteFile(imgFile: File) {
        // The activity finishes and the deletion is logged whether or not delete returns true.
        imgFile.delete()
        AnalyticsTwin.deleteFromCustomGallery()
        finish()
    }

    private fun shareFile(imgFile: File) {
        // The dialog gets the path string rather than the File, and this activity stays open
        // underneath it.
        val path = imgFile.path
        val appListDialog = AppListFragment.newInstance(path)
        appListDialog.show(supportFragmentManager, "app list")
        AnalyticsTwin.shareFromCustomGallery()
    }
}
