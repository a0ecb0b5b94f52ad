// The start: runs the app in its host, Robolectric, as a user starts it, against the stand-in servers.
// Not part of the default test run; README: ./build.sh -Dtest=FuzeroStart -Dfuzero.users=NAME:PASSWORD[,...]
package org.daldano.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.test.core.app.ActivityScenario
import java.io.File
import org.daldano.androidtv.TestApp
import org.daldano.androidtv.ui.startup.StartupActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class FuzeroStart {
	@Test
	fun start() {
		val users = System.getProperty("fuzero.users").orEmpty().split(',').filter { ':' in it }
			.associate { it.substringBefore(':') to it.substringAfter(':') }
		StandInServers(users).use {
			ActivityScenario.launch(StartupActivity::class.java).use { scenario ->
				scenario.onActivity { activity ->
					// The screen has settled once its texts stay the same for a second.
					var texts = emptyList<String>()
					var since = System.currentTimeMillis()
					while (System.currentTimeMillis() - since < 1_000) {
						shadowOf(Looper.getMainLooper()).idle()
						val now = TestApp.texts(activity).filter { it.isNotBlank() }
						if (now != texts) { texts = now; since = System.currentTimeMillis() }
						Thread.sleep(50)
					}
					texts.forEach { println("screen: $it") }
					val root = activity.window.decorView
					val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
					root.draw(Canvas(bitmap))
					val file = File(System.getProperty("test.screenshot.dir") ?: "target/screenshots", "start.png")
					file.parentFile.mkdirs()
					file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
					println("screenshot: $file")
				}
			}
		}
	}
}
