package com.jalvevel.lookalikeanimals

import com.dalvedor.myapplication.Store
import com.dalvedor.myapplication.answerPermissions
import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.jalvevel.lookalikeanimals.gallery.GalleryActivityLookalikeAnimals
import com.jalvevel.lookalikeanimals.logic_animals.FileService
import com.jalvevel.lookalikeanimals.logic_animals.ServerAnimals
import com.jalvevel.lookalikeanimals.models.AnimalLookalikeModel
import com.jalvevel.lookalikeanimals.ui.ActivityAnimalsResult
import com.jalvevel.lookalikeanimals.ui.AppListFragment
import com.jalvevel.lookalikeanimals.ui.CustomCameraActivity
import com.jalvevel.lookalikeanimals.ui.MainLookalikeAnimalActivity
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowEnvironment
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import stubs.server.StubServer
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import java.util.Locale

/**
 * NATIVE graphics mode makes bitmaps hold real pixels, which centre, near and the card decoding
 * depend on.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AnimalsLookalikeTest {

    companion object {
        /**
         * A getter, so each use reads the current singleton rather than one captured at class
         * load.
         */
        private val config get() = ConfigLookalikeAnimals.instance
        /**
         * The colour of the face rectangle that photo paints; the crop assertions look for it at
         * the centre of the user picture.
         */
        private val SKIN = Color.rgb(224, 172, 140)
        /**
         * The background colour of photo; the premium test expects a GREEN photo to come back as
         * the Frog, whose picture is also green at its centre.
         */
        private val GREEN = Color.rgb(60, 170, 70)
    }

    /**
     * Read on each use, so it returns the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Started before any activity is built, so every search has a server to reach.
        StubServer.start()
        // Robolectric keeps the public directories apart from the storage root that the FileProvider's
        // external-path names, and FileProvider keeps its first root for the whole JVM: every module's
        // tests join them in this one folder.
        val storage = java.nio.file.Paths.get("target", "external-storage").toAbsolutePath()
        ShadowEnvironment.setExternalStorageDirectory(storage)
        ShadowEnvironment.setExternalStoragePublicDirectory(storage)
        // Premium is the default; a test that needs the paywall calls Store.start(paid = false)
        // again before building the activity.
        Store.start(paid = true)
        // Only write access is granted here; the camera test denies CAMERA on its own.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val picker = ComponentName("test.gallery", "test.gallery.Picker")
        shadowOf(app.packageManager).addActivityIfNotPresent(picker)
        shadowOf(app.packageManager).addIntentFilterForActivity(picker,
            IntentFilter(Intent.ACTION_GET_CONTENT).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataType("image/*") })
    }

    /**
     * Checks that a premium pick shows the Frog, a green animal picture and a user picture cropped
     * to the face.
     */
    @Test
    fun premiumUserGetsTheAnimalAndTheFaceCrop() {
        val main = startMain()
        pickFromGallery(main, photo(GREEN, withFace = true))
        val result = openResult(awaitStarted(main))

        assertEquals("Frog", result.findViewById<TextView>(R.id._titleAnimal).text.toString())
        assertNear(GREEN, centre(result.findViewById(R.id._seleb1)))
        // The face sits off the photo's centre, so only a crop by the scaled face_rect centres on skin.
        assertNear(SKIN, centre(result.findViewById(R.id._userPhoto)))
    }

    @Test
    fun faceAtThePhotosRightEdgeIsStillCropped() {
        val main = startMain()
        // With faceLeft 1000 the face spans x 1000 to 1200 and ends flush with the 1200-wide
        // photo, so the crop has to hold at the edge.
        pickFromGallery(main, photo(GREEN, withFace = true, faceLeft = 1000f))
        assertNear(SKIN, centre(openResult(awaitStarted(main)).findViewById(R.id._userPhoto)))
    }

    @Test
    fun nonPremiumUserSearchesOnlyAfterThePaywallSaysOk() {
        // Switches off premium for this test only, after setUp made the user paid.
        Store.start(paid = false)
        val main = startMain()
        val shadow = shadowOf(main)
        val searching = main.findViewById<View>(R.id._progressBarSearch)

        pickFromGallery(main, photo(GREEN, withFace = true))
        // The paywall is the first activity started, before any search: the progress bar is still
        // invisible.
        var paywall = awaitStarted(main)
        assertEquals("eywa.paywall", paywall.action)
        assertEquals("AnimalsLookalike", paywall.getStringExtra("EXTRA_LOCATION_APP"))
        assertEquals(View.INVISIBLE, searching.visibility)
        // A cancel must leave the screen idle, with no search, no further start and the load
        // button back.
        shadow.receiveResult(paywall, Activity.RESULT_CANCELED, null)
        idle()
        assertEquals(View.INVISIBLE, searching.visibility)
        assertNull(shadow.peekNextStartedActivityForResult())
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id._btnLoadSelfPhoto).visibility)

        pickFromGallery(main, photo(GREEN, withFace = true))
        paywall = awaitStarted(main)
        assertEquals("eywa.paywall", paywall.action)
        // An OK answer has to start the search, which ends in the result activity.
        shadow.receiveResult(paywall, Activity.RESULT_OK, null)
        assertEquals(ActivityAnimalsResult::class.java.name, awaitStarted(main).component!!.className)
    }

    @Test
    fun failedSearchShowsItsError() {
        val main = startMain()
        val error = main.findViewById<TextView>(R.id._textError)

        // A plain white photo has no face, so the server answers with the could_not_detect_face
        // error.
        pickFromGallery(main, photo(Color.WHITE, withFace = false))
        waitFor { error.visibility == View.VISIBLE }
        assertEquals(main.getString(R.string.could_not_detect_face), error.text.toString())
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id._btnTryAgain).visibility)
        // Try again hides the error and brings back the load button.
        main.findViewById<View>(R.id._btnTryAgain).performClick()
        assertEquals(View.INVISIBLE, error.visibility)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id._btnLoadSelfPhoto).visibility)

        val api = config.serverApi
        // The API is rebuilt against an address where the test expects the connection to fail, so
        // the search reports error_internet instead of a server error.
        config.serverApi = Retrofit.Builder().baseUrl("http://127.0.0.1:9/api/v1/")
            .addConverterFactory(GsonConverterFactory.create()).build().create(ServerAnimals::class.java)
        try {
            pickFromGallery(main, photo(GREEN, withFace = true))
            waitFor { error.visibility == View.VISIBLE }
            assertEquals(main.getString(R.string.error_internet), error.text.toString())
        } finally {
            // Put back because config is a singleton that the later tests use.
            config.serverApi = api
        }
    }

    @Test
    fun russianSpeakingLocalesAskForRussian() {
        val res = config.mainApp.resources
        val before = Configuration(res.configuration)
        // The locale is set to Ukrainian on config.mainApp's resources; the test expects the
        // result title to come back in Russian for it.
        res.updateConfiguration(Configuration(before).apply { setLocale(Locale("uk")) }, res.displayMetrics)
        try {
            val main = startMain()
            pickFromGallery(main, photo(GREEN, withFace = true))
            val model = awaitStarted(main).getSerializableExtra("EXTRA_TWIN_MODEL") as AnimalLookalikeModel
            assertEquals("Лягушка", model.result.title)
        } finally {
            // Restores the saved configuration so later tests keep the default locale.
            res.updateConfiguration(before, res.displayMetrics)
        }
    }

    @Test
    fun resultTryAgainSearchesAgainAndChangePhotoReopensTheDialog() {
        val main = startMain()
        pickFromGallery(main, photo(GREEN, withFace = true))
        var started = awaitStarted(main)
        var result = openResult(started)

        result.findViewById<View>(R.id._btnTryCat).performClick()
        assertResult(result, MainLookalikeAnimalActivity.RESULT_CODE_START_TRY_AGAIN_ANIMAL)
        // Separately built activities don't pass results to each other, so the result code is
        // delivered to main by hand; try again must start a fresh result activity.
        shadowOf(main).receiveResult(started, MainLookalikeAnimalActivity.RESULT_CODE_START_TRY_AGAIN_ANIMAL, null)
        started = awaitStarted(main)
        assertEquals(ActivityAnimalsResult::class.java.name, started.component!!.className)

        // A new result screen is built from the re-started intent, because the first one has
        // finished.
        result = Robolectric.buildActivity(ActivityAnimalsResult::class.java, started).setup().get()
        result.findViewById<View>(R.id._btnChangePhoto).performClick()
        assertResult(result, MainLookalikeAnimalActivity.RESULT_CODE_START_CHANGE_PHOTO)
        shadowOf(main).receiveResult(started, MainLookalikeAnimalActivity.RESULT_CODE_START_CHANGE_PHOTO, null)
        // Change photo sends main back to the photo dialog, found by its tag.
        waitFor { main.supportFragmentManager.findFragmentByTag("DialogPhoto") != null }
    }

    @Test
    fun resultSharesAndSavesTheCard() {
        val main = startMain()
        pickFromGallery(main, photo(GREEN, withFace = true))
        val result = openResult(awaitStarted(main))
        // Snapshot of the files before sharing; cards then yields only the new files ending in
        // _ll.jpg.
        val before = FileService.instance.directory.listFiles()!!.toSet()
        val cards = { FileService.instance.directory.listFiles { f -> f.name.endsWith("_ll.jpg") }!!.toSet() - before }

        // Share writes one card and opens the app sheet; the sheet's first entry must be the save
        // entry.
        result.findViewById<View>(R.id._btnShare).performClick()
        waitFor { result.supportFragmentManager.findFragmentByTag("AppShareList")?.view != null }
        val sheet = result.supportFragmentManager.findFragmentByTag("AppShareList") as AppListFragment
        val first = sheet.requireView().findViewById<GridView>(R.id.activityAppList_GridView_list).adapter.getItem(0)
        assertEquals(result.getString(R.string.save_label), (first as AppListFragment.ModelApp).label)
        assertEquals(1, cards().size)

        result.findViewById<View>(R.id._btnSaveGallery).performClick()
        // Saving writes a second card; the share card, named by the sheet's EXTRA_PATCH argument,
        // is removed from the set so exactly one saved file remains.
        val card = (cards() - File(sheet.requireArguments().getString(AppListFragment.EXTRA_PATCH)!!)).single()
        val rendered = BitmapFactory.decodeFile(card.path)
        assertEquals(1000, rendered.width)
        // The card holds the animal picture beside the face.
        assertTrue((0 until rendered.height step 10).any { y -> (0 until 1000 step 10).any { x -> near(GREEN, rendered.getPixel(x, y)) } })
        // The saved file must also be announced to the media scanner through a broadcast with the
        // file's Uri.
        assertTrue(shadowOf(app).broadcastIntents.any {
            it.action == Intent.ACTION_MEDIA_SCANNER_SCAN_FILE && it.data == Uri.fromFile(card)
        })
        // The snackbar's action button is looked up in the decor view, since the snackbar is
        // attached there; clicking it opens the gallery screen on the saved card's path.
        val action = { result.window.decorView.findViewById<View>(com.google.android.material.R.id.snackbar_action) }
        waitFor { action() != null }
        action().performClick()
        val gallery = shadowOf(result).nextStartedActivity
        assertEquals(GalleryActivityLookalikeAnimals::class.java.name, gallery.component!!.className)
        assertEquals(card.path, gallery.getStringExtra("path"))
    }

    @Test
    fun galleryScreenSendsAndDeletes() {
        // A 10x10 JPEG with a card-style name gives the gallery screen a real file to send and
        // delete.
        val file = File(FileService.instance.directory, "1_ll.jpg")
        FileOutputStream(file).use { Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val intent = Intent(app, GalleryActivityLookalikeAnimals::class.java).putExtra("path", file.path)
        val gallery = Robolectric.buildActivity(GalleryActivityLookalikeAnimals::class.java, intent).setup().get()

        gallery.findViewById<View>(R.id._btnSend).performClick()
        // The send click adds the app list fragment through a transaction, which runs only when
        // the looper idles.
        idle()
        assertTrue(gallery.supportFragmentManager.findFragmentByTag("app list") is AppListFragment)

        gallery.findViewById<View>(R.id._btnDelete).performClick()
        assertFalse(file.exists())
        assertTrue(gallery.isFinishing)
    }

    @Test
    fun cameraOpensOnlyWithBothPermissionsAndCloseReturnsZero() {
        val main = startMain()
        // CAMERA is denied before the selfie click, so the first permission answer below can leave
        // it denied.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        openPhotoDialog(main).requireView().findViewById<View>(R.id._bt_selfie).performClick()
        idle()
        // With CAMERA denied nothing may start; only the all-granted answer that follows opens
        // CustomCameraActivity.
        answerPermissions(main, denied = Manifest.permission.CAMERA)
        assertNull(shadowOf(main).peekNextStartedActivityForResult())
        answerPermissions(main)
        val intent = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(CustomCameraActivity::class.java.name, intent.component!!.className)

        val camera = Robolectric.buildActivity(CustomCameraActivity::class.java, intent).setup().get()
        camera.findViewById<View>(R.id._btnClose).performClick()
        // Close must finish the camera with result code 0.
        assertResult(camera, 0)
    }

    /**
     * setup() takes the activity through create, start and resume, so its views exist and are
     * attached.
     */
    private fun startMain() = Robolectric.buildActivity(MainLookalikeAnimalActivity::class.java).setup().get()

    /** A 1200x1600 picture (the upload copy is scaled down) in [background], with a skin-coloured face off its centre. */
    private fun photo(background: Int, withFace: Boolean, faceLeft: Float = 500f): Uri {
        // With the default faceLeft the face spans x 500 to 700 and y 300 to 560, centred at (600,
        // 430), well above the photo's centre at (600, 800).
        val bitmap = Bitmap.createBitmap(1200, 1600, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(background)
        if (withFace) canvas.drawRect(faceLeft, 300f, faceLeft + 200f, 560f, Paint().apply { color = SKIN })
        // Every call writes the same cache file, so each pick replaces the previous picture.
        val file = File(app.cacheDir, "picked.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    private fun openPhotoDialog(main: MainLookalikeAnimalActivity): DialogFragment {
        // The dialog is shown through a fragment transaction, so the looper must idle before the
        // tag lookup can find it.
        main.findViewById<View>(R.id._btnLoadSelfPhoto).performClick()
        idle()
        return main.supportFragmentManager.findFragmentByTag("DialogPhoto") as DialogFragment
    }

    private fun pickFromGallery(main: MainLookalikeAnimalActivity, uri: Uri) {
        openPhotoDialog(main).requireView().findViewById<View>(R.id._bt_gallery).performClick()
        idle()
        // nextStartedActivityForResult takes the pick intent off the queue, so awaitStarted later
        // sees only what the pick itself starts.
        val pick = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        // The picked Uri is delivered the way a gallery app would answer, as the result intent's
        // data.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, Intent().setData(uri))
    }

    private fun awaitStarted(main: Activity): Intent {
        // Peeks in the loop so nothing is taken off the queue until something is there, then takes
        // it.
        waitFor { shadowOf(main).peekNextStartedActivityForResult() != null }
        return shadowOf(main).nextStartedActivityForResult.intent
    }

    /** Opens the result screen and waits until both pictures are in and the card is laid out. */
    private fun openResult(intent: Intent): ActivityAnimalsResult {
        // Fails at once if the pick opened something other than the result screen, such as the
        // paywall.
        assertEquals(ActivityAnimalsResult::class.java.name, intent.component!!.className)
        val result = Robolectric.buildActivity(ActivityAnimalsResult::class.java, intent).setup().get()
        val card = result.findViewById<View>(R.id._bgShare)
        // The card is ready only when it is visible and laid out with a non-zero width and height;
        // both pictures must have drawables before centre can read them.
        waitFor {
            result.findViewById<ImageView>(R.id._userPhoto).drawable != null &&
                result.findViewById<ImageView>(R.id._seleb1).drawable != null &&
                card.visibility == View.VISIBLE && card.width > 0 && card.height > 0
        }
        return result
    }

    private fun centre(view: ImageView): Int {
        // Reads the pixel at (width / 2, height / 2) with integer division, so a 1200x1600 bitmap
        // gives (600, 800).
        val bitmap = (view.drawable as BitmapDrawable).bitmap
        return bitmap.getPixel(bitmap.width / 2, bitmap.height / 2)
    }

    private fun near(expected: Int, actual: Int) =
        listOf(16, 8, 0).all { Math.abs((expected shr it and 0xFF) - (actual shr it and 0xFF)) < 16 }

    /**
     * The message shows both colours in hex when the check fails.
     */
    private fun assertNear(expected: Int, actual: Int) = assertTrue("%08x is not %08x".format(actual, expected), near(expected, actual))

    private fun assertResult(activity: Activity, code: Int) {
        // Reads the code the activity set for its caller and requires it to be finishing.
        assertEquals(code, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }

    /**
     * Runs the tasks already due on the main looper without moving its clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(condition: () -> Boolean) {
        // A deadline of 30 seconds of real time, since the search runs on other threads and the
        // looper clock alone can't wait for them.
        val end = System.currentTimeMillis() + 30_000
        // The condition is checked first, so one that already holds returns without idling.
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            // Each pass moves the looper clock on 50 ms for delayed posts and sleeps 50 ms of real
            // time so background threads can finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }
    }
}
