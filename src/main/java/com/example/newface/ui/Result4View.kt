/*
 * Shows four result images with a caption under each, laid out by one of two layouts chosen from
 * ConfigNewFace.instance.style. Both constructors run the same steps: inflate the layout, set each
 * image's height to half the screen width, then load bm0.jpg to bm3.jpg from the public Downloads
 * directory into the four ImageViews with 8dp rounded corners and Glide caching turned off. The
 * images are loaded during construction. The captions stay as the layout defines them until a
 * caller passes four strings to setTxt.
 */
package com.example.newface.ui

import android.content.Context
import android.os.Environment
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.example.newface.ConfigNewFace
import com.example.newface.R
import com.example.newface.logick.helpers.DisplayHelper
import java.io.File

class Result4View : LinearLayout {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Only "cccr" picks view_result_cccr; any other value, "decades" included, inflates
        // view_result4. Each layout needs ids _img1 to _img4 and _txt0 to _txt3, because the
        // lookups below and in setTxt throw if an id is absent.
        if (ConfigNewFace.instance.style == "cccr") {
            // attachToRoot is true, so the layout's views become children of this LinearLayout and
            // findViewById on this view can reach them.
            LayoutInflater.from(getContext()).inflate(R.layout.view_result_cccr, this, true)
            val _heshTeg = findViewById<TextView>(R.id._heshTeg)
            _heshTeg.paint
        } else if (ConfigNewFace.instance.style == "decades") {
            LayoutInflater.from(getContext()).inflate(R.layout.view_result4, this, true)
        } else {
            LayoutInflater.from(getContext()).inflate(R.layout.view_result4, this, true)
        }

        // Setting the height on the layout params before the first layout pass is enough for it to
        // apply. For example, on a 1080-pixel-wide screen each image is 540 px tall.
        val h = DisplayHelper.widthPixels / 2
        findViewById<ImageView>(R.id._img1).layoutParams.height = h
        findViewById<ImageView>(R.id._img2).layoutParams.height = h
        findViewById<ImageView>(R.id._img3).layoutParams.height = h
        findViewById<ImageView>(R.id._img4).layoutParams.height = h
        // The files are read only by the fixed names bm0.jpg to bm3.jpg in this directory, so
        // whatever produces them must use exactly these names here.
        val directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        if (!directory.exists()) {
            directory.mkdirs()
        }
        // Disk and memory caching are both off, so a file rewritten under the same name shows its
        // new content and not a cached bitmap. The 8dp radius is converted to pixels for
        // RoundedCorners.
        Glide.with(this)
            .load(File("${directory.path}/bm0.jpg"))
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .transform(RoundedCorners(DisplayHelper.dpToPx(8)))
            .into(findViewById<ImageView>(R.id._img1))
        Glide.with(this)
            .load(File("${directory.path}/bm1.jpg"))
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .transform(RoundedCorners(DisplayHelper.dpToPx(8)))
            .into(findViewById<ImageView>(R.id._img2))
        Glide.with(this)
            .load(File("${directory.path}/bm2.jpg"))
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .transform(RoundedCorners(DisplayHelper.dpToPx(8)))
            .into(findViewById<ImageView>(R.id._img3))
        Glide.with(this)
            .load(File("${directory.path}/bm3.jpg"))
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .transform(RoundedCorners(DisplayHelper.dpToPx(8)))
            .into(findViewById<ImageView>(R.id._img4))
    }

    /**
     * This constructor repeats the setup of the one above, so any change to the layout choice or
     * image loading must be made in both.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        if (ConfigNewFace.instance.style == "cccr") {
            LayoutInflater.from(getContext()).inflate(R.layout.view_result_cccr, this, true)
            val _heshTeg = findViewById<TextView>(R.id._heshTeg)
            _heshTeg.paint
        } else if (ConfigNewFace.instance.style == "decades") {
            LayoutInflater.from(getContext()).inflate(R.layout.view_result4, this, true)
        } else {
            LayoutInflater.from(getContext()).inflate(R.layout.view_result4, this, true)
        }

        val h = DisplayHelper.widthPixels / 2
        findViewById<ImageView>(R.id._img1).layoutParams.height = h
        findViewById<ImageView>(R.id._img2).layoutParams.height = h
        findViewById<ImageView>(R.id._img3).layoutParams.height = h
        findViewById<ImageView>(R.id._img4).layoutParams.height = h
        val directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        if (!directory.exists()) {
            directory.mkdirs()
        }
        Glide.with(this)
            .load(File("${directory.path}/bm0.jpg"))
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .transform(RoundedCorners(DisplayHelper.dpToPx(8)))
            .into(findViewById<ImageView>(R.id._img1))
        Glide.with(this)
            .load(File("${directory.path}/bm1.jpg"))
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .transform(RoundedCorners(DisplayHelper.dpToPx(8)))
            .into(findViewById<ImageView>(R.id._img2))
        Glide.with(this)
            .load(File("${directory.path}/bm2.jpg"))
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .transform(RoundedCorners(DisplayHelper.dpToPx(8)))
            .into(findViewById<ImageView>(R.id._img3))
        Glide.with(this)
            .load(File("${directory.path}/bm3.jpg"))
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .transform(RoundedCorners(DisplayHelper.dpToPx(8)))
            .into(findViewById<ImageView>(R.id._img4))
    }

    /**
     * Each argument goes to the caption with the same index, t0 to _txt0 through t3 to _txt3. It
     * can be called any time after construction, because the views are inflated in the
     * constructor.
     */
    fun setTxt(t0: String, t1: String, t2: String, t3: String) {
        findViewById<TextView>(R.id._txt0).text = t0
        findViewById<TextView>(R.id._txt1).text = t1
        findViewById<TextView>(R.id._txt2).text = t2
        findViewById<TextView>(R.id._txt3).text = t3
    }

}
