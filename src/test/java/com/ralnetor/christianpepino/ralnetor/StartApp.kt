/*
 * Launches MainActivity as a fresh start and reports what appears. It prints an indented text tree
 * of the visible views and names any activity the launch started. It then writes a PNG of the
 * window, which the NATIVE graphics mode lets root.draw render with real pixels.
 */
package com.ralnetor.christianpepino.ralnetor

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ralnetor.christianpepino.ralnetor.ui.activity.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Starts the app the way Android does (mvn test -Dtest=StartApp): launches MainActivity, prints
 * what its screen shows and saves it to target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Lets launch animations and posted work run for one second before the screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val root = activity.window.decorView
        println("== ${activity.javaClass.simpleName} shows:")
        show(root, "")
        // Reports the activity the launch started, if there is one, such as onboarding on a fresh
        // install.
        shadowOf(activity).nextStartedActivity?.let { println("== and starts ${it.component?.shortClassName}") }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screen saved to target/screen.png")
    }

    private fun show(view: View, indent: String) {
        if (!view.isShown) return
        val text = (view as? TextView)?.text?.toString().orEmpty()
        // getResourceEntryName throws for ids that are not in the resources, such as generated
        // ones, so those views get an empty name.
        val name = if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault("") else ""
        val shown = text.isNotBlank() || name.isNotEmpty()
        if (shown) println("$indent${view.javaClass.simpleName} $name ${if (text.isNotBlank()) "\"$text\"" else ""}")
        // Only views with text or a name indent their children, while others pass their indent
        // through; a hidden view drops its whole subtree.
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i), if (shown) "$indent  " else indent)
    }
}
