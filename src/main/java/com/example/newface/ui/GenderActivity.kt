/*
 * Lets the user choose one of two options, "m" or "g", for an image passed in as a string URI. It
 * then forwards the URI and the chosen code to LoadActivity for premium users, or to PlugActivity
 * for everyone else, and closes itself in both cases.
 */
package com.example.newface.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import com.example.newface.ConfigNewFace
import com.example.newface.R

class GenderActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gender)

        // The !! throws if the launching intent lacks this extra, so every caller must supply it.
        val strUri = intent.getStringExtra("EXTRA_IMAGE_STR_URI")!!

        findViewById<AppCompatButton>(R.id._btM).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                start(strUri, "m")
            }
        })

        findViewById<AppCompatButton>(R.id._btG).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                start(strUri, "g")
            }
        })


    }

    fun start(strUri: String, gender: String) {
        if (ConfigNewFace.instance.isPremiumUser) {
            startActivity(
                Intent(
                    this,
                    LoadActivity::class.java
                ).putExtra("EXTRA_IMAGE_STR_URI", strUri)
                    .putExtra("EXTRA_GENDER", gender)
            )
        } else {
            startActivity(
                Intent(
                    this, PlugActivity::class.java)
                    .putExtra("EXTRA_IMAGE_STR_URI", strUri)
                    .putExtra("EXTRA_GENDER", gender)
            )
        }
        // Finishing removes this screen from the back stack, so pressing back on the next screen
        // does not return to the choice.
        finish()
    }
}
