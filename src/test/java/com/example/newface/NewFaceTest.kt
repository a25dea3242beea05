/*
 * Tests the restyle module's path from photo to result. GalleryActivity takes a picked image and
 * starts GenderActivity. The gender buttons there lead to LoadActivity for premium users, or to
 * PlugActivity otherwise. Before each test the local server is restarted, write storage is
 * granted, the store is marked paid and the style is cleared. Results come from background work,
 * so the tests poll with waitFor while draining the main looper. Output pictures are read back
 * from the Downloads folder as bm0.jpg to bm3.jpg.
 */
package com.example.newface

import com.dalvedor.myapplication.logics.PropertyMainApp
import com.dalvedor.myapplication.Store
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.example.newface.ui.GalleryActivity
import com.example.newface.ui.GenderActivity
import com.example.newface.ui.LoadActivity
import com.example.newface.ui.PlugActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class NewFaceTest {

    /**
     * A getter, so each use reads ConfigNewFace.instance again rather than keeping a reference.
     */
    private val config get() = ConfigNewFace.instance

    @Before
    fun setUp() {
        stubs.server.StubServer.start()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        Store.start(paid = true)
        // Cleared so no style set by an earlier test carries over; the premium test sets its own.
        config.style = null
    }

    /** A 120x80 photo: mid grey on the left half, black on the right. */
    private fun photo(): File {
        val image = BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB)
        // Only columns 0 to 59 are painted, because a new TYPE_INT_RGB image starts as all zeros,
        // which is black, so the right half is already black.
        for (y in 0 until 80) for (x in 0 until 60) image.setRGB(x, y, Color(128, 128, 128).rgb)
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "face.png")
        ImageIO.write(image, "png", file)
        return file
    }

    /**
     * Checks the condition up to about 30 s. Each round drains posted main-thread work and sleeps
     * 50 ms so background threads can progress. Once the deadline passes, the assertion fails with
     * "timed out".
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    /** Picks [photo] in GalleryActivity and returns GenderActivity started with it. */
    private fun pickPhoto(photo: File): GenderActivity {
        val gallery = Robolectric.buildActivity(GalleryActivity::class.java).setup().get()
        gallery.findViewById<View>(R.id._btGallery).performClick()
        val pick = shadowOf(gallery).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        assertEquals("image/*", pick.intent.type)
        shadowOf(gallery).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        val next = shadowOf(gallery).nextStartedActivity
        assertEquals(GenderActivity::class.java.name, next.component!!.className)
        return Robolectric.buildActivity(GenderActivity::class.java, next).setup().get()
    }

    @Test
    fun premiumUserGetsFourRestyledPicturesWithTheStyleCaptions() {
        config.style = "cccr"
        val gender = pickPhoto(photo())
        gender.findViewById<View>(R.id._btG).performClick()
        val next = shadowOf(gender).nextStartedActivity
        assertEquals(LoadActivity::class.java.name, next.component!!.className)
        // GenderActivity finishes itself once it starts LoadActivity, so back does not return to
        // it.
        assertTrue(gender.isFinishing)

        val load = Robolectric.buildActivity(LoadActivity::class.java, next).setup().get()
        val images = listOf(R.id._img1, R.id._img2, R.id._img3, R.id._img4)
        // The result container is checked first and the four image views after it, because the
        // images are only filled once the container holds its single child.
        waitFor { load.findViewById<FrameLayout>(R.id._contResult).childCount == 1 }
        waitFor { images.all { load.findViewById<ImageView>(it).drawable != null } }

        assertEquals(View.GONE, load.findViewById<View>(R.id._layoutProgress).visibility)
        assertNotNull(load.findViewById<TextView>(R.id._heshTeg))
        assertEquals(listOf("Pioneer girl", "Milkmaid", "Cosmonaut", "Weaver"),
            listOf(R.id._txt0, R.id._txt1, R.id._txt2, R.id._txt3).map { load.findViewById<TextView>(it).text.toString() })
        // Each picture is the photo in its era tint: the grey half takes the tint, the black half stays dark.
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        // Each tint is split into channels: for 0x3C5A8C, shr 16 gives 0x3C = 60 red, shr 8 and
        // 255 gives 0x5A = 90 green, and and 255 gives 0x8C = 140 blue. Each channel must fall
        // within 16 at (20, 40) in the grey half.
        listOf(0xB03A2E, 0x5D6D3A, 0x3C5A8C, 0x7E6651).forEachIndexed { i, tint ->
            val picture = ImageIO.read(File(downloads, "bm$i.jpg"))
            assertEquals(120, picture.width)
            assertEquals(80, picture.height)
            val left = Color(picture.getRGB(20, 40))
            assertTrue("bm$i", abs(left.red - (tint shr 16)) < 16 && abs(left.green - (tint shr 8 and 255)) < 16 &&
                abs(left.blue - (tint and 255)) < 16)
            // The point (100, 40) lies in the black half; only its red channel is checked.
            assertTrue("bm$i", Color(picture.getRGB(100, 40)).red < 16)
        }
    }

    @Test
    fun backBeforeThePicturesArriveLeavesTheClosedScreenAlone() {
        // Old outputs are deleted first so that waiting for bm3.jpg only passes on a fresh write.
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        (0 until 4).forEach { File(downloads, "bm$it.jpg").delete() }
        val intent = Intent(RuntimeEnvironment.getApplication(), LoadActivity::class.java)
            .putExtra("EXTRA_IMAGE_STR_URI", Uri.fromFile(photo()).toString())
            .putExtra("EXTRA_GENDER", "m")
        val controller = Robolectric.buildActivity(LoadActivity::class.java, intent).setup()
        controller.get().onBackPressed()
        // The activity is fully destroyed before the answer comes back, so any late callback
        // reaches a dead screen.
        controller.pause().stop().destroy()

        // The answer still arrives and is written; the gone screen shows nothing of it.
        waitFor { File(downloads, "bm3.jpg").exists() }
        // The extra pause and looper drain let callbacks posted after the file write run before
        // the empty container is asserted.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, controller.get().findViewById<FrameLayout>(R.id._contResult).childCount)
    }

    /** The activities [activity] started since the last call, paywall included. */
    private fun started(activity: Activity) = generateSequence { shadowOf(activity).nextStartedActivity }.toList()

    @Test
    fun otherUserSeesThePaywallAndGoesOnOncePremium() {
        // Overrides the paid state set in setUp.
        Store.start(paid = false)
        val gender = pickPhoto(photo())
        gender.findViewById<View>(R.id._btM).performClick()
        val next = shadowOf(gender).nextStartedActivity
        assertEquals(PlugActivity::class.java.name, next.component!!.className)

        val controller = Robolectric.buildActivity(PlugActivity::class.java, next).setup()
        val plug = controller.get()
        // The paywall opens by itself shortly after the screen shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        var paywall = shadowOf(plug).nextStartedActivityForResult
        assertEquals("eywa.paywall", paywall.intent.action)
        assertEquals("StyleHange_null", paywall.intent.getStringExtra("EXTRA_LOCATION_APP"))

        // Back without buying: the teaser stays, and its button opens the paywall again.
        controller.pause().stop()
        shadowOf(plug).receiveResult(paywall.intent, Activity.RESULT_CANCELED, null)
        controller.restart().resume()
        assertTrue(started(plug).none { it.component?.className == LoadActivity::class.java.name })
        assertFalse(plug.isFinishing)
        plug.findViewById<View>(R.id._bt).performClick()
        paywall = shadowOf(plug).nextStartedActivityForResult
        assertEquals("eywa.paywall", paywall.intent.action)

        // Premium on return: it forwards the same photo and gender.
        controller.pause().stop()
        // Premium is set before the OK result is delivered, so the return handler already sees the
        // subscription.
        PropertyMainApp.setSubscription(true)
        shadowOf(plug).receiveResult(paywall.intent, Activity.RESULT_OK, null)
        controller.restart().resume()
        // single fails unless exactly one LoadActivity start was queued.
        val load = started(plug).single { it.component?.className == LoadActivity::class.java.name }
        assertEquals(next.getStringExtra("EXTRA_IMAGE_STR_URI"), load.getStringExtra("EXTRA_IMAGE_STR_URI"))
        assertEquals("m", load.getStringExtra("EXTRA_GENDER"))
        assertTrue(plug.isFinishing)
    }

    @Test
    fun serverErrorShowsTheErrorWithAWayBack() {
        // Not a picture, so the server cannot restyle it.
        val notAPhoto = File(RuntimeEnvironment.getApplication().cacheDir, "notes.txt").apply { writeText("not a photo") }
        val intent = Intent(RuntimeEnvironment.getApplication(), LoadActivity::class.java)
            .putExtra("EXTRA_IMAGE_STR_URI", Uri.fromFile(notAPhoto).toString())
            .putExtra("EXTRA_GENDER", "m")
        val load = Robolectric.buildActivity(LoadActivity::class.java, intent).setup().get()
        // A text file gets no restyled answer, so the error layout is awaited instead of the
        // results.
        waitFor { load.findViewById<View>(R.id._layoutError).visibility == View.VISIBLE }

        assertEquals(View.GONE, load.findViewById<View>(R.id._layoutProgress).visibility)
        assertEquals(0, load.findViewById<FrameLayout>(R.id._contResult).childCount)
        load.findViewById<View>(R.id._btBack).performClick()
        assertTrue(load.isFinishing)
    }
}
