/*
 * Shows a baby-making result: two parent photos, the baby photo and a title, and lets the user
 * capture that area as an image to share. The two start overloads put the photo paths, the gender
 * and a celebrity flag into the intent. onCreate reads them and hands them to ResultPresenter,
 * which calls back through the ResultView methods to fill the views. Sharing runs from the click
 * to the presenter, then to createBitmapFromContent, then to the presenter saving a JPEG, and
 * finally to shareResultFile, which opens the app list.
 */
package com.jalvevel.babymakerapp.ui.result

import android.Manifest.permission
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.material.snackbar.Snackbar
import com.jalvevel.babymakerapp.R
import com.jalvevel.babymakerapp.logick.helpers.DisplayHelper
import com.jalvevel.babymakerapp.models.BabyModel
import com.jalvevel.babymakerapp.models.CelebrityModel
import com.jalvevel.babymakerapp.ui.app_list.AppListFragment
import com.jalvevel.babymakerapp.ui.gallery.GalleryActivity
import com.jalvevel.babymakerapp.ui.helpers.PermissionHelper

import kotlinx.android.synthetic.main.activity_result.*

import java.io.File

class ResultActivity : AppCompatActivity(), ResultView {

    var mPresenter = ResultPresenter()

    companion object {
        private const val LOG_TAG = "ResultActivity"
        private const val EXTRA_CELEBRITY_NAME = "EXTRA_CELEBRITY_NAME"
        private const val EXTRA_CELEBRITY = "EXTRA_CELEBRITY"
        private const val EXTRA_BABY_URL = "EXTRA_BABY_URL"
        private const val EXTRA_BABY_GENDER = "EXTRA_BABY_GENDER"
        private const val EXTRA_RESULT_IS_CELEBRITY = "EXTRA_RESULT_IS_CELEBRITY"

        private const val REQUEST_CODE_PERMISSION = 123

        private const val RESULT_CHOOSER_CODE = 90

        // Without a celebrity, the celebrity path and name extras are left out, so initResult
        // reads them as null and the false flag sends the presenter down the second-user path.
        fun start(cnx : Context, baby : BabyModel) {
            val intent = Intent(cnx, ResultActivity::class.java)
            intent.putExtra(EXTRA_BABY_URL, baby.absoluteImgPath)
            intent.putExtra(EXTRA_BABY_GENDER, baby.gender)
            intent.putExtra(EXTRA_RESULT_IS_CELEBRITY, false)
            cnx.startActivity(intent)
        }

        // The true flag makes the presenter show the celebrity's photo and name as the second
        // parent.
        fun start(cnx : Context, celebrity : CelebrityModel, baby:BabyModel) {
            val intent = Intent(cnx, ResultActivity::class.java)
            intent.putExtra(EXTRA_CELEBRITY, celebrity.absoluteImgPath)
            intent.putExtra(EXTRA_BABY_URL, baby.absoluteImgPath)
            intent.putExtra(EXTRA_BABY_GENDER, baby.gender)
            intent.putExtra(EXTRA_CELEBRITY_NAME, celebrity.name)
            intent.putExtra(EXTRA_RESULT_IS_CELEBRITY, true)
            cnx.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature has to come before setContentView, because Android rejects feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_result)

        // Attached before initResult because onGetIntent immediately calls the view's setters back
        // through the presenter.
        mPresenter.attachView(this)

        initResult()

        // viewIsReady starts the storage permission check through checkPermission below.
        mPresenter.viewIsReady()
    }

    override fun hideTitleOverBaby() {
        findViewById<TextView>(R.id._txtTitle).visibility = View.GONE
    }

    private fun initResult() {
        val celebName = intent.getStringExtra(EXTRA_CELEBRITY_NAME)
        val celebPath = intent.getStringExtra(EXTRA_CELEBRITY)
        val babyUrl = intent.getStringExtra(EXTRA_BABY_URL)
        val babyGender = intent.getStringExtra(EXTRA_BABY_GENDER)
        val isCelebrity = intent.getBooleanExtra(EXTRA_RESULT_IS_CELEBRITY, false)

        // The listeners capture the extras read once here, so every share click reports the same
        // baby path and gender.
        _bt_share.setOnClickListener { mPresenter.onClickShare(celebName, babyUrl, babyGender!!, isCelebrity) }
        _btnBack.setOnClickListener { mPresenter.onClickBtnBack() }
        
        setPosition()

        mPresenter.onGetIntent(celebName, celebPath, babyGender, babyUrl, isCelebrity)
    }

    /**
     * Disk and memory caching are turned off so each load reads the file's current contents rather
     * than an image cached earlier under the same path.
     */
    override fun setFirstPhoto(filePhoto: File) {
        Glide.with(this)
            .load(filePhoto)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .circleCrop()
            .into(_img_you)
    }

