/*
 * Loads images from URLs into views through Volley, keeps decoded bitmaps in in-memory LRU caches,
 * and saves downloaded images to a public Downloads subfolder. One shared instance holds a
 * byte-limited cache for card and large images and an entry-limited cache for icons. Bitmap loads
 * for views go through load, which also stores each result in the card cache, so icons land in
 * both caches. The view loaders tag the view with the url or the request before loading, so a view
 * that has been reused for another url does not receive the old image. saveFile chooses by
 * extension: gifs are fetched as raw bytes, and other images are decoded at screen size and
 * re-encoded as JPEG.
 */
package com.dalvedor.greetyfy.logick.helpers

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.collection.LruCache
import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.HttpHeaderParser
import com.android.volley.toolbox.ImageRequest
import com.dalvedor.greetyfy.JalvevelConfig
import com.dalvedor.greetyfy.logick.net.Net
import com.dalvedor.greetyfy.ui.DisplayHelper
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Date
import java.util.Vector

/**
 * The private constructor plus Holder means only one instance exists, and it is created on the
 * first access to instance.
 */
class ImageLoadHelpers private constructor() {
    companion object {
        val instance: ImageLoadHelpers by lazy { Holder.INSTANCE }

    }

    /**
     * Measured in bytes like CacheGif: the bitmaps' sizes may take up to an eighth of the heap.
     */
    private val mCacheImgCards = object : LruCache<String, Bitmap>((Runtime.getRuntime().maxMemory() / 8).toInt()) {
        override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount
    }
    /**
     * There is no sizeOf override here, so the limit is 100 bitmaps whatever their size, unlike
     * the byte-measured card cache.
     */
    private val mCacheIco = LruCache<String, Bitmap>(100)
    /**
     * The budget is 40% of the maximum heap in bytes; for example, a 256 MB heap gives about 102
     * MB.
     */
    private val mCacheGif = CacheGif(0.4f)
    private val downloaded = Vector<ImageView?>()

