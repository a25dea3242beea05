/*
 * Builds the animal module's photo paths in a "cache" folder under the public Pictures directory,
 * which directory recreates whenever it is missing. getFilePhoto and pathPhoto name the same
 * photo_animal.jpg, and both first set an empty VM StrictMode policy. The one instance comes from
 * Holder through a lazy property.
 */
package com.jalvevel.lookalikeanimals.logic_animals

import android.os.Environment
import android.os.StrictMode
import java.io.File

class FileService private constructor() {
    companion object {
        val instance: FileService by lazy { Holder.INSTANCE }
    }

    fun getFilePhoto(): File {
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
        val file = File("${directory.path}/photo_animal.jpg")
        // createNewFile does nothing if the file already exists, so an earlier photo's bytes stay
        // until they are overwritten.
        file.createNewFile()
        return file
    }

    val pathPhoto: File
        get() {
            StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
            return File("${directory.path}/photo_animal.jpg")
        }

    /**
     * The upload copy ImageHelper.saveImageForServer writes beside the photo.
     */
    val pathPhotoServer: File
        get() = File("${directory.path}/photo_animal_server.jpg")

    val directory: File
        get() {
            val file = File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "cache"
            )
            if (!file.exists()) {
                file.mkdirs()
            }
            return file
        }

    private object Holder {
        var INSTANCE = FileService()
    }
}