    override fun setSecondPhoto(absolutePath: String) {
        Glide.with(this)
            .load(File(absolutePath))
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .circleCrop()
            .into(_img_celebrity)
    }

    override fun setTitleParent(celebrityName: String) {
        _txtNameCeleb.text = celebrityName
    }

    override fun setTitleParent() {
        _txtNameCeleb.text = getString(R.string.our_future_baby)
    }

    /**
     * Unlike the other two photo setters, the string is passed to Glide as is rather than wrapped
     * in a File.
     */
    override fun setPhotoBaby(babyUrl: String) {
        Glide.with(this)
            .load(babyUrl)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .circleCrop()
            .into(_img_baby)
    }

    override fun closeResult() {
        finish()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Ask again while the storage permission is denied, unless the user chose not to be asked
        if (requestCode == REQUEST_CODE_PERMISSION && grantResults.isNotEmpty() &&
            grantResults[0] != PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.shouldShowRequestPermissionRationale(this, permission.WRITE_EXTERNAL_STORAGE)) {
            // Only grantResults[0] is checked, which is WRITE_EXTERNAL_STORAGE because it is first
            // in the request built in checkPermission. The presenter's checkPermission routes
            // straight back to this activity's checkPermission, so the request repeats until it is
            // granted or the user opts out.
            mPresenter.checkPermission()
        }
    }

    override fun checkPermission() {
        // A request is made only when neither permission is held; if either one is granted,
        // nothing is asked.
        if (!PermissionHelper.isPermissionGranted(this, permission.WRITE_EXTERNAL_STORAGE) &&
            !PermissionHelper.isPermissionGranted(this, permission.READ_EXTERNAL_STORAGE)) {
            PermissionHelper.requestPermission(
                this, arrayOf(
                    permission.WRITE_EXTERNAL_STORAGE, permission.READ_EXTERNAL_STORAGE),
                REQUEST_CODE_PERMISSION)
        }
    }

    /**
     * Must run after layout, since Bitmap.createBitmap throws when the content's width or height
     * is 0.
     */
    override fun createBitmapFromContent() {
        val bitmap = Bitmap.createBitmap(
            _content.width,
            _content.height, Bitmap.Config.ARGB_8888
        )

        val canvas = Canvas(bitmap)
        _content.draw(canvas)

        // The drawing is rescaled by the view's scale factors. With scaleX and scaleY of 1 the
        // size is unchanged, while a 1044-px wide area at scaleX 0.5 becomes 522 px wide.
        val bitmapResult = Bitmap.createScaledBitmap(
            bitmap,
            (_content.width * _content.scaleX).toInt(),
            (_content.height * _content.scaleY).toInt(), false
        )

        mPresenter.onCompleteBitmapResult(bitmapResult)
    }

    override fun shareResultFile(file: File, urlBaby: String, genderBaby: String) {
        val filePath = file.absolutePath
        val fragment = AppListFragment.newInstance(filePath, urlBaby, genderBaby)
        fragment.show(supportFragmentManager, "AppShareList")
        // When the fragment reports a saved path, a snackbar offers an action that opens
        // GalleryActivity on that path.
        fragment.onSaveListner { path ->
            Snackbar.make(findViewById<ConstraintLayout>(R.id._mainView), getString(R.string.snackbar_saved), Snackbar.LENGTH_SHORT)
                .setAction(getString(R.string.snackbar_gallery)) {
                    GalleryActivity.start(this@ResultActivity, path);
                }
                .show()
        }
        fragment.onSendingApplicationListner { appName ->  }
    }

    // Sizes are scaled from a layout designed 586 units wide
    private fun setPosition(){
        // Take a screen 1080 px wide where 12 dp is 36 px: contentWidth is 1044, and Int division
        // then gives 445-px parent images, a 552-px baby image and a plus sign 320 by 185.
        var contentWidth = DisplayHelper.widthPixels - DisplayHelper.dpToPx(12)
        var titleHeight = contentWidth * 240 / 586
        var plusHeight = contentWidth * 104 / 586
        var normImageHeight = contentWidth * 250 / 586
        var bigImageHeight = contentWidth * 310 / 586
        var plusWidth = contentWidth * 180 / 586
        var plusMarginTop = contentWidth * 118 / 586

        // The content area's height is set to contentWidth, while its width comes from the layout.
        _content.layoutParams.height = contentWidth

        _img_you.layoutParams.height = normImageHeight
        _img_you.layoutParams.width = normImageHeight

        _img_celebrity.layoutParams.height = normImageHeight
        _img_celebrity.layoutParams.width = normImageHeight

        _img_baby.layoutParams.height = bigImageHeight
        _img_baby.layoutParams.width = bigImageHeight

        _plus.layoutParams.width = plusWidth
        _plus.layoutParams.height = plusHeight
    }
}
