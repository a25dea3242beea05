/*
 * Drives the app from launch to its home screen in one Robolectric test. The splash activity is
 * set up, and the intent it starts through the application is replayed into MainActivity. The main
 * looper is then drained so the home list fills. The list is walked one position at a time, with a
 * layout forced at each step so that off-screen rows get view holders. At the end, the window's
 * decor view is drawn into a bitmap.
 */
package com.dalvedor.myapplication

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvedor.myapplication.ui.SplashActivity
import com.dalvedor.myapplication.ui.main.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * The app's start command (see README): runs App, SplashActivity and MainActivity under
 * Robolectric with the stand-in server, prints the home list's tiles and saves a picture of the
 * home screen to target/home.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        stubs.server.StubServer.start()
        val app = RuntimeEnvironment.getApplication() as App
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val next = shadowOf(app).nextStartedActivity
        val home = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val list = home.findViewById<RecyclerView>(R.id._recyclerViewAppModuls)
        // scrollToPosition only asks for a new layout, so measuring and laying out at the list's
        // current bounds makes the row at position bound now, and findViewHolderForAdapterPosition
        // can return it.
        fun scrollTo(position: Int) {
            list.scrollToPosition(position)
            list.measure(View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.height, View.MeasureSpec.EXACTLY))
            list.layout(list.left, list.top, list.right, list.bottom)
        }
        for (i in 0 until list.adapter!!.itemCount) {
            scrollTo(i)
            val item = list.findViewHolderForAdapterPosition(i)!!.itemView
            val name = item.findViewById<TextView>(R.id._name)
            // Rows without a _name view are headers and print as "== " plus their _title; tiles
            // print indented by two spaces.
            println(if (name == null) "== " + item.findViewById<TextView>(R.id._title).text else "  " + name.text)
        }
        // Scrolling back to the first row makes the saved picture show the top of the list.
        scrollTo(0)
        val root = home.window.decorView
        // Bitmap.createBitmap throws for a width or height of 0, so an unmeasured decor view still
        // gives a 1x1 picture.
        val shot = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(shot))
        // FileOutputStream needs the target directory to exist already, or it throws
        // FileNotFoundException.
        FileOutputStream(File("target/home.png")).use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Home screen saved to target/home.png")
    }
}
