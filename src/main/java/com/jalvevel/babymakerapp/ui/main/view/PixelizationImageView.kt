/*
 * Shows a loaded image as a circular picture that starts coarsely pixelated and sharpens step by
 * step. load fetches the bitmap with Glide, stores it in mBitmap and posts startAnim to the
 * handler. Each startAnim call renders a pixelated copy into a reused bitmap, shrinks the factor
 * and re-posts itself through mStartAnimRunnable. The loop ends inside customImagePixelization
 * once blocks get too narrow: it cancels the runnable and fires the stop listener, while
 * removeAnim cancels without notifying.
 */
package com.jalvevel.babymakerapp.ui.main.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Handler
import android.util.AttributeSet
import android.widget.ImageView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import kotlin.math.min

class PixelizationImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ImageView(context, attrs, defStyleAttr) {

    var mBitmap: Bitmap? = null
    private var mUri = ""
    private var mPixelatedBitmap: Bitmap? = null
    /**
     * Handler() binds to the looper of the thread that builds the view, so every frame runs there.
     */
    val mHandler = Handler()
    /**
     * Block size as a fraction of the bitmap's width and height; load sets it to 0.2 and each
     * drawn frame multiplies it by 0.8.
     */
    private var mPix = 0f

    private var onStopAnim: () -> Unit = {}

    //结束动画后会调用
    fun setOnStopAnimListener(listener: () -> Unit) {
        onStopAnim = listener
    }

    fun load(url: String) {
        mUri = url
        mPix = 0.2f
        // Cancels any pending frame from an earlier image, so only the new image's loop runs once
        // it arrives.
        mHandler.removeCallbacks(mStartAnimRunnable)
        Glide.with(context)
            .asBitmap()
            .load(mUri)
            .listener(object : RequestListener<Bitmap> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: com.bumptech.glide.request.target.Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                    return false
                }

                override fun onResourceReady(resource: Bitmap?, model: Any?, target: com.bumptech.glide.request.target.Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    mBitmap = resource
                    mHandler.post {
                        startAnim()
                    }
                    // Returning true marks the result as handled; the view is only updated by
                    // startAnim, not through a Glide target.
                    return true
                }
            }).submit()
    }

    /**
     * With a 500 px wide bitmap, blocks are 100 px, then 80, 64 and so on. Frame 18 uses 2 px
     * blocks, and the next call gets 1 px, so it stops without drawing.
     */
    fun startAnim() {
        val bitmap = mBitmap ?: return
        val isDrawn = customImagePixelization(mPix, bitmap)

        if (isDrawn) {
            // Each frame wraps the same reused mPixelatedBitmap in a new circular drawable.
            setImageDrawable(RoundedBitmapDrawableFactory.create(context.resources, mPixelatedBitmap).apply { isCircular = true })
            mPix *= 0.8f
            mHandler.postDelayed(mStartAnimRunnable, 300)
        }
    }

    fun removeAnim() {
        mHandler.removeCallbacks(mStartAnimRunnable)
    }

    private fun stopAnim() {
        mHandler.removeCallbacks(mStartAnimRunnable)
        onStopAnim()
    }

    private val mStartAnimRunnable = object : Runnable {
        override fun run() {
            startAnim()
        }
    }


    fun customImagePixelization(pixelizationFactor: Float, bitmap: Bitmap): Boolean {
        val width = bitmap.width
        val height = bitmap.height
        // Reuses the output bitmap and recreates it only when the source's width or height
        // differs.
        if (mPixelatedBitmap == null) {
            mPixelatedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        } else {
            if (width != mPixelatedBitmap!!.width) {
                mPixelatedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            } else if (height != mPixelatedBitmap!!.height) {
                mPixelatedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            }
        }

        var blockSizeX = (width * pixelizationFactor).toInt()
        val blockSizeY = (height * pixelizationFactor).toInt()
        // Only the horizontal block size ends the animation.
        if (blockSizeX < 2) {
            stopAnim()
            return false
        }
        if (blockSizeX <= 0) blockSizeX = 1
        // A very wide image can truncate height times factor to 0, so the vertical step is held at
        // 1.
        val blockY = if (blockSizeY <= 0) 1 else blockSizeY

        val pixelColors = IntArray(width * height)
        bitmap.getPixels(pixelColors, 0, width, 0, 0, width, height)
        val colors = IntArray(blockSizeX * blockY)
        // Walks the image in blocks; blocks on the right and bottom edges are clipped to the
        // bitmap.
        for (row in 0 until height step blockY) {
            for (col in 0 until width step blockSizeX) {
                val rowEnd = row + blockY
                val colEnd = col + blockSizeX
                var sumR = 0
                var sumG = 0
                var sumB = 0
                var cnt = 0
                for (px in col until min(colEnd, width)) {
                    for (py in row until min(rowEnd, height)) {
                        val color = pixelColors[py * width + px]
                        sumR += Color.red(color)
                        sumG += Color.green(color)
                        sumB += Color.blue(color)
                        cnt++
                    }
                }
                // cnt is at least 1 because every block starts inside the bitmap. Alpha is
                // dropped, so the output is opaque.
                val avgColor = Color.rgb(sumR / cnt, sumG / cnt, sumB / cnt)
                // Set the averaged color for all pixels in the block
                colors.fill(avgColor)
                // The stride is the clipped block width. This still works because colors holds one
                // uniform color.
                mPixelatedBitmap!!.setPixels(
                    colors, 0, min(blockSizeX, width - col),
                    col, row, min(blockSizeX, width - col), min(blockY, height - row)
                )
            }
        }
        return true
    }
}
