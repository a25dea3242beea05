/*
 * Shows a blurred teaser screen to non-premium users and sends them to a paywall that is launched
 * by an intent action taken from ConfigNewFace. The paywall opens when the button is tapped and
 * also once, about 300 ms after creation. Each time the activity resumes, including on return from
 * the paywall, it checks premium status again. If the user is premium, it forwards the image URI
 * and gender extras it received to LoadActivity and finishes.
 */
package com.example.newface.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Handler
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.example.newface.ConfigNewFace
import com.example.newface.R
import com.example.newface.logick.helpers.DisplayHelper
import kotlin.math.roundToInt

class PlugActivity : AppCompatActivity() {

    companion object {
        private const val EXTRA_LOCATION_APP = "EXTRA_LOCATION_APP"
        private const val REQUEST_CODE_PAYWALL = 113
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plug)

        findViewById<FrameLayout>(R.id._cont).layoutParams.height = DisplayHelper.widthPixels

        val bitmap = blur(this, BitmapFactory.decodeResource(resources, R.mipmap.centuries))
        findViewById<View>(R.id._img).setBackgroundDrawable(BitmapDrawable(bitmap))

        findViewById<Button>(R.id._bt)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    startPaywall()
                }
            })

        // Opens the paywall automatically shortly after the screen is shown
        Handler().postDelayed(object : Runnable {
            override fun run() {
                startPaywall()
            }
        }, 300)
    }

    private fun startPaywall() {
        startActivityForResult(
            Intent(
                ConfigNewFace.instance.nameIntentFilterPaywall
            ).putExtra(EXTRA_LOCATION_APP, "StyleHange_${ConfigNewFace.instance.style}"),
            REQUEST_CODE_PAYWALL
        )
    }

    override fun onResume() {
        super.onResume()

        // This runs on first start and again after the paywall closes, so a purchase made there is
        // picked up here; the extras are passed on as received, even if they are null.
        if (ConfigNewFace.instance.isPremiumUser) {
            val strUri = intent.getStringExtra("EXTRA_IMAGE_STR_URI")
            val gender = intent.getStringExtra("EXTRA_GENDER")
            startActivity(
                Intent(
                    this,
                    LoadActivity::class.java
                ).putExtra("EXTRA_IMAGE_STR_URI", strUri)
                    .putExtra("EXTRA_GENDER", gender)
            )
            finish()
        }
    }

    fun blur(context: Context, image: Bitmap): Bitmap {
        // Scales the image to 40% before blurring, so a 1000x800 bitmap becomes 400x320, which
        // reduces the number of pixels the blur has to process.
        val inputWidth = (image.width * 0.4f).roundToInt()
        val inputHeight = (image.height * 0.4f).roundToInt()

        val inputBitmap = Bitmap.createScaledBitmap(image, inputWidth, inputHeight, false)
        // createBitmap copies the scaled bitmap, so the output allocation has the same size and
        // config as the input allocation.
        val outputBitmap = Bitmap.createBitmap(inputBitmap)

        val rs = RenderScript.create(context)

        val theIntrinsic: ScriptIntrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))

        val tmpIn: Allocation = Allocation.createFromBitmap(rs, inputBitmap)
        val tmpOut: Allocation = Allocation.createFromBitmap(rs, outputBitmap)

        // A radius of 10 lies within ScriptIntrinsicBlur's allowed range, which goes up to 25
        // pixels.
        theIntrinsic.setRadius(10f)
        theIntrinsic.setInput(tmpIn)
        theIntrinsic.forEach(tmpOut)

        tmpOut.copyTo(outputBitmap)
        // Destroying the context releases the script and allocations made in it.
        rs.destroy()

        return outputBitmap
    }
}
