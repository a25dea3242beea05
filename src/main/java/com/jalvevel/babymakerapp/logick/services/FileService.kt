/*
 * Builds the File handles for two fixed photo names inside a BabyMakerApp folder under the shared
 * Pictures directory. The directory getter creates that folder if it is missing. Two getters also
 * create an empty file, while the two path getters only build the File object.
 */
package com.jalvevel.babymakerapp.logick.services

import android.os.Environment
import android.os.StrictMode
import java.io.File

class FileService private constructor() {

    //region Singleton
    companion object {
        val instance: FileService by lazy { Holder.instance }
    }

    private object Holder { var instance = FileService() }

    //endregion
    val filePhoto: File
        get() {
            // Replaces the process VM policy with one that has no checks enabled, on every access.
            StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
            val photo = File(directory.path + "/photo_bnm_.jpg")
            // createNewFile does nothing if the file already exists, so earlier content is kept
            // rather than truncated.
            photo.createNewFile()
            return photo
        }

    val pathPhoto: File
        get() {
            StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
            // Same path as filePhoto, but nothing is created on disk.
            return  File(directory.path + "/photo_bnm_.jpg")
        }

    val filePhotoUserSecond: File
            get() {
                StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
                val photo = File(directory.path + "/photo_user_.jpg")
                photo.createNewFile()
                return photo
            }

    val pathPhotoUserSecond: File
        get() {
            StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
            return  File(directory.path + "/photo_user_.jpg")
        }

    //region Logick
    val directory: File
        get() {
            val directoryS = File(
                Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES
                ), "BabyMakerApp"
            )
            // mkdirs also creates any missing parents; its failure is ignored and the File is
            // returned anyway.
            if (!directoryS.exists()) directoryS.mkdirs()

            return directoryS
        }
    //endregion
}
