/*
 * Exercises the baby maker module against the local server. MainActivity shows its state by
 * swapping fragments in _containerFragment: default, stars once both slots hold photos, result or
 * error. setUp restarts the server, marks the store paid, binds AppBabyMaker to this test's
 * application and grants storage and camera. It also registers a picker so that image GET_CONTENT
 * requests resolve. Helpers click through the photo dialog and feed picker results back with
 * receiveResult. waitFor drains the main looper while background calls finish, and colours are
 * compared per channel within 12.
 */
package com.jalvevel.babymakerapp

import com.dalvedor.myapplication.Store
import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.GridView
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.ChipGroup
import com.jalvevel.babymakerapp.logick.services.FileService
import com.jalvevel.babymakerapp.models.BabyModel
import com.jalvevel.babymakerapp.ui.customCamera.CustomCameraActivity
import com.jalvevel.babymakerapp.ui.gallery.GalleryActivity
import com.jalvevel.babymakerapp.ui.main.MainActivity
import com.jalvevel.babymakerapp.ui.main.OpenGoodPhotoDialog
import com.jalvevel.babymakerapp.ui.main.fragment.DefaultStateFragment
import com.jalvevel.babymakerapp.ui.main.fragment.ErrorStateFragment
import com.jalvevel.babymakerapp.ui.main.fragment.ResultStateFragment
import com.jalvevel.babymakerapp.ui.main.fragment.StarsFragment
import com.jalvevel.babymakerapp.ui.main.view.PixelizationImageView
import com.jalvevel.babymakerapp.ui.result.ResultActivity
import com.jalvevel.babymakerapp.ui.search.SearchActivity
import com.lorvefen.wizl3.bm.logick.ServerApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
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

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BabyMakerTest {

    /**
     * Read once per test instance, so each test uses the application Robolectric built for it.
     */
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        StubServer.start()
        // The lazy instance keeps the first config for the whole JVM, so later tests point it at their own application.
        Store.start(paid = true)
        AppBabyMaker.instance.mainApp = app
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        val picker = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "picker.example"; name = "Picker" } }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), picker)
    }

    @Test
    fun premiumUserMakesBabyFromTwoGalleryPhotosAndOpensShare() {
        val main = startMain()
        // With no photos picked yet, the container holds DefaultStateFragment.
        assertTrue(shown(main) is DefaultStateFragment)
        fillBothSlots(main, photo("a.png", Color.rgb(200, 0, 0)), photo("b.png", Color.rgb(0, 0, 200)))

        generate(main)
        val baby = babyBitmap(main)
        // The stand-in averages the two uploads: red and blue above white give purple above white.
        assertColor(Color.rgb(100, 0, 100), baby.getPixel(baby.width / 2, baby.height / 4))
        // Both photos use the default white bottom, so the lower half of the baby averages to
        // white: (255+255)/2 = 255 per channel.
        assertColor(Color.WHITE, baby.getPixel(baby.width / 2, baby.height * 3 / 4))
        // The first result comes back with the boy radio checked.
        assertTrue(main.findViewById<RadioButton>(R.id._rbBoy).isChecked)

        main.findViewById<View>(R.id._bt_share).performClick()
        assertEquals(ResultActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun nonPremiumUserGetsPaywallAndGeneratesOnlyAfterOk() {
        Store.start(paid = false)
        val main = startMain()
        fillBothSlots(main, photo("a.png", Color.RED), photo("b.png", Color.BLUE))

        // The generate button opens the paywall for a non-premium user instead of generating.
        main.findViewById<View>(R.id._btShare).performClick()
        val paywall = shadowOf(main).nextStartedActivityForResult
        assertEquals("eywa.paywall", paywall.intent.action)
        shadowOf(main).receiveResult(paywall.intent, Activity.RESULT_CANCELED, null)
        idle()
        // A cancelled paywall leaves the stars state, with no result made.
        assertTrue(shown(main) is StarsFragment)

        main.findViewById<View>(R.id._btShare).performClick()
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        // Used as the assertion: babyBitmap times out unless a result appears after the OK.
        babyBitmap(main)
    }

    @Test
    fun boyAndGirlRegenerateWithTheOtherGender() {
        val main = startMain()
        fillBothSlots(main, photo("a.png", Color.RED), photo("b.png", Color.BLUE))
        generate(main)
        babyBitmap(main)

        // The new result's radio is checked from the gender the stand-in echoes back.
        for ((radio, gender) in listOf(R.id._rbGirl to "female", R.id._rbBoy to "male")) {
            // The old fragment is kept so that the wait needs a new ResultStateFragment instance,
            // not the one already shown.
            val before = shown(main)
            main.findViewById<View>(radio).performClick()
            waitFor { shown(main) is ResultStateFragment && shown(main) !== before && main.findViewById<View>(R.id._imgBaby) != null }
            assertTrue(gender, main.findViewById<RadioButton>(radio).isChecked)
        }
    }

    @Test
    fun errorsShowFaceNotDetectedAndNoConnection() {
        val main = startMain()
        // The second photo is plain white with no face in it, so the answer is the
        // face-not-detected error.
        fillBothSlots(main, photo("a.png", Color.RED), photo("blank.png", Color.WHITE, Color.WHITE))

        generate(main)
        waitFor { shown(main) is ErrorStateFragment }
        assertEquals(main.getString(R.string.error_not_detected_face), main.findViewById<TextView>(R.id._textError).text)

        // The real API is put back in finally, because AppBabyMaker.instance outlives this test
        // and later tests reuse it.
        val api = AppBabyMaker.instance.serverApi
        try {
            AppBabyMaker.instance.serverApi = offlineApi(main)
            main.findViewById<View>(R.id._tryAgain).performClick()
            waitFor { main.findViewById<TextView>(R.id._textError)?.text == main.getString(R.string.error_no_connect_internet) }
        } finally {
            AppBabyMaker.instance.serverApi = api
        }
    }

    @Test
    fun searchShowsNamesAndResultsAndUsePhotoFillsSlot() {
        val main = startMain()
        // The second slot's file is deleted so that waiting for a decodable file only passes after
        // the new save.
        FileService.instance.pathPhotoUserSecond.delete()
        main.findViewById<View>(R.id._imgViewCelebrity).performClick()
        val started = shadowOf(main).nextStartedActivityForResult
        val controller = Robolectric.buildActivity(SearchActivity::class.java, started.intent).setup()
        var search = controller.get()

        val chips = search.findViewById<ChipGroup>(R.id._listPopularSearches)
        waitFor { chips.childCount == 3 }
        val name = search.findViewById<EditText>(R.id._nameCeleb)
        name.setText("stone")
        // Typing only narrows the chips to matching names; the IME search action below runs the
        // search itself.
        waitFor { chipNames(chips) == listOf("Ava Stone", "Nora Stone") }

        name.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val grid = search.findViewById<RecyclerView>(R.id._recyclerViewPhotoCeleb)
        waitFor { grid.adapter?.itemCount == 3 }
        // A fixed 480x800 layout binds the first row so its view holder exists before the click.
        layout(grid)
        grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id._image).performClick()
        idle()
        // Turning the device keeps the preview on screen.
        search = controller.recreate().get()
        assertEquals("Ava Stone on the red carpet", search.findViewById<TextView>(R.id._title).text)
        assertEquals("Example Daily", search.findViewById<TextView>(R.id._suite).text)

        search.findViewById<View>(R.id._btnUsePhoto).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(search).resultCode)
        // The search result intent is handed to main under main's own request intent, as the
        // system would return it.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(search).resultIntent)
        val slot = FileService.instance.pathPhotoUserSecond
        waitFor { BitmapFactory.decodeFile(slot.path) != null }
        val saved = BitmapFactory.decodeFile(slot.path)
        // Sampled a tenth of the way in from the top-left, away from the picture's edges.
        assertColor(Color.rgb(229, 57, 53), saved.getPixel(saved.width / 10, saved.height / 10))

        // A baby is made from the celebrity photo as from a gallery photo: blue and red give purple.
        pickFromGallery(main, R.id._imgViewUser, photo("a.png", Color.rgb(0, 0, 200)))
        waitFor { shown(main) is StarsFragment }
        generate(main)
        val baby = babyBitmap(main)
        assertColor(Color.rgb(114, 28, 126), baby.getPixel(baby.width / 10, baby.height / 10))
    }

    @Test
    fun failedSearchHidesProgressAndShowsPopularSearchesAgain() {
        // Built without an intent, as a search screen opened on its own.
        val search = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        val api = AppBabyMaker.instance.serverApi
        try {
            AppBabyMaker.instance.serverApi = offlineApi(search)
            search.findViewById<EditText>(R.id._nameCeleb).apply { setText("stone") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            // After a failure, the popular-searches block shows again and the progress view is
            // gone.
            waitFor { search.findViewById<View>(R.id._contPop).visibility == View.VISIBLE }
            assertEquals(View.GONE, search.findViewById<View>(R.id._progress).visibility)
        } finally {
            AppBabyMaker.instance.serverApi = api
        }
    }

    @Test
    fun resultScreenHoldsEveryPartInsideTheSharedPicture() {
        val main = startMain()
        // start only queues an intent on main; it is replayed into a ResultActivity on the next
        // line.
        ResultActivity.start(main, BabyModel("ava.png", "male"))
        val result = Robolectric.buildActivity(ResultActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        idle()
        val content = result.findViewById<ViewGroup>(R.id._content)
        assertTrue(content.left >= 0 && content.right <= result.window.decorView.width)
        for (id in listOf(R.id._img_you, R.id._plus, R.id._img_celebrity, R.id._img_baby, R.id._txtNameCeleb)) {
            val part = result.findViewById<View>(id)
            val bounds = Rect().also { part.getDrawingRect(it) }
            // Each part's drawing rect is moved into _content coordinates. It must then be
            // non-empty and lie inside _content's own bounds, and the failure message names the
            // resource and the rect.
            content.offsetDescendantRectToMyCoords(part, bounds)
            assertTrue(result.resources.getResourceEntryName(id) + " at $bounds",
                !bounds.isEmpty && Rect(0, 0, content.width, content.height).contains(bounds))
        }
    }

    @Test
    fun shareSavesPictureListsSaveFirstAndGalleryDeletesIt() {
        // On a device the public folders lie inside external storage, which the FileProvider paths cover.
        val storage = java.nio.file.Paths.get("target", "external-storage").toAbsolutePath()
        ShadowEnvironment.setExternalStorageDirectory(storage)
        ShadowEnvironment.setExternalStoragePublicDirectory(storage)
        val main = startMain()
        ResultActivity.start(main, BabyModel("ava.png", "male"))
        val result = Robolectric.buildActivity(ResultActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // A second target for JPEG sends, so the share list holds exactly two entries: save and
        // this one.
        val send = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "mail.example"; name = "Send" } }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setType("image/jpeg"), send)
        shadowOf(app.packageManager).setApplicationIcon("mail.example", ColorDrawable())
        idle()

        result.findViewById<View>(R.id._bt_share).performClick()
        idle()
        val list = result.supportFragmentManager.findFragmentByTag("AppShareList")!!.view!!
            .findViewById<GridView>(R.id.activityAppList_GridView_list)
        // The tagged fragment and its view must both exist, or the !! throws before this check.
        assertEquals(2, list.adapter.count)
        val labels = (0 until 2).map { (list.adapter.getItem(it) as com.jalvevel.babymakerapp.ui.app_list.AppListFragment.ModelApp).label }
        assertEquals(result.getString(R.string.save_label), labels[0])

        // Item 0 is the save entry; clicking it shows a snackbar, and its action opens
        // GalleryActivity with the saved file's path.
        list.performItemClick(null, 0, 0)
        idle()
        val action = result.window.decorView.findViewById<View>(com.google.android.material.R.id.snackbar_action)
        action.performClick()
        val gallery = shadowOf(result).nextStartedActivity
        assertEquals(GalleryActivity::class.java.name, gallery.component!!.className)
        val file = File(gallery.getStringExtra("path")!!)
        assertTrue(file.length() > 0)
        // The picture must land in a folder named baby_maker.
        assertEquals("baby_maker", file.parentFile!!.name)

        val galleryActivity = Robolectric.buildActivity(GalleryActivity::class.java, gallery).setup().get()
        // Delete removes the file and closes the gallery.
        galleryActivity.findViewById<View>(R.id._btnDelete).performClick()
        assertFalse(file.exists())
        assertTrue(galleryActivity.isFinishing)
    }

    @Test
    fun shareThatCannotWriteItsFileLeavesTheResultScreenOpen() {
        // A new temporary directory keeps this test's blocking file away from other tests'
        // storage.
        val storage = java.nio.file.Files.createTempDirectory("baby-storage")
        ShadowEnvironment.setExternalStoragePublicDirectory(storage)
        // A file stands where the picture folder should be, so no picture can be written.
        File(storage.toFile(), Environment.DIRECTORY_DOWNLOADS + "/baby_maker").apply { parentFile!!.mkdirs() }.createNewFile()
        val main = startMain()
        ResultActivity.start(main, BabyModel("ava.png", "male"))
        val result = Robolectric.buildActivity(ResultActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        idle()
        result.findViewById<View>(R.id._bt_share).performClick()
        idle()
        // Neither a share list nor a finishing activity may follow a failed write.
        assertTrue(result.supportFragmentManager.findFragmentByTag("AppShareList") == null && !result.isFinishing)
    }

    @Test
    fun storageDeniedForGoodAsksOnlyOnce() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val main = startMain()
        ResultActivity.start(main, BabyModel("ava.png", "male"))
        val result = Robolectric.buildActivity(ResultActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // ResultActivity asks for storage as it starts; both answers are -1, which is
        // PackageManager.PERMISSION_DENIED.
        val asked = shadowOf(result).lastRequestedPermission
        result.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(-1, -1))
        // The same request object means no second request was made after the refusal.
        assertSame(asked, shadowOf(result).lastRequestedPermission)
    }

    @Test
    fun selfieNeedsEveryGrantAndAnEmptyAnswerStartsNoCamera() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        val main = startMain()
        main.findViewById<View>(R.id._imgViewUser).performClick()
        idle()
        dialog(main).view!!.findViewById<View>(R.id._bt_selfie).performClick()
        val asked = shadowOf(main).lastRequestedPermission
        // Write storage and camera are asked together, in that order.
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        // Drained so that the check below sees only starts made after the answers.
        shadowOf(main).nextStartedActivityForResult // the system's permission prompt
        // 0 is PERMISSION_GRANTED, so only the camera is refused; the empty arrays then stand for
        // an interrupted request.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(0, -1))
        main.onRequestPermissionsResult(asked.requestCode, arrayOf(), intArrayOf())
        assertEquals(null, shadowOf(main).nextStartedActivityForResult)
    }

    @Test
    fun photoDialogSurvivesRotation() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().findViewById<View>(R.id._imgViewUser).performClick()
        idle()
        controller.recreate()
        // After recreate, the dialog is found again in the new activity's fragment manager with
        // its buttons shown.
        assertEquals(View.VISIBLE, dialog(controller.get()).view!!.findViewById<View>(R.id._btnCelebrityChoose).visibility)
    }

    @Test
    fun cameraCloseReturnsCanceled() {
        val main = startMain()
        main.findViewById<View>(R.id._imgViewUser).performClick()
        idle()
        dialog(main).view!!.findViewById<View>(R.id._bt_selfie).performClick()
        val started = shadowOf(main).nextStartedActivityForResult
        // With camera granted in setUp, selfie starts CustomCameraActivity for a result.
        assertEquals(CustomCameraActivity::class.java.name, started.intent.component!!.className)
        val camera = Robolectric.buildActivity(CustomCameraActivity::class.java, started.intent).setup().get()

        camera.findViewById<View>(R.id._btnClose).performClick()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).resultCode)
        assertTrue(camera.isFinishing)
    }

    /** The server API pointed at port 1, where nothing listens, so each request fails before any answer. */
    private fun offlineApi(activity: Activity): ServerApi = Retrofit.Builder().baseUrl("https://api-host.example:1/api/v1/")
        .addConverterFactory(GsonConverterFactory.create()).callbackExecutor { activity.runOnUiThread(it) }
        .build().create(ServerApi::class.java)

    /**
     * The looper is drained so that work MainActivity posts at start-up has run before the test
     * uses it.
     */
    private fun startMain(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        return main
    }

    private fun fillBothSlots(main: MainActivity, first: Uri, second: Uri) {
        pickFromGallery(main, R.id._imgViewUser, first)
        pickFromGallery(main, R.id._imgViewSecondUser, second)
        // StarsFragment only shows once both slots hold a photo.
        waitFor { shown(main) is StarsFragment }
    }

    /**
     * Opens the photo dialog for the slot and takes its gallery route. It then answers the
     * GET_CONTENT request with the given Uri.
     */
    private fun pickFromGallery(main: MainActivity, slot: Int, photo: Uri) {
        main.findViewById<View>(slot).performClick()
        idle()
        dialog(main).view!!.findViewById<View>(R.id._bt_gallery).performClick()
        val picker = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(photo))
        idle()
    }

    private fun generate(main: MainActivity) {
        main.findViewById<View>(R.id._btShare).performClick()
        idle()
    }

    /**
     * Waits, for up to 30 s, until the baby view exists and holds a bitmap.
     */
    private fun babyBitmap(main: MainActivity): Bitmap {
        waitFor { main.findViewById<PixelizationImageView>(R.id._imgBaby)?.mBitmap != null }
        return main.findViewById<PixelizationImageView>(R.id._imgBaby).mBitmap!!
    }

    /**
     * last() takes the most recently added photo dialog, and throws NoSuchElementException if none
     * is open.
     */
    private fun dialog(activity: FragmentActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<OpenGoodPhotoDialog>().last()

    /**
     * The fragment currently in the container, or null if it is empty.
     */
    private fun shown(activity: FragmentActivity): Fragment? =
        activity.supportFragmentManager.findFragmentById(R.id._containerFragment)

    /**
     * Each chip is read as a TextView; a child of any other kind would fail the cast.
     */
    private fun chipNames(chips: ChipGroup) = (0 until chips.childCount).map { (chips.getChildAt(it) as TextView).text.toString() }

    /** A 60x80 picture, [top] colour above [bottom] colour, written by the test. */
    private fun photo(name: String, top: Int, bottom: Int = Color.WHITE): Uri {
        val bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888)
        // Rows 0 to 39 take the top colour and rows 40 to 79 the bottom colour.
        for (y in 0 until 80) for (x in 0 until 60) bitmap.setPixel(x, y, if (y < 40) top else bottom)
        val file = File(app.cacheDir, name)
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    private fun assertColor(expected: Int, actual: Int) {
        // Each channel must differ by less than 12, and alpha is ignored. For an expected (100, 0,
        // 100), (111, 11, 111) passes but (112, 0, 100) fails.
        val near = Math.abs(Color.red(expected) - Color.red(actual)) < 12 &&
            Math.abs(Color.green(expected) - Color.green(actual)) < 12 &&
            Math.abs(Color.blue(expected) - Color.blue(actual)) < 12
        // Masking with 0xFFFFFF drops alpha, so the message shows six hex digits of RGB.
        assertTrue("expected #%06X, got #%06X".format(expected and 0xFFFFFF, actual and 0xFFFFFF), near)
    }

    private fun layout(view: View) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        // Lays the view out at the origin with exact 480x800 specs, whatever its parent would
        // give.
        view.layout(0, 0, 480, 800)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Same polling as in the other tests: up to 30 s, draining the main looper and sleeping 50 ms
     * between checks.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            idle()
            Thread.sleep(50)
        }
    }
}
