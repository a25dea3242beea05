/*
 * Shows one image file full screen and lets the user share or delete it. start passes the file
 * path as an intent extra. onCreate requires that extra and hands it to initUi, which loads the
 * image with Glide and wires the share, delete and close buttons. Opening, sharing and deleting
 * each send an analytics event.
 */
package com.jalvevel.lookalikeanimals.gallery

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.jalvevel.lookalikeanimals.R
import com.jalvevel.lookalikeanimals.logic_animals.AnalyticsAnimalsLookalike
import com.jalvevel.lookalikeanimals.ui.AppListFragment
import java.io.File

class GalleryActivityLookalikeAnimals : AppCompatActivity() {
    companion object {
        private const val EXTRA_PATH = "path"
        fun start(context: Context, path: String) {
            val intent = Intent(context, GalleryActivityLookalikeAnimals::class.java)
            intent.putExtra(EXTRA_PATH, path)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery_lookalike_animals)

        // The !! throws if the activity was launched without the path extra, which happens when it
        // is not started through start.
        initUi(intent.getStringExtra(EXTRA_PATH)!!)
    }

    private fun initUi(path: String) {
        // With an empty path, the image is not loaded, no open event is sent, and no button gets a
        // listener.
        if (path.isNotEmpty()) {
            AnalyticsAnimalsLookalike.openCustomGallery()
            val file = File(path)
            Glide.with(this).load(file).into(findViewById<ImageView>(R.id._image))
            findViewById<LinearLayout>(R.id._btnSend).setOnClickListener {
                shareFile(file)
            }

            findViewById<LinearLayout>(R.id._btnDelete).setOnClickListener {
                deleteFile(file)
            }

            findViewById<View>(R.id._btnClose).setOnClickListener { finish() }
        }
    }


    /**
     * The result of delete is not checked, so the event is sent and the screen closes even if the
     * file stays.
     */
    private fun deleteFile(file: File) {
        file.delete()
        AnalyticsAnimalsLookalike.deleteFromCustomGallery()
        finish()
    }

    private fun shareFile(file: File) {
        AppListFragment.newInstance(file.path).show(supportFragmentManager, "app list")
        AnalyticsAnimalsLookalike.shareFromCustomGallery()
    }
}
