/*
 * Shows the user's selfie, cropped around the detected face, beside the matched animal image, and
 * lets the user share the result, save it or leave the screen. A caller opens it through start
 * with a serialized AnimalLookalikeModel and then receives a result code. onCreate reads the
 * model, sizes the two tiles, crops the selfie and loads both images with Glide. Share and save
 * both go through createBitmapFromContent, which renders _bgShare to a new JPEG in FileService's
 * directory.
 */
package com.jalvevel.lookalikeanimals.ui

import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.material.snackbar.Snackbar
import com.jalvevel.lookalikeanimals.R
import com.jalvevel.lookalikeanimals.gallery.GalleryActivityLookalikeAnimals
import com.jalvevel.lookalikeanimals.logic_animals.AnalyticsAnimalsLookalike
import com.jalvevel.lookalikeanimals.logic_animals.DisplayHelper
import com.jalvevel.lookalikeanimals.logic_animals.FileService
import com.jalvevel.lookalikeanimals.models.AnimalLookalikeModel
import kotlinx.android.synthetic.main.activity_result_twin_animal.*
import java.io.File
import java.io.FileOutputStream
import java.util.Date

class ActivityAnimalsResult : AppCompatActivity() {

    companion object {
        private const val EXTRA_TWIN_MODEL = "EXTRA_TWIN_MODEL"

        /**
         * Uses startActivityForResult so the caller receives whichever result code the buttons set
         * before finish.
         */
        fun start(context: Activity, animalLookalike: AnimalLookalikeModel, requestCode: Int) {
            val intent = Intent(context, ActivityAnimalsResult::class.java)
            intent.putExtra(EXTRA_TWIN_MODEL, animalLookalike)
            context.startActivityForResult(intent, requestCode)
        }
    }

    lateinit var mLookalikeModel: AnimalLookalikeModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // RESULT_OK is set up front, so back or exit reports it; the change-photo and try-again
        // buttons replace it before finishing.
        setResult(Activity.RESULT_OK)
        setContentView(R.layout.activity_result_twin_animal)

        // The cast throws if the extra is missing or is another type.
        mLookalikeModel = intent.getSerializableExtra(EXTRA_TWIN_MODEL) as AnimalLookalikeModel

        // Each tile is half of the screen width minus 24dp margins on both sides and a 1dp gap.
        // For example, at 1080 px and 3x density: (1080 - 144 - 3) / 2 = 466, and the height is
        // 466 * 570 / 498 = 533, which keeps the 498:570 ratio.
        val tileWidth = (DisplayHelper.widthPixels - (DisplayHelper.dpToPx(24) * 2) - (DisplayHelper.dpToPx(1))) / 2
        val tileHeight = (tileWidth * 570) / 498

        _seleb1.layoutParams.width = tileWidth
        _seleb1.layoutParams.height = tileHeight

        _userPhoto.layoutParams.width = tileWidth
        _userPhoto.layoutParams.height = tileHeight

        // The server photo is decoded only for its width. The scale maps faceRect from
        // server-image pixels into selfie pixels, so with a 2000 px original and a 1000 px selfie,
        // a face x of 400 becomes 200. If decodeFile returns null, the width access throws.
        val original = BitmapFactory.decodeFile(FileService.instance.pathPhotoServer.path)
        val selfie = BitmapFactory.decodeFile(FileService.instance.pathPhoto.path)
        val scale = original.width.toFloat() / selfie.width.toFloat()

        val x = (mLookalikeModel.meta.faceRect.x / scale).toInt()
        val y = (mLookalikeModel.meta.faceRect.y / scale).toInt()
        val w = (mLookalikeModel.meta.faceRect.w / scale).toInt()
        val h = (mLookalikeModel.meta.faceRect.h / scale).toInt()

        // Widen the face rectangle by 35% on each side
        val offsetX = (w / 100) * 35
        // Integer division happens before the multiply, so padding grows in steps of 35 per whole
        // hundred pixels. A width of 150 gives 35 and a width of 99 gives 0.
        val offsetY = (h / 100) * 35

        val cropFinalW = w + (2 * offsetX)
        val cropFinalH = h + (2 * offsetY)

        val cropStartX = x - offsetX
        val cropStartY = y - offsetY

        // Falls back to the full photo if the crop is out of bounds
        val crop: Any = try {
            // The start is clamped to 0 and the end to the bitmap edge, and the size is the
            // clamped end minus the clamped start. For example, x = -20, crop width 300 and selfie
            // width 250 give start 0 and width 250. A zero or negative size makes createBitmap
            // throw, which selects the file fallback.
            Bitmap.createBitmap(selfie,
                    if (cropStartX < 0) 0 else cropStartX,
                    if (cropStartY < 0) 0 else cropStartY,
                    (if (selfie.width < cropStartX + cropFinalW) selfie.width else cropStartX + cropFinalW) - (if (cropStartX < 0) 0 else cropStartX),
                    (if (selfie.height < cropStartY + cropFinalH) selfie.height else cropStartY + cropFinalH) - (if (cropStartY < 0) 0 else cropStartY))
        } catch (e: Exception) {
            FileService.instance.pathPhoto
        }

