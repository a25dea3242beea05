package com.jalvevel.babymakerapp.logick.helpers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Handler
import java.io.File
import java.io.FileOutputStream

/**
 * JPEG writing for the photo slots and the upload copies. Both lookalike modules use this one
 * helper as well.
 */
object ImageHelper {

    /** Longest side, in pixels, of the copy that is uploaded. */
    private const val SERVER_SIZE = 1024

    /**
     * Writes a downscaled JPEG copy of [src] beside it, named "<name>_server.jpg", on a worker
     * thread, then posts [complete] with the copy through [handler].
     */
    fun saveImageForServer(handler: Handler, src: File, complete: (File) -> Unit) {
        Thread {
            val copy = File(src.parentFile, src.nameWithoutExtension + "_server.jpg")
            val bitmap = decodeSampled(src.path, SERVER_SIZE)
            val scale = SERVER_SIZE.toFloat() / maxOf(bitmap.width, bitmap.height)
            val scaled = if (scale < 1f) Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt(),
                (bitmap.height * scale).toInt(), true) else bitmap
            saveBitmapByPath(copy, scaled)
            handler.post { complete(copy) }
        }.start()
    }

    /** Writes [bitmap] to [file] as JPEG on a worker thread, then posts [complete] through [handler]. */
    fun saveImageForClient(handler: Handler, bitmap: Bitmap, file: File, complete: (File) -> Unit) {
        Thread {
            saveBitmapByPath(file, bitmap)
            handler.post { complete(file) }
        }.start()
    }

    /** Writes [bitmap] to [file] as JPEG on the calling thread. */
    fun saveBitmapByPath(file: File, bitmap: Bitmap) {
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
    }

    /** Decodes the image behind [uri] at most 1024 px on its longest side, turned upright by its EXIF orientation. */
    fun handleSamplingAndRotationBitmap(context: Context, uri: Uri): Bitmap? {
        val resolver = context.contentResolver
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) } ?: return null
        options.inSampleSize = sampleSize(options, SERVER_SIZE)
        options.inJustDecodeBounds = false
        val bitmap = resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) } ?: return null
        val degrees = resolver.openInputStream(uri)?.use {
            when (ExifInterface(it).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                else -> 0f
            }
        } ?: 0f
        if (degrees == 0f) return bitmap
        val matrix = Matrix().apply { postRotate(degrees) }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    private fun decodeSampled(path: String, maxSize: Int): Bitmap {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, options)
        options.inSampleSize = sampleSize(options, maxSize)
        options.inJustDecodeBounds = false
        return BitmapFactory.decodeFile(path, options)
    }

    private fun sampleSize(options: BitmapFactory.Options, maxSize: Int): Int {
        var sample = 1
        while (maxOf(options.outWidth, options.outHeight) / (sample * 2) >= maxSize) sample *= 2
        return sample
    }
}
