package com.example.newface.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.example.newface.R

/**
 * Lets the user pick a face photo from the gallery and hands its Uri, as text, to GenderActivity.
 * It stays open under the next screens, so the picked Uri stays readable and Back returns here.
 */
class GalleryActivity : AppCompatActivity() {

    companion object {
        private const val REQUEST_CODE_PERMISSION_WRITE = 1
        private const val REQUEST_CODE_GALLERY_PHOTO = 4
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_newface_gallery)

        findViewById<Button>(R.id._btGallery).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                checkPermissionGallery()
            }
        })
    }

    /**
     * LoadActivity writes the results into the public Downloads folder, so the write permission is
     * asked for before the pick.
     */
    private fun checkPermissionGallery() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            == PackageManager.PERMISSION_GRANTED
        ) {
            startGallery()
        } else {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                REQUEST_CODE_PERMISSION_WRITE
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // An interrupted permission request delivers empty results
        if (requestCode == REQUEST_CODE_PERMISSION_WRITE && grantResults.isNotEmpty() &&
            grantResults[0] == PackageManager.PERMISSION_GRANTED
        ) {
            startGallery()
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun startGallery() {
        val pickIntent = Intent(Intent.ACTION_GET_CONTENT)
        pickIntent.type = "image/*"
        startActivityForResult(pickIntent, REQUEST_CODE_GALLERY_PHOTO)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled pick leaves this screen as it is.
        if (requestCode == REQUEST_CODE_GALLERY_PHOTO && resultCode == RESULT_OK) {
            startActivity(
                Intent(
                    this,
                    GenderActivity::class.java
                ).putExtra("EXTRA_IMAGE_STR_URI", data!!.data.toString())
            )
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
