/*
 * Helpers shared by the Robolectric UI tests. They clear the database singleton between tests and
 * render the activity window to a bitmap, which can also be saved as PNG.
 */
package com.example

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import com.example.data.db.AppDatabase
import java.io.File
import java.io.FileOutputStream

/** Robolectric keeps static state between tests: drop the database singleton so the next test starts empty. */
fun resetDatabase() {
    // INSTANCE is private, so it is reached by reflection and set to null. The next getDatabase
    // call then builds a new database.
    AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
}

/** Draws the activity's window into a bitmap; captureToImage() hangs under Robolectric. */
fun drawWindow(activity: Activity): Bitmap {
    val root = activity.window.decorView
    return Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) }
}

/** Saves the activity's window as target/screenshots/<name>. */
fun saveScreenshot(activity: Activity, name: String): File {
    val png = File("target/screenshots/$name").apply { parentFile?.mkdirs() }
    FileOutputStream(png).use { drawWindow(activity).compress(Bitmap.CompressFormat.PNG, 100, it) }
    return png
}
