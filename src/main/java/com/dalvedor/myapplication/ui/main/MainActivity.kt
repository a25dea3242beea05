/*
 * Home screen that lists modules in a vertical RecyclerView fed by AppModulManager. Tapping a
 * module row opens the feature screen that matches its id. Tapping the title opens the settings
 * dialog, right away in debug mode or otherwise after a quick streak of taps. Analytics start is
 * logged on create, and the Tenjin SDK connects on every resume.
 */
package com.dalvedor.myapplication.ui.main

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.newface.ConfigNewFace
import com.example.newface.ui.GalleryActivity
import com.jalvevel.lookalikeanimals.ui.MainLookalikeAnimalActivity
import com.jalvevel.lovecompatibilityapp.ui.selected_znak.ActivityLoveCompatibility
import com.jalvevel.twinman.ui.loadPhoto.ActivityTwinLoadPhoto
import com.tenjin.android.TenjinSDK
import com.dalvedor.fortunecookie.ui.CookieActivity
import com.dalvedor.greetyfy.ui.cardslist.startactivity.BirthdayActivity
import com.dalvedor.greetyfy.ui.cardslist.startactivity.HolidayActivity
import com.dalvedor.greetyfy.ui.cardslist.startactivity.LifestyleActivity
import com.dalvedor.myapplication.R
import com.dalvedor.myapplication.logics.AnalyticsService
import com.dalvedor.myapplication.logics.AppModulManager
import com.dalvedor.myapplication.logics.PropertyMainApp
import com.dalvedor.myapplication.models.AppModulsId
import com.dalvedor.myapplication.ui.settings.SettingsFragment
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity: AppCompatActivity() {
    // Number of taps in the current streak; reset to 0 after 300 ms without a tap.
    var countClick = 0
    // Runs the delayed streak reset; its pending posts are cleared on each tap.
    val handlerSettingsButton = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        AnalyticsService.getInstance().startApp()

        initAppModuls()
    }

    private fun initAppModuls() {
        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        val recyclerView = _recyclerViewAppModuls.also { it.layoutManager = layoutManager }
        val adapter = AppModulsAdapter(AppModulManager.getInstance().getAll())
        recyclerView.adapter = adapter

        // Ajustes: siempre en modo debug, si no tras varios toques rápidos sobre el título
        _title.setOnClickListener {
            if (PropertyMainApp.isDebugMode())
                SettingsFragment().show(supportFragmentManager, "settings")
            else {
                // The check runs before the increment, so the sixth tap opens settings: taps 1 to
                // 5 raise the count from 0 to 5, and tap six sees 5. Later taps push the count
                // past 5 and do nothing until a pause resets it.
                if (countClick == 5) SettingsFragment().show(supportFragmentManager, "settings")
                // Cancels the previous reset, so only a 300 ms gap after the last tap ends the
                // streak.
                handlerSettingsButton.removeCallbacksAndMessages(null)
                countClick++
                handlerSettingsButton.postDelayed({ countClick = 0 }, 300)
            }
        }

        // Each click first clears the shared gallery style, so a style set by an earlier CCCR or
        // DECADES click does not carry over to THROUGH_CENTURIES.
        adapter.setOnClickItem { model ->
            ConfigNewFace.instance.style = null

            when(model.id) {
                AppModulsId.CCCR -> {
                    val intent = Intent(this, GalleryActivity::class.java)
                    // The style is set before startActivity, so it is already in place when the
                    // gallery opens.
                    ConfigNewFace.instance.style = "cccr"
                    startActivity(intent)
                }

                AppModulsId.DECADES -> {
                    val intent = Intent(this, GalleryActivity::class.java)
                    ConfigNewFace.instance.style = "decades"
                    startActivity(intent)
                }

                // Same gallery, with the style left null.
                AppModulsId.THROUGH_CENTURIES -> startActivity(Intent(this, GalleryActivity::class.java))

                AppModulsId.ANIMALS_LOOK_A_LIKE -> MainLookalikeAnimalActivity.start(this)

                AppModulsId.BIRTHDAY -> startActivity(Intent(this, BirthdayActivity::class.java))
                AppModulsId.COOKIE -> startActivity(Intent(this, CookieActivity::class.java))
                AppModulsId.LIFESTYLE -> startActivity(Intent(this, LifestyleActivity::class.java))
                AppModulsId.HOLIDAYS -> startActivity(Intent(this, HolidayActivity::class.java))

                AppModulsId.BABY_MAKER -> com.jalvevel.babymakerapp.ui.main.MainActivity.startBabyMaker(this)
                AppModulsId.LOOK_A_LIKE -> ActivityTwinLoadPhoto.start(this)

                AppModulsId.LOVE_COMPATIBILITY -> startActivity(Intent(this, ActivityLoveCompatibility::class.java))

                else -> {}
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Connects with the API key from string resources each time the screen returns to the
        // foreground, not only on first launch.
        TenjinSDK.getInstance(this,
            getString(R.string.tenjin_api_key)).connect()
    }
}
