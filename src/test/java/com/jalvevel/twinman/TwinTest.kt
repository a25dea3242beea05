/*
 * Robolectric tests of the celebrity lookalike app: photo loading, the paywall, the search against
 * StubServer, the three-match result screen, smiley voting, the share card, the gallery and the
 * camera. Photos are drawn with java.awt and written with ImageIO into a cache file, which
 * pickFromGallery hands to the loader as a gallery result. register adds apps to the shadow
 * package manager, both for the gallery picker and for a share target. waitFor idles the looper
 * first and then returns the first non-null value its lambda gives, so it can both wait for a
 * start and take that start off the queue.
 */
package com.jalvevel.twinman

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import com.jalvevel.twinman.logic.FileService
import com.jalvevel.twinman.model.TwinModel
import com.jalvevel.twinman.model.TwinResultModel
import com.jalvevel.twinman.ui.customCamera.CustomCameraActivity
import com.jalvevel.twinman.ui.gallery.GalleryActivityLookalike
import com.jalvevel.twinman.ui.loadPhoto.ActivityTwinLoadPhoto
import com.jalvevel.twinman.ui.result.ActivityTwinResult
import com.jalvevel.twinman.ui.shareapp.AppListFragment
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.controls.Facing
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import com.dalvedor.myapplication.Store
import com.dalvedor.myapplication.answerPermissions
import stubs.server.StubServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class TwinTest {

    /**
     * Set in setUp because each test gets a new application.
     */
    private lateinit var app: Application

    @Before
    fun setUp() {
        // Started before any loader exists, so every search has a server to reach.
        StubServer.start()
        app = RuntimeEnvironment.getApplication()
        // AppTwin's lazy instance outlives the test, so later tests point it at their own application.
        Store.start(paid = true)
        AppTwin.instance.mainApp = app
        // Both permissions are granted here; the camera test denies CAMERA again for itself.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        register("com.example.gallery", Intent.ACTION_GET_CONTENT, "image/*")
    }

    @Test
    fun premiumGalleryPhotoOpensTheThreeClosestCelebrities() {
        val loader = Robolectric.buildActivity(ActivityTwinLoadPhoto::class.java).setup().get()
        // A red top over a dark blue bottom; the test expects this photo to give these three names
        // in this order.
        pickFromGallery(loader, photo(Color(220, 40, 40), Color(30, 30, 120)))

        val result = waitFor { shadowOf(loader).nextStartedActivityForResult }
        assertEquals(ActivityTwinResult::class.java.name, result.intent.component!!.className)
        val screen = Robolectric.buildActivity(ActivityTwinResult::class.java, result.intent).setup().get()
        assertEquals(listOf("Ruby Blake", "Amber Stone", "Rex Coal"),
            listOf(R.id._seleb1Name, R.id._seleb2Name, R.id._seleb3Name).map { screen.findViewById<TextView>(it).text.toString() })
        val percents = listOf(R.id._seleb1Percent, R.id._seleb2Percent, R.id._seleb3Percent)
            .map { screen.findViewById<TextView>(it).text.toString().removeSuffix("%").toInt() }
        // The percents must already be in descending order.
        assertEquals(percents.sortedDescending(), percents)

        screen.findViewById<View>(R.id._btnExit).performClick()
        assertTrue(screen.isFinishing)
        // The exit code is forwarded to the loader by hand, after which the loader must be back at
        // its start state.
        shadowOf(loader).receiveResult(result.intent, shadowOf(screen).resultCode, null)
        assertEquals(View.INVISIBLE, loader.findViewById<View>(R.id._progressBarSearch).visibility)
        assertEquals(View.VISIBLE, loader.findViewById<View>(R.id._btnLoadSelfPhoto).visibility)
    }

    @Test
    @Config(qualifiers = "ru")
    fun aRussianLocaleGetsTheNamesInRussian() {
        val loader = Robolectric.buildActivity(ActivityTwinLoadPhoto::class.java).setup().get()
        pickFromGallery(loader, photo(Color(220, 40, 40), Color(30, 30, 120)))

        val result = waitFor { shadowOf(loader).nextStartedActivityForResult }
        val screen = Robolectric.buildActivity(ActivityTwinResult::class.java, result.intent).setup().get()
        // The ru qualifier gives the first name in Russian.
        assertEquals("Руби Блейк", screen.findViewById<TextView>(R.id._seleb1Name).text.toString())
    }

    @Test
    fun nonPremiumSearchesOnlyAfterThePaywallSaysOk() {
        Store.start(paid = false)
        val loader = Robolectric.buildActivity(ActivityTwinLoadPhoto::class.java).setup().get()
        val image = photo(Color(220, 40, 40), Color(30, 30, 120))

        pickFromGallery(loader, image)
        var paywall = waitFor { shadowOf(loader).nextStartedActivityForResult }
        assertEquals("eywa.paywall", paywall.intent.action)
        assertEquals("CelebrityLookalike", paywall.intent.getStringExtra("EXTRA_LOCATION_APP"))
        shadowOf(loader).receiveResult(paywall.intent, Activity.RESULT_CANCELED, null)
        // Half a second of looper time, after which still nothing may be started.
        idle(500)
        assertNull(shadowOf(loader).nextStartedActivityForResult)
        assertEquals(View.VISIBLE, loader.findViewById<View>(R.id._btnLoadSelfPhoto).visibility)

        pickFromGallery(loader, image)
        paywall = waitFor { shadowOf(loader).nextStartedActivityForResult }
        shadowOf(loader).receiveResult(paywall.intent, Activity.RESULT_OK, null)
        // The progress bar shows as soon as the paywall says OK, before the result activity
        // starts.
        assertEquals(View.VISIBLE, loader.findViewById<View>(R.id._progressBarSearch).visibility)
        val result = waitFor { shadowOf(loader).nextStartedActivityForResult }
        assertEquals(ActivityTwinResult::class.java.name, result.intent.component!!.className)
    }

    @Test
    fun resultShowsMatchesAndOneVoteHidesTheSmileys() {
        val screen = resultScreen()
        // Waits until the third match's picture is loaded before checking the screen.
        waitFor { screen.findViewById<ImageView>(R.id._seleb3).drawable }
        assertEquals("97%", screen.findViewById<TextView>(R.id._seleb1Percent).text.toString())

        // One vote on a smiley hides the other smileys and their captions.
        screen.findViewById<View>(R.id._smile4).performClick()
        idle(100)
        for (id in listOf(R.id._smile1, R.id._smile5, R.id._smileTxt3))
            assertEquals(View.GONE, screen.findViewById<View>(id).visibility)
    }

    @Test
    fun shareWritesTheCardSaveComesFirstAndTheGalleryDeletesIt() {
        // A chat app for ACTION_SEND of image/jpeg, which must appear in the share sheet after the
        // save entry.
        val sender = register("com.example.chat", Intent.ACTION_SEND, "image/jpeg")
        // On a device the public Pictures folder lies inside external storage, which the
        // FileProvider paths name; Robolectric keeps the two apart unless told. FileProvider keeps
        // its first root for the whole JVM, so every module's tests use this one folder.
        val storage = java.nio.file.Paths.get("target", "external-storage").toAbsolutePath()
        ShadowEnvironment.setExternalStorageDirectory(storage)
        ShadowEnvironment.setExternalStoragePublicDirectory(storage)
        val screen = resultScreen()
        idle(200)
        val before = FileService.instance.getDirectory().listFiles()!!.toSet()

        screen.findViewById<View>(R.id._btnShare).performClick()
        idle(100)
        // Share writes exactly one new card into the FileService directory.
        val card = (FileService.instance.getDirectory().listFiles()!!.toSet() - before).single()
        assertTrue(card.name.endsWith("_ll.jpg"))
        assertEquals(1000, ImageIO.read(card).width)
        val sheet = screen.supportFragmentManager.findFragmentByTag("AppShareList") as AppListFragment
        val grid = sheet.requireView().findViewById<GridView>(R.id.activityAppList_GridView_list)
        val apps = (0 until grid.adapter.count).map { grid.adapter.getItem(it) as AppListFragment.ModelApp }
        assertEquals("Save", apps[0].label)
        // The save entry is the result screen's own component, listed before the chat app.
        assertEquals(listOf(screen.componentName, sender), apps.map { it.componentName })

        // Clicking item 0 saves; after the wait the snackbar's action opens the gallery screen,
        // whose delete removes the card.
        grid.performItemClick(null, 0, 0)
        idle(500)
        screen.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        val open = shadowOf(screen).nextStartedActivity
        assertEquals(GalleryActivityLookalike::class.java.name, open.component!!.className)

        val gallery = Robolectric.buildActivity(GalleryActivityLookalike::class.java, open).setup().get()
        gallery.findViewById<View>(R.id._btnDelete).performClick()
        assertFalse(card.exists())
        assertTrue(gallery.isFinishing)
    }

    @Test
    fun cameraOpensOnlyWithBothPermissionsSwitchesSideAndCloseReturnsZero() {
        // Denied before the loader is built, so the first permission answer can keep CAMERA
        // denied.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        val loader = Robolectric.buildActivity(ActivityTwinLoadPhoto::class.java).setup().get()
        openPhotoDialog(loader).requireView().findViewById<View>(R.id._bt_selfie).performClick()
        answerPermissions(loader, denied = Manifest.permission.CAMERA)
        assertNull(shadowOf(loader).peekNextStartedActivityForResult())
        answerPermissions(loader)
        val start = shadowOf(loader).nextStartedActivityForResult
        val camera = Robolectric.buildActivity(CustomCameraActivity::class.java, start.intent).setup().get()
        val view = camera.findViewById<CameraView>(R.id._cameraView)
        // The camera opens facing the front; the switch button turns it to the back.
        assertEquals(Facing.FRONT, view.facing)

        camera.findViewById<View>(R.id._btnChangeCamera).performClick()
        assertEquals(Facing.BACK, view.facing)
        camera.findViewById<View>(R.id._btnClose).performClick()
        assertTrue(camera.isFinishing)
        // Close finishes with result code 0.
        assertEquals(0, shadowOf(camera).resultCode)
    }

    @Test
    fun serverErrorShowsTheErrorViewAndTryAgainReturnsToStart() {
        val loader = Robolectric.buildActivity(ActivityTwinLoadPhoto::class.java).setup().get()
        // A photo with no contrast has no face for the server.
        pickFromGallery(loader, photo(Color.GRAY, Color.GRAY))

        // Returns the try-again button once it is visible.
        waitFor { loader.findViewById<View>(R.id._btnTryAgain).takeIf { it.visibility == View.VISIBLE } }
        assertEquals(View.VISIBLE, loader.findViewById<View>(R.id._textError).visibility)
        assertEquals(View.INVISIBLE, loader.findViewById<View>(R.id._progressBarSearch).visibility)
        // An error must not start the result activity.
        assertNull(shadowOf(loader).nextStartedActivityForResult)

        loader.findViewById<View>(R.id._btnTryAgain).performClick()
        assertEquals(View.VISIBLE, loader.findViewById<View>(R.id._btnLoadSelfPhoto).visibility)
        assertEquals(View.INVISIBLE, loader.findViewById<View>(R.id._textError).visibility)
    }

    /** A result screen started by the loader for a model of the stand-in's pictures. */
    private fun resultScreen(): ActivityTwinResult {
        // A model with fixed names and scores (97, 90, 61) is passed straight to
        // ActivityTwinResult.start, skipping the search.
        val loader = Robolectric.buildActivity(ActivityTwinLoadPhoto::class.java).setup().get()
        val model = TwinModel(listOf(TwinResultModel("ruby.png", "Ruby Blake", 97),
            TwinResultModel("amber.png", "Amber Stone", 90), TwinResultModel("rex.png", "Rex Coal", 61)))
        ActivityTwinResult.start(loader, model, ActivityTwinLoadPhoto.REQUEST_CODE_SHARE_RESULT_ACTIVITY)
        // Peeked, not taken, since the loader isn't used again.
        val intent = shadowOf(loader).peekNextStartedActivityForResult().intent
        return Robolectric.buildActivity(ActivityTwinResult::class.java, intent).setup().get()
    }

    private fun openPhotoDialog(loader: ActivityTwinLoadPhoto): androidx.fragment.app.Fragment {
        loader.findViewById<View>(R.id._btnLoadSelfPhoto).performClick()
        // Runs the looper tasks that are already due, so the dialog's transaction is committed;
        // the !! fails if the dialog is absent.
        idle(0)
        return loader.supportFragmentManager.findFragmentByTag("DialogPhoto")!!
    }

    private fun pickFromGallery(loader: ActivityTwinLoadPhoto, image: File) {
        openPhotoDialog(loader).requireView().findViewById<View>(R.id._bt_gallery).performClick()
        // Takes the pick intent off the queue, so later waits see only what the pick starts.
        val pick = shadowOf(loader).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        shadowOf(loader).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
    }

    /** A portrait photo, one colour above and one below. */
    private fun photo(top: Color, bottom: Color): File {
        // 120x160 pixels: rows 0 to 79 are filled with top and rows 80 to 159 with bottom.
        val image = BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply {
            color = top; fillRect(0, 0, 120, 80)
            color = bottom; fillRect(0, 80, 120, 80)
        }
        // Each call overwrites the same cache file.
        return File(app.cacheDir, "picked.png").also { ImageIO.write(image, "png", it) }
    }

    /** An app of [pkg] whose one activity handles [action] for [type]. */
    private fun register(pkg: String, action: String, type: String): ComponentName {
        // The activity is named after its package, for example com.example.chat.Main, and that
        // component is what the share sheet's entries are compared with.
        val component = ComponentName(pkg, "$pkg.Main")
        shadowOf(app.packageManager).setApplicationIcon(pkg, ColorDrawable())
        shadowOf(app.packageManager).addActivityIfNotPresent(component)
        shadowOf(app.packageManager).addIntentFilterForActivity(component, IntentFilter(action).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataType(type)
        })
        return component
    }

    /**
     * Moves the looper clock on by ms and runs every task that falls due; 0 runs only the tasks
     * already due.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Runs the main looper until [what] gives a value, for up to 20 seconds. */
    private fun <T> waitFor(what: () -> T?): T {
        // A 20-second deadline of real time, since the search runs on other threads.
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            // Idles before each check, so posted work gets a chance to run before the first look.
            idle(50)
            what()?.let { return it }
            // Fails with "timed out" once the deadline passes without a value.
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(50)
        }
    }
}
