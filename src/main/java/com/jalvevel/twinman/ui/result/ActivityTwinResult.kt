/*
 * Shows a face-match result screen: the user's photo beside the first three matches of a TwinModel
 * passed in the launching Intent, with names, similarity percentages, a vote row and a share
 * button. onCreate sizes the image tiles from the screen width, loads the images with Glide, wires
 * the click listeners and logs analytics events. Sharing draws the _bgShare card into a bitmap,
 * rescales it to 1000 pixels wide and writes it as a JPEG under FileService's directory. It then
 * hands that path to an AppListFragment dialog whose callbacks report save, send and cancel.
 */
package com.jalvevel.twinman.ui.result

import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.material.snackbar.Snackbar
import com.jalvevel.twinman.R
import com.jalvevel.twinman.logic.AnalyticsTwin
import com.jalvevel.twinman.logic.DisplayHelper
import com.jalvevel.twinman.logic.FileService
import com.jalvevel.twinman.model.TwinModel
import com.jalvevel.twinman.ui.gallery.GalleryActivityLookalike
import com.jalvevel.twinman.ui.shareapp.AppListFragment

import java.io.File
import java.io.FileOutputStream
import java.util.Date

class ActivityTwinResult : AppCompatActivity() {

    lateinit var mTwinModel: TwinModel

