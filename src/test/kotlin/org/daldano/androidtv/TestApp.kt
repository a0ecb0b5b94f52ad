package org.daldano.androidtv

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.work.impl.WorkManagerImpl
import org.daldano.androidtv.fuzero.FuzeroPinLock
import org.koin.core.context.stopKoin
import org.robolectric.Shadows.shadowOf

/** Drives the app as a user would, and resets what it left in this sandbox's statics. */
object TestApp {
	fun reset() {
		FuzeroPinLock.ensureSession(null)
		stopKoin()
		WorkManagerImpl.getInstance()?.workDatabase?.close()
		for (name in listOf("sDelegatedInstance", "sDefaultInstance")) {
			WorkManagerImpl::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
		}
	}

	/** Runs the main looper until the condition holds; requests finish on their own threads meanwhile. */
	fun waitFor(what: String, condition: () -> Boolean) {
		val end = System.currentTimeMillis() + 15_000
		while (true) {
			shadowOf(Looper.getMainLooper()).idle()
			if (condition()) return
			check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
			Thread.sleep(10)
		}
	}

	fun views(activity: Activity): List<View> {
		val found = mutableListOf<View>()
		fun walk(view: View) {
			if (!view.isShown) return
			found += view
			if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
		}
		walk(activity.window.decorView)
		return found
	}

	fun texts(activity: Activity) = views(activity).filterIsInstance<TextView>().map { it.text.toString() }

	fun shows(activity: Activity, text: String) = texts(activity).any { text in it }

	fun click(activity: Activity, text: String) =
		views(activity).filterIsInstance<Button>().first { it.text == text && it.isEnabled }.performClick()

	fun type(activity: Activity, hint: String, value: String) =
		views(activity).filterIsInstance<EditText>().first { it.hint == hint }.setText(value)
}