    val APP_NAME="Jalvevel"
    /**
     * Resolves to Downloads/Jalvevel when the instance is built; the save methods create the
     * folder when it is missing.
     */
    val DIRECTORY = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS + "/" + APP_NAME
        )
    val FORMAT_IMAGES="jpg"
    val FORMAT_GIF="gif"

    fun loadImgCards(url: String, img: ImageView, onError:(VolleyError?)->Unit) {
        (img.tag as? Request<*>)?.cancel()
        img.setImageDrawable(null)

        val tmp = mCacheImgCards.get(url)
        if (tmp != null) {
            img.setImageBitmap(tmp)
            return
        } else {
            // The view's width and height are 0 before layout, and Volley's ImageRequest treats 0
            // as no limit, so the image is then decoded at full size.
            img.tag=load(url, img.width, img.height) { err, img_bitmap ->
                if (img_bitmap != null) {
                    mCacheImgCards.put(url, img_bitmap)
                    img.setImageBitmap(img_bitmap)
                    //alpha
                    img.alpha = 0.0f
                    img.animate().alpha(1.0f)
                } else {
                    // The caller is told only about failures; a successful load has no callback.
                    onError(err)
                }
            }
        }
    }

    fun loadIcons(url: String, view: View, completion: ((VolleyError?) -> Unit)) {
        val tmp = mCacheIco.get(url)
        // The tag is set before the cache check, so a load still pending for an earlier url sees a
        // different tag and is dropped.
        view.tag=url
        if (tmp != null) {
            view.background= BitmapDrawable(JalvevelConfig.instance.resources, tmp)
            return
        } else {

            load(url, view.width, view.height) { err, img_bitmap ->
                // the view was rebound to another url meanwhile
                if(view.tag!=url) return@load
                if (img_bitmap != null) {
                    mCacheIco.put(url, img_bitmap)
                    view.background= BitmapDrawable(JalvevelConfig.instance.resources, img_bitmap)
                    //alpha
                    view.alpha = 0.0f
                    view.animate().alpha(1.0f)
                } else {
                    completion(err)
                }
            }

        }
    }

    ///Loade big Images
    fun loadMemory(url: String, view: View, completion: ((VolleyError?) -> Unit)) {
        // The url is also stored in the tag, and the callback compares against it to drop results
        // for a url the view no longer shows.
        val tag=view.hashCode().toString()
        view.tag=url
        loadMemory(url, view.width, view.height) { err, image, forStart ->
            // the view was rebound to another url meanwhile
            if(view.tag!=url) return@loadMemory
            if (image != null) {
                view.background= BitmapDrawable(JalvevelConfig.instance.resources, image)
                // forStart is true for cache hits, so images already in memory appear at once
                // without the fade-in.
                if (!forStart) {
                    //alpha
                    view.alpha = 0.0f
                    view.animate().alpha(1.0f)

                }
            }
            // Runs on every outcome that is not dropped: with null after success, and with the
            // error after a failure.
            completion(err)
        }

    }

    // the Boolean passed to completion is true when the bitmap came from the cache
    fun loadMemory(url: String, maxWidth: Int, maxHeight: Int, completion: ((VolleyError?, Bitmap?, Boolean) -> Unit)) {
        // Shares the card cache with loadImgCards, so a url loaded by either method is reused by
        // the other.
        val cached = mCacheImgCards.get(url)
        if (cached != null) {
            completion(null, cached, true)
            return
        } else {
            load(url, maxWidth, maxHeight) { err, bitmap ->
                if (bitmap != null) {
                    mCacheImgCards.put(url, bitmap)
                }
                completion(err, bitmap, false)
            }
        }
    }

    private fun load(url: String,
                     maxWidth: Int,
                     maxHeight: Int,
                     completion: (VolleyError?, Bitmap?) -> Unit):ImageRequest {
        // RGB_565 uses two bytes per pixel instead of four and keeps no alpha; CENTER_CROP
        // together with the bounds decides the decoded size.
        val result = ImageRequest(
                url,
                Response.Listener {
                    mCacheImgCards.put(url, it)
                    completion(null, it) },
                maxWidth, maxHeight,
                ImageView.ScaleType.CENTER_CROP,
                Bitmap.Config.RGB_565,
                Response.ErrorListener {
                    completion(it, null) })
        Net.addToRequestQueue(result, "")
        return result
    }


    /**
     * Decodes at no more than the display's pixel size; the result is also put in the card cache.
     */
    private fun loadImageUnderDisplay(url: String, completion: ((VolleyError?, Bitmap?)-> Unit)) {
        val result = ImageRequest(
                url,
                Response.Listener {
                    mCacheImgCards.put(url, it)
                    completion(null, it) },
            DisplayHelper.widthPixels,
            DisplayHelper.heightPixels,
                ImageView.ScaleType.CENTER_CROP,
                Bitmap.Config.RGB_565,
                Response.ErrorListener { completion(it, null) })
        Net.addToRequestQueue(result, "")
    }

    /**
     * The undecoded bytes at url.
     */
    private fun loadBytes(url: String, completion: ((VolleyError?, ByteArray?)-> Unit)) {
        // Volley calls parseNetworkResponse on a worker thread and deliverResponse on the main
        // thread, so completion gets the body bytes exactly as received.
        val result = object : Request<ByteArray>(Request.Method.GET, url, Response.ErrorListener { completion(it, null) }) {
            override fun parseNetworkResponse(response: NetworkResponse): Response<ByteArray> =
                Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response))

            override fun deliverResponse(response: ByteArray) = completion(null, response)
        }
        Net.addToRequestQueue(result, "")
    }

    /**
     * Returns a 32-character lowercase hex digest of the string's UTF-8 bytes, or the input itself
     * if MD5 is not available.
     */
    fun md5(s: String): String {
        val MD5 = "MD5"
        try {
            // Create MD5 Hash
            val digest: MessageDigest = MessageDigest
                    .getInstance(MD5)
            digest.update(s.toByteArray())
            val messageDigest: ByteArray = digest.digest()
            // Create Hex String
            val hexString = StringBuffer()
            for (aMessageDigest in messageDigest) {
                // Masking with 0xFF turns the signed byte into 0..255, so -1 gives "ff". Values
                // below 16 are padded to two digits, so the result is always 32 characters.
                val h = Integer.toHexString(0xFF and aMessageDigest.toInt()).padStart(2, '0')
                hexString.append(h)
            }
            return hexString.toString()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return s
    }

    ///save file
    fun saveFile(url: String, complete: (File)-> Unit) {
        // The query is removed before the extension test, so "a/b.gif?x=1" is checked as "a/b.gif"
        // and saved as a gif.
        if (ifGif(url.substringBefore('?'))) {
            saveGifFile(url,complete)
        } else {
            saveImageFile(url, complete)
        }
    }

    fun saveImageFile(url: String, complete: (File)-> Unit) {
        // A failed download saves nothing and does not call complete.
        loadImageUnderDisplay(url){ err, bitmap ->
            if (bitmap == null) return@loadImageUnderDisplay
            try {
                if (!DIRECTORY.exists()) {
                    val created: Boolean = DIRECTORY.mkdirs()
                    Log.d("saveImageFile", "" + created)
                }
                // The name uses the current time in milliseconds, for example
                // Jalvevel_1700000000000.jpg; two saves in the same millisecond get the same name.
                val img = File(
                        DIRECTORY,
                        APP_NAME + "_" + Date().time + "." + FORMAT_IMAGES
                )
                FileOutputStream(img).use { out ->
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                    complete(img)
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    fun saveGifFile(url: String, complete: (File)-> Unit) {
        // The gif's own bytes are saved, so it keeps its frames; a failed download saves nothing.
        loadBytes(url){ err, bytes ->
            if (bytes == null) return@loadBytes
            try {
                if (!DIRECTORY.exists()) {
                    DIRECTORY.mkdirs()
                }
                val img = File(
                        DIRECTORY,
                        APP_NAME + "_" + Date().time + "." + FORMAT_GIF
                )
                FileOutputStream(img).use { out ->
                    out.write(bytes)
                    complete(img)
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    fun findObject(obj: ImageView): Boolean {
        // Compares each element with ==, which for views that do not override equals means the
        // same instance.
        for (i in downloaded.indices) {
            if (downloaded.elementAt(i) == obj) {
                return true
            }
        }
        return false
    }


    private fun ifGif(path:String):Boolean{
        // Strings shorter than 5 characters never count, so ".gif" on its own is false; the match
        // is case-sensitive, so "x.GIF" is false too.
        return if(path.length<5) {
            false
        } else {
            path.substring(path.length-4)==".gif"
        }
    }

    private object Holder{
        var INSTANCE=ImageLoadHelpers()
    }
    class CacheGif(partOfMemory:Float):LruCache<String,ByteArray>((Runtime.getRuntime().maxMemory()*partOfMemory).toInt()){
        /**
         * Measures entries by byte count, so the size limit set in the constructor is a byte
         * budget.
         */
        override fun sizeOf(key: String, bytes: ByteArray): Int {
            return bytes.size
        }

    }



}