    companion object {
        private const val EXTRA_TWIN_MODEL = "EXTRA_TWIN_MODEL"
        /**
         * Launches with startActivityForResult, so the caller receives the RESULT_OK set in
         * onCreate. The TwinModel travels as a Serializable extra under EXTRA_TWIN_MODEL and is
         * cast back in onCreate.
         */
        fun start(context: Activity, twinModel: TwinModel, requestCode: Int) {
            val intent = Intent(context, ActivityTwinResult::class.java)
            intent.putExtra(EXTRA_TWIN_MODEL, twinModel)
            context.startActivityForResult(intent, requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The result is set before anything else, so it is already in place however the screen
        // closes.
        setResult(Activity.RESULT_OK)
        setContentView(R.layout.activity_result_twin)

        // The code below indexes result[0] to result[2], so the model must hold at least three
        // matches.
        mTwinModel = intent.getSerializableExtra(EXTRA_TWIN_MODEL) as TwinModel

        // One tile's width is the screen width minus 24dp margins on both sides and three 8dp
        // gaps, split over four tiles. For example, if the screen is 1080px and dpToPx(24) and
        // dpToPx(8) give 72 and 24, the width is (1080 - 144 - 72) / 4 = 216px.
        val width: Int = (DisplayHelper.getWidthPixels() -
            DisplayHelper.dpToPx(24) * 2 - DisplayHelper.dpToPx(8) * 3) / 4
        findViewById<ImageView>(R.id._seleb1).layoutParams.width = width
        findViewById<ImageView>(R.id._seleb1).layoutParams.height = width
        findViewById<ImageView>(R.id._seleb2).layoutParams.width = width
        findViewById<ImageView>(R.id._seleb2).layoutParams.height = width
        findViewById<ImageView>(R.id._seleb3).layoutParams.width = width
        findViewById<ImageView>(R.id._seleb3).layoutParams.height = width

        findViewById<ImageView>(R.id._userPhoto).layoutParams.width = width
        findViewById<ImageView>(R.id._userPhoto).layoutParams.height = width
        // Both the disk and memory caches are bypassed, so a new photo written to the same file is
        // shown rather than a cached earlier one.
        Glide.with(this)
            .load(FileService.instance.filePhoto)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .centerCrop()
            .into(findViewById<ImageView>(R.id._userPhoto))

        // Each match image is fetched by appending that match's url to a fixed base address.
        Glide.with(this).load("http://photos.example/" + mTwinModel.result[0].url).centerCrop()
            .into(findViewById<ImageView>(R.id._seleb1))
        Glide.with(this).load("http://photos.example/" + mTwinModel.result[1].url).centerCrop()
            .into(findViewById<ImageView>(R.id._seleb2))
        Glide.with(this).load("http://photos.example/" + mTwinModel.result[2].url).centerCrop()
            .into(findViewById<ImageView>(R.id._seleb3))


        // The starting card height is 4.3 tile widths, so 216px tiles give 928px. The delayed task
        // below replaces this height.
        findViewById<CardView>(R.id._bgShare).layoutParams.height = (width * 4.3).toInt()
        findViewById<ImageView>(R.id._bgShare_).layoutParams.height = (width * 4.3).toInt()

        findViewById<TextView>(R.id._seleb1Name).text = mTwinModel.result[0].name
        findViewById<TextView>(R.id._seleb1Percent).text = "" + mTwinModel.result[0].similarity + "%"
        findViewById<TextView>(R.id._seleb2Name).text = mTwinModel.result[1].name
        findViewById<TextView>(R.id._seleb2Percent).text = "" + mTwinModel.result[1].similarity + "%"
        findViewById<TextView>(R.id._seleb3Name).text = mTwinModel.result[2].name
        findViewById<TextView>(R.id._seleb3Percent).text = "" + mTwinModel.result[2].similarity + "%"

        // The bounce animation on the share button is started once, here.
        val btnShareAnimation = this.let {
            AnimatorInflater.loadAnimator(it, R.animator.animated_bounced) as AnimatorSet
        }.apply {
            setTarget(findViewById<TextView>(R.id._btnShare))
            if (!isRunning)
                start()
        }

        findViewById<TextView>(R.id._btnShare).setOnClickListener {
            AnalyticsTwin.shareClicked(mTwinModel)
            createBitmapFromContent()
        }
        findViewById<ImageView>(R.id._btnExit).setOnClickListener {
            finish()
        }

        val arrayViewSmile = arrayListOf(
            findViewById<View>(R.id._smile1),
            findViewById(R.id._smile2),
            findViewById(R.id._smile3),
            findViewById(R.id._smile4),
            findViewById(R.id._smile5)
        )
        val arrayViewSmileTxt = arrayListOf(
            findViewById<TextView>(R.id._smileTxt1),
            findViewById(R.id._smileTxt2),
            findViewById(R.id._smileTxt3),
            findViewById(R.id._smileTxt4),
            findViewById(R.id._smileTxt5)
        )

        // Each smiley hides the whole vote group after one tap and reports the label at the same
        // index. Because of this, the two lists must keep the same order.
        for (smileView in arrayViewSmile) {
            smileView.setOnClickListener {
                findViewById<androidx.constraintlayout.widget.Group>(R.id.smileGroup).visibility =
                    View.GONE
                AnalyticsTwin.voteClicked(mTwinModel, arrayViewSmileTxt[arrayViewSmile.indexOf(smileView)].text.toString())
            }
        }

        // After 100ms the card becomes a square of the content width (936px in the example above),
        // and the app name is pushed down by four fifths of that (748px). invalidate and
        // requestLayout make the new layout params take effect.
        Handler().postDelayed({
            findViewById<CardView>(R.id._bgShare).layoutParams.height =
                DisplayHelper.getWidthPixels() - DisplayHelper.dpToPx(24) * 2
            findViewById<ImageView>(R.id._bgShare_).layoutParams.height =
                DisplayHelper.getWidthPixels() - DisplayHelper.dpToPx(24) * 2
            findViewById<CardView>(R.id._bgShare).invalidate()
            findViewById<CardView>(R.id._bgShare).requestLayout()
            findViewById<TextView>(R.id._nameApp).setPadding(
                0, (DisplayHelper.getWidthPixels() - DisplayHelper.dpToPx(24) * 2) * 4 / 5, 0, 0
            )

        }, 100)

        AnalyticsTwin.resultViewed(mTwinModel)

    }


    /**
     * Width and height come from the card's last layout pass, so the snapshot matches what is
     * currently on screen.
     */
    private fun createBitmapFromContent() {

        val viewWidth = findViewById<CardView>(R.id._bgShare).width
        val viewHeight = findViewById<CardView>(R.id._bgShare).height

        val bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        findViewById<CardView>(R.id._bgShare).draw(canvas)

        // size
        var wScale = 1000
        // This is the height for a 1000px-wide output that keeps the card's scaled aspect ratio. A
        // 936x936 card at scale 1 gives 1000x1000, and a 936x468 card gives 1000x500.
        var hScale = (findViewById<CardView>(R.id._bgShare).height * findViewById<CardView>(R.id._bgShare).scaleY).toInt() * 1000 /
            (findViewById<CardView>(R.id._bgShare).width * findViewById<CardView>(R.id._bgShare).scaleX).toInt()

        val bitmapScale = Bitmap.createScaledBitmap(bitmap, wScale, hScale, false)

        // The name is the current time in milliseconds plus _ll.jpg, so each share writes a new
        // file.
        val file = File("${FileService.instance.getDirectory().path}/${Date().time}_ll.jpg")
        file.createNewFile()
        val fileOutputStream = FileOutputStream(file)
        // The image is written at JPEG quality 100, then the stream is closed before the path is
        // shared.
        bitmapScale.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
        fileOutputStream.close()

        shareResult(file)
    }

    /**
     * Shows the share dialog for the saved file and registers its callbacks. A save shows a
     * Snackbar whose action opens the gallery screen on the saved path. Choosing an app logs
     * shareSuccess with the value the dialog passes, and closing the dialog logs shareCancelled.
     */
    private fun shareResult(file: File) {
        val dialog = AppListFragment.newInstance(file.absolutePath)
        dialog.show(supportFragmentManager, "AppShareList")
        dialog.onSaveListner { path ->
            Snackbar.make(findViewById<ImageView>(R.id.imageView2), getString(R.string.snackbar_saved), Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.snackbar_gallery)) {
                    GalleryActivityLookalike.start(this, path)
                }
                .show()
        }
        dialog.onSendingApplicationListner {
            AnalyticsTwin.shareSuccess(it, mTwinModel)
        }
        dialog.onClosedShare = {
            AnalyticsTwin.shareCancelled()
        }
    }
}
