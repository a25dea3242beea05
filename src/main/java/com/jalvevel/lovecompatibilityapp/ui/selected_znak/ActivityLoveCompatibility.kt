/*
 * Lets the user pick their own sign and a partner's sign from two horizontal, snapping carousels,
 * then opens the compatibility details for that pair. Both lists are backed by the same sign
 * array, and each list has its own PagerSnapHelper. A scroll listener on each list passes the
 * snapped position back to its ZnakAdapter, so the centred item is drawn highlighted. The check
 * button goes straight to the details screen for premium users; everyone else sees the paywall
 * first and continues only if it returns RESULT_OK.
 */
package com.jalvevel.lovecompatibilityapp.ui.selected_znak

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.jalvevel.lovecompatibilityapp.LoveCompatibilityConfig
import com.jalvevel.lovecompatibilityapp.R
import com.jalvevel.lovecompatibilityapp.logic.AnalyticsLoveCompatibility
import com.jalvevel.lovecompatibilityapp.logic.DisplayHelper
import com.jalvevel.lovecompatibilityapp.model.HoroscopeHelper
import com.jalvevel.lovecompatibilityapp.ui.info_znak.ActivityInfoCompatibility
import java.util.Objects

class ActivityLoveCompatibility : AppCompatActivity() {

    /**
     * Backs both carousels, so a position from either list indexes straight into this one array.
     */
    private val arraySign = HoroscopeHelper.getBigArrayHoroscope()

