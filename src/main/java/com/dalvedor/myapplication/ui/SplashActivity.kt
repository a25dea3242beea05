/*
 * Entry screen that shows nothing itself: it launches MainActivity, then the paywall for
 * non-premium users, and finishes so it is not left on the back stack.
 */
package com.dalvedor.myapplication.ui

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dalvedor.myapplication.logics.PropertyMainApp
import com.dalvedor.myapplication.ui.main.MainActivity
import com.dalvedor.myapplication.ui.paywall.PaywallActivity

class SplashActivity: AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = this

        startActivity(Intent(this, MainActivity::class.java))
        // Started after MainActivity so the paywall opens above the main screen.
        if(!PropertyMainApp.isPremium()) PaywallActivity.start(activity)
        finish()
    }
}
