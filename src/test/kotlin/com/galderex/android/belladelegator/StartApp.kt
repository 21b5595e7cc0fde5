package com.galderex.android.belladelegator

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.galderex.android.belladelegator.ui.activities.GalderexSplashPages
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Not a test: starts the launcher activity as Android would, with the backend stand-in running,
 * then writes a PNG of the screen it shows and prints which activity is in front and its texts.
 * Run it with the README's start command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {

    @Test
    fun start() {
        val controller = Robolectric.buildActivity(GalderexSplashPages::class.java).create()
        var front: android.app.Activity = controller.get()
        if (!front.isFinishing) controller.start().postCreate(null).resume().visible()
        else {
            val next = shadowOf(front).nextStartedActivity
            front = Robolectric.buildActivity(Class.forName(next.component!!.className).asSubclass(android.app.Activity::class.java), next).setup().get()
        }
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }

        val view = front.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val png = File("target/screen.png").absoluteFile
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("front activity: ${front.javaClass.name}")
        println("texts: ${texts(front)}")
        println("screen: $png")
    }
}
