/*
 * Serves a single fixed location, photo_twin.jpg in a "cache" folder under the public Pictures
 * directory, through a lazily created singleton. filePhoto creates the file when it is absent;
 * pathPhoto only builds the path.
 */
package com.jalvevel.twinman.logic

import android.os.Environment
import android.os.StrictMode
import java.io.File

class FileService private constructor() {
    companion object {
        /**
         * The Holder object builds the only instance when it is first loaded.
         */
        val instance: FileService by lazy { Holder.INSTANCE }
    }

    val filePhoto: File
        get() {
            // Each read replaces the VM StrictMode policy with one that has no detections enabled.
            StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
            val file = File("${getDirectory().path}/photo_twin.jpg")
            // An existing file is left untouched (createNewFile returns false); throws IOException
            // if the directory cannot hold it.
            file.createNewFile()
            return file
        }

    val pathPhoto: File
        get() {
            StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
            return File("${getDirectory().path}/photo_twin.jpg")
        }

    fun getDirectory(): File {
        val file = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
            "cache"
        )
        if (!file.exists()) {
            // Creates the folder and any missing parents on first use.
            file.mkdirs()
        }
        return file
    }

    private object Holder {
        var INSTANCE = FileService()
    }
}