    /**
     * The snap helpers are fields because the scroll listeners, the delayed initial snap and
     * startActivityInfoSign all ask them for the centred view.
     */
    lateinit var snapZnakListPartners: PagerSnapHelper
    lateinit var snapZnakListSelf: PagerSnapHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_love_compatibility)

        AnalyticsLoveCompatibility.startCompatibility()

        findViewById<ImageButton>(R.id._btnBack).setOnClickListener {
            AnalyticsLoveCompatibility.clickBtnBackMain()

            finish()
        }

        // Each list gets its own helper, so snap lookups resolve against that list's layout
        // manager.
        snapZnakListPartners = PagerSnapHelper()
        snapZnakListSelf = PagerSnapHelper()

        snapZnakListPartners.attachToRecyclerView(findViewById(R.id._listZnakPartners))
        snapZnakListSelf.attachToRecyclerView(findViewById(R.id._listZnakSelf))

        findViewById<RecyclerView>(R.id._listZnakPartners).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // The flag marks the top list: only the self list (true) shows the tag on its centred
        // item, and the partner list passes false.
        findViewById<RecyclerView>(R.id._listZnakPartners).adapter =
            ZnakAdapter(arraySign, false)

        findViewById<RecyclerView>(R.id._listZnakSelf).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        findViewById<RecyclerView>(R.id._listZnakSelf).adapter =
            ZnakAdapter(
                arraySign,
                true
            )

        findViewById<RecyclerView>(R.id._listZnakSelf).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            // Runs on every scroll step. It finds the view the snap helper would settle on, turns
            // it into an adapter position and hands that to the adapter, which rebinds the items
            // so only this one is drawn full size and opaque.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val layoutManager = findViewById<RecyclerView>(R.id._listZnakSelf).layoutManager!!
                val position =
                    layoutManager.getPosition(
                        snapZnakListSelf.findSnapView(
                            findViewById<RecyclerView>(R.id._listZnakSelf).layoutManager
                        )!!
                    )
                (Objects.requireNonNull(
                    findViewById<RecyclerView>(R.id._listZnakSelf).adapter
                ) as ZnakAdapter).updatePositionSnap(
                    position
                )
            }
        })


        findViewById<RecyclerView>(R.id._listZnakPartners).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            // Same as the self list's listener, applied to the partner list.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val layoutManager =
                    findViewById<RecyclerView>(R.id._listZnakPartners).layoutManager!!
                val position = layoutManager.getPosition(
                    snapZnakListPartners.findSnapView(
                        findViewById<RecyclerView>(R.id._listZnakPartners).layoutManager
                    )!!
                )
                (Objects.requireNonNull(
                    findViewById<RecyclerView>(R.id._listZnakPartners).adapter
                ) as ZnakAdapter).updatePositionSnap(
                    position
                )
            }
        })

        findViewById<TextView>(R.id._btnCheck).setOnClickListener {
            // Premium users skip the paywall; everyone else reaches the details screen only
            // through onActivityResult.
            if (LoveCompatibilityConfig.instance.isPremiumUser) {
                startActivityInfoSign()
            } else {
                // The paywall is launched by an intent action read from the config and tagged with
                // the screen it came from. REQUEST_CODE_PAYWALL lets onActivityResult recognise
                // its result.
                startActivityForResult(
                    Intent(LoveCompatibilityConfig.instance.nameIntentFilterPaywall)
                        .putExtra(EXTRA_LOCATION_APP, "LoveCompatibility"),
                    REQUEST_CODE_PAYWALL
                )
            }
        }

        // Both lists start at fixed positions, with the partner list one item ahead of the self
        // list. The delayed block below looks up these same positions, so the numbers must stay in
        // step.
        findViewById<RecyclerView>(R.id._listZnakPartners).scrollToPosition(601)
        findViewById<RecyclerView>(R.id._listZnakSelf).scrollToPosition(600)

        // Once laid out, snap both lists to their start items with a small extra offset
        val handler = Handler()
        handler.postDelayed({
            // An extra horizontal nudge of a tenth of a third of the screen width; for example, a
            // 1080 px screen gives 1080 / 3 / 10 = 36 px added to each snap distance.
            val width = DisplayHelper.widthPixels / 3 / 10

            // findViewByPosition needs the item to be laid out already, which is why this runs
            // after a delay. The result is how far the snap helper would scroll to centre that
            // view.
            var distance = snapZnakListSelf.calculateDistanceToFinalSnap(
                findViewById<RecyclerView>(
                    R.id._listZnakSelf
                ).layoutManager!!,
                findViewById<RecyclerView>(R.id._listZnakSelf).layoutManager!!
                    .findViewByPosition(600)!!
            )
            if (distance != null) {
                // scrollBy also fires the list's scroll listener, so the highlighted item is
                // updated after this initial snap as well.
                findViewById<RecyclerView>(R.id._listZnakSelf).scrollBy(
                    distance[0] + width,
                    distance[1]
                )
            }

            distance = snapZnakListPartners.calculateDistanceToFinalSnap(
                findViewById<RecyclerView>(
                    R.id._listZnakPartners
                ).layoutManager!!,
                findViewById<RecyclerView>(
                    R.id._listZnakPartners
                ).layoutManager!!.findViewByPosition(600 + 1)!!
            )
            if (distance != null) {
                findViewById<RecyclerView>(R.id._listZnakPartners).scrollBy(
                    distance[0] + width, distance[1]
                )
            }
        }, 100)
    }

    /**
     * Only RESULT_OK from the paywall request opens the details screen; any other result leaves
     * the user on this screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_PAYWALL) {
            if (RESULT_OK == resultCode) {
                startActivityInfoSign()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)

    }

    /**
     * Reads the item each snap helper currently centres and uses those positions as indexes into
     * arraySign. It passes the self sign first and the partner sign second, both to the details
     * screen and to analytics.
     */
    private fun startActivityInfoSign() {
        val positionPartner = findViewById<RecyclerView>(R.id._listZnakPartners).layoutManager!!
            .getPosition(
                snapZnakListPartners.findSnapView(findViewById<RecyclerView>(R.id._listZnakPartners).layoutManager)!!
            )
        val positionSelf = findViewById<RecyclerView>(R.id._listZnakSelf).layoutManager!!
            .getPosition(
                snapZnakListSelf.findSnapView(findViewById<RecyclerView>(R.id._listZnakSelf).layoutManager)!!
            )

        ActivityInfoCompatibility.start(this, arraySign[positionSelf], arraySign[positionPartner])
        AnalyticsLoveCompatibility.continueBtnClicked(arraySign[positionSelf], arraySign[positionPartner])
    }

    companion object {
        private const val EXTRA_LOCATION_APP = "EXTRA_LOCATION_APP"
        private const val REQUEST_CODE_PAYWALL = 101
    }
}
