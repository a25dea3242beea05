/*
 * A settings screen with no layout or content: start opens it from any context, and onCreate only
 * runs the base setup.
 */
package com.jalvevel.babymakerapp.ui.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class SecretSettingsActivity : AppCompatActivity() {

    companion object {
        /**
         * Launches with a plain explicit intent that carries no extras.
         */
        fun start(context: Context){
            context.startActivity(Intent(context, SecretSettingsActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

}