        // crop is either a Bitmap or the File at pathPhoto, and Glide loads both. Both caches are
        // skipped, so a new photo written to the same path is not served from cache.
        Glide.with(this).load(crop).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).centerCrop().into(_userPhoto)
        Glide.with(this).load(mLookalikeModel.result.fullUrl).centerCrop().into(_seleb1)

        _titleAnimal.text = mLookalikeModel.result.title

        val animator = AnimatorInflater.loadAnimator(this, R.animator.animated_bounced) as AnimatorSet
        animator.setTarget(_btnShare)
        if (!animator.isRunning)
            animator.start()

        _btnShare.setOnClickListener {
            // Every tap renders and writes a separate JPEG file.
            shareResult(createBitmapFromContent())

            AnalyticsAnimalsLookalike.shareClicked(mLookalikeModel)
        }

        _btnSaveGallery.setOnClickListener {
            saveToGallery()

            AnalyticsAnimalsLookalike.gallerySaveClicked(mLookalikeModel)
        }

        _btnExit.setOnClickListener {
            finish()
        }

        // After 100 ms on the main thread, both share backgrounds are made square, with the screen
        // width less the 48dp margins as the side, and _bgShare becomes visible.
        // createBitmapFromContent needs _bgShare laid out at a non-zero size.
        Handler().postDelayed({
            _bgShare.layoutParams.height = DisplayHelper.widthPixels - (DisplayHelper.dpToPx(24) * 2)
            _bgShare_.layoutParams.height = DisplayHelper.widthPixels - (DisplayHelper.dpToPx(24) * 2)
            _bgShare.invalidate()
            _bgShare.requestLayout()
            _bgShare.visibility = View.VISIBLE
        }, 100)

        AnalyticsAnimalsLookalike.resultViewed(mLookalikeModel)

        _btnChangePhoto.setOnClickListener {
            AnalyticsAnimalsLookalike.clickedBtnChangePhotoLookalikeAnimals()
            setResult(MainLookalikeAnimalActivity.RESULT_CODE_START_CHANGE_PHOTO)
            finish()
        }

        _btnTryCat.setOnClickListener {
            AnalyticsAnimalsLookalike.clickedBtnTryAgainLookalikeAnimals()
            setResult(MainLookalikeAnimalActivity.RESULT_CODE_START_TRY_AGAIN_ANIMAL)
            finish()
        }
    }

    /**
     * The media-scan broadcast adds the rendered file to the device media store. The snackbar
     * action opens the gallery screen on that file's path.
     */
    fun saveToGallery() {
        val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        val contentUri = Uri.fromFile(createBitmapFromContent())
        mediaScanIntent.data = contentUri
        sendBroadcast(mediaScanIntent)

        Snackbar.make(imageView2, getString(R.string.snackbar_saved), Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.snackbar_gallery)) { GalleryActivityLookalikeAnimals.start(this, contentUri.path!!) }
                .show()
    }

    /**
     * Draws _bgShare at its laid-out size, then rescales it to 1000 px wide with the height taken
     * from the scale-adjusted aspect ratio. For example, 984x984 at scale 1 becomes 1000x1000. The
     * file name is the current epoch milliseconds, and the image is saved as JPEG at quality 100.
     */
    private fun createBitmapFromContent(): File {
        val bitmap = Bitmap.createBitmap(_bgShare.width, _bgShare.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        _bgShare.draw(canvas)

        val dstResizeW = 1000
        val w = (_bgShare.width * _bgShare.scaleX).toInt()
        val h = (_bgShare.height * _bgShare.scaleY).toInt()
        val dstResizeHeight = dstResizeW * h / w

        val scaledBitmap = Bitmap.createScaledBitmap(bitmap, dstResizeW, dstResizeHeight, false)

        val file = File(FileService.instance.directory.path + "/" + Date().time + "_ll.jpg")
        file.createNewFile()
        val fileOutputStream = FileOutputStream(file)
        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
        fileOutputStream.close()

        return file
    }

    /**
     * Opens the app-list sheet on the file. A save reports the path back for a snackbar, a chosen
     * app is logged as a share success, and closing the sheet is logged as cancelled.
     */
    private fun shareResult(file: File) {
        val sheet = AppListFragment.newInstance(file.absolutePath)
        sheet.show(supportFragmentManager, "AppShareList")

        sheet.onSaveListner { path ->
            Snackbar.make(imageView2, getString(R.string.snackbar_saved), Snackbar.LENGTH_LONG)
                    .setAction(getString(R.string.snackbar_gallery)) { GalleryActivityLookalikeAnimals.start(this, path) }
                    .show()
        }

        sheet.onSendingApplicationListner { app ->
            AnalyticsAnimalsLookalike.shareSuccess(app, mLookalikeModel)
        }

        sheet.onClosedShare = {
            AnalyticsAnimalsLookalike.shareCancelled()
        }
    }
}
