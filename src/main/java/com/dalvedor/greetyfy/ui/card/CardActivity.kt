/*
 * Shows one card image from a URL and lets the user share it. onCreate reads the URL from the
 * launching intent, attaches an empty view contract to the presenter, loads the image with Glide
 * and wires the close and share buttons. Sharing always passes through storage permission and then
 * a premium check: premium users share at once, and others go through a paywall activity whose OK
 * result also leads to sharing. The share step saves the image to a file, then hands a
 * FileProvider URI to a system send intent.
 */
package com.dalvedor.greetyfy.ui.card

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.StrictMode
import android.view.View
import android.view.View.OnClickListener
import android.webkit.MimeTypeMap
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider

import com.bumptech.glide.Glide
import com.dalvedor.greetyfy.JalvevelConfig
import com.dalvedor.greetyfy.R
import com.dalvedor.greetyfy.logick.analytics.AnalyticsService
import com.dalvedor.greetyfy.logick.helpers.ImageLoadHelpers
import com.jalvevel.babymakerapp.ui.helpers.PermissionHelper

import java.io.File

class CardActivity : AppCompatActivity() {

    /**
     * Created with the activity and typed as the contract interface, so only MvpPresenter methods
     * are reachable here.
     */
    private val mPresentor = CardPresenter.newInstance()
    private lateinit var mUrl: String

    /**
     * Has no body of its own; being inner, each instance keeps a reference to this activity.
     */
    inner class CardViewContract : CardContract.View


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_card)
        // The extra is required: if the intent lacks EXTRA_ID_URL, the non-null assertion throws
        // and the activity fails to start.
        mUrl = intent.getStringExtra(EXTRA_ID_URL)!!

        AnalyticsService.instance.cardOpen(mUrl)
        mPresentor.attachView(CardViewContract())

        findViewById<ImageButton>(R.id.edit_view_close).setOnClickListener(object : OnClickListener{
            override fun onClick(v: View?) {
                AnalyticsService.instance.editorBtCloseTap()
                finish()
            }

        })

        findViewById<TextView>(R.id.btn_share_card).setOnClickListener(object : OnClickListener{
            override fun onClick(v: View?) {
                AnalyticsService.instance.btCardSendTap(mUrl)
                // Leads to onPermissionObtained, either directly or later through
                // onRequestPermissionsResult.
                requestPermission()
            }

        })

        Glide.with(this).load(mUrl).into(findViewById<ImageView>(R.id._imageGif))
    }

    override fun onBackPressed() {
        super.onBackPressed()
        AnalyticsService.instance.editorBackTap()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == REQUEST_PERMISSION) {
            // Only the first result is checked, since a single permission is requested; an empty
            // array, as after a cancelled dialog, counts as a denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onPermissionObtained()
                AnalyticsService.instance.editorPermissionStorageYes()
            }else{
                AnalyticsService.instance.editorPermissionStorageNo()
            }
        }
    }


    private fun requestPermission() {
        if (!PermissionHelper.isPermissionGranted(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            PermissionHelper.requestPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                REQUEST_PERMISSION
            )
            AnalyticsService.instance.editorPermissionStorageOpen()
        } else {
            onPermissionObtained()
        }
    }

    private fun share(){
        // An unconfigured builder gives a VM policy with no checks enabled, and it replaces the
        // policy for the whole process, not just this screen.
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())

        startProgress()
        // The callback gets the saved image file; the shared path is its absolute path.
        ImageLoadHelpers.instance.saveFile(mUrl) { img ->
            stopProgress()
            val share = Intent(Intent.ACTION_SEND)
            share.type = "image/*"
            val imageUri = Uri.fromFile(img)
            share.putExtra(Intent.EXTRA_STREAM, imageUri)
            startShare(img.absolutePath)
        }
    }

    private fun onPermissionObtained() {
        if(JalvevelConfig.instance.isPremiumUser){
            share()
        }else{
            // The paywall is found through an intent action named by the config, and its result
            // returns with REQUEST_CODE_PAYWALL.
            startActivityForResult(Intent(JalvevelConfig.instance.nameIntentFilterPaywall).putExtra(EXTRA_LOCATION_APP, "Jalvevel"),
                REQUEST_CODE_PAYWALL
            )
        }

    }

    private fun startProgress(){
    }
    private fun stopProgress(){
    }


    fun startShare(shareFilePath: String) {
        val share = Intent(Intent.ACTION_SEND)
        // The MIME type comes from the text after the last dot, so "/x/card.gif" gives "gif" and
        // then "image/gif"; with no dot the index is -1 + 1 = 0 and the whole path is looked up.
        val shareFileExt = shareFilePath.substring(shareFilePath.lastIndexOf(".") + 1)
        share.type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(shareFileExt)
        AnalyticsService.instance.cardSendSave()
        share.putExtra(
            Intent.EXTRA_STREAM,
            FileProvider.getUriForFile(this,
                applicationContext.packageName + ".my.package.name.provider", File(shareFilePath))
        )
        startActivity(share)

    }

    companion object {
        const val EXTRA_ID_URL = "EXTRA_ID_URL"
        const val REQUEST_PERMISSION = 13
        private const val EXTRA_LOCATION_APP = "EXTRA_LOCATION_APP"
        private const val REQUEST_CODE_PAYWALL = 10101

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only an OK result from the paywall shares; cancelling does nothing.
        if (requestCode == REQUEST_CODE_PAYWALL && resultCode == Activity.RESULT_OK){
            share()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
