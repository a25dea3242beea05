package com.example.newface.ui

import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.util.Base64
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.example.newface.ConfigNewFace
import com.example.newface.R
import com.example.newface.logick.Network
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File
import java.io.IOException

/**
 * Uploads the photo for the style in ConfigNewFace.style and the gender, writes the four pictures of
 * the answer as bm0.jpg to bm3.jpg in the public Downloads folder and shows them with their
 * captions. It switches between progress, error and result views.
 */
class LoadActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_newface_load)

        findViewById<Button>(R.id._btBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })

        startRequest(
            intent.getStringExtra("EXTRA_IMAGE_STR_URI")!!,
            intent.getStringExtra("EXTRA_GENDER")!!
        )
    }

    /**
     * The answer is {"images": [four base64 JPEGs], "titles": [four captions]}. Both results are
     * posted through a Handler made on the main thread, and dropped if the screen is gone by then.
     */
    private fun startRequest(strUri: String, gender: String) {
        val handler = Handler()
        val headers = HashMap<String, String>()
        // Sent as a header so the server can answer in the app's language.
        headers["accept-language"] = ConfigNewFace.instance.language
        // A null style is the first one, "through the centuries"; for example "cccr_g".
        val dataset = "${ConfigNewFace.instance.style ?: "centuries"}_$gender"

        Thread {
            try {
                val bytes = contentResolver.openInputStream(Uri.parse(strUri))!!.use { it.readBytes() }
                val file = MultipartBody.Part.createFormData(
                    "file",
                    "photo.jpg",
                    RequestBody.create(MediaType.parse("multipart/form-data"), bytes)
                )
                val response = Network.instance.api.getFaceSwapBatch(
                    headers,
                    RequestBody.create(MediaType.parse("text/plain"), dataset),
                    RequestBody.create(MediaType.parse("text/plain"), "4"),
                    file
                ).execute()
                val body = response.body()
                    ?: throw IOException("object is null:code - ${response.code()} message - ${response.message()}")

                val images = body.getAsJsonArray("images")
                val titles = body.getAsJsonArray("titles").map { it.asString }
                val directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                directory.mkdirs()
                for (i in 0 until 4) {
                    File(directory, "bm$i.jpg").writeBytes(Base64.decode(images[i].asString, Base64.DEFAULT))
                }
                handler.post { if (!isDestroyed) showResult(titles) }
            } catch (e: Exception) {
                e.printStackTrace()
                handler.post { if (!isDestroyed) showError() }
            }
        }.start()
    }

    /**
     * Result4View reads bm0.jpg to bm3.jpg as it is built, so it is made only once they are written.
     */
    private fun showResult(titles: List<String>) {
        findViewById<View>(R.id._layoutProgress).visibility = View.GONE
        val result = Result4View(this)
        result.setTxt(titles[0], titles[1], titles[2], titles[3])
        findViewById<FrameLayout>(R.id._contResult).addView(result)
    }

    private fun showError() {
        findViewById<View>(R.id._layoutProgress).visibility = View.GONE
        findViewById<View>(R.id._layoutError).visibility = View.VISIBLE
    }
}
