/*
 * Test helpers that work on the visible view tree. They read the texts shown, find fields by hint
 * and enabled buttons by label, and pump Robolectric's main looper while requests finish on their
 * own threads. launch starts StartupActivity, and launchSignedIn also signs in. createPin and
 * verify wait for the gate's mode and for busy to clear before submitting. The constants are the
 * PIN gate's field hints and button labels.
 */
package org.daldano.androidtv

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ActivityScenario
import androidx.work.impl.WorkManagerImpl
import java.time.Duration
import org.daldano.androidtv.auth.repository.SessionRepository
import org.daldano.androidtv.fuzero.FuzeroPinLock
import org.daldano.androidtv.ui.startup.StartupActivity
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Shadows.shadowOf

/** Drives the app as a user would, and resets what it left in this sandbox's statics. */
object TestApp {
	fun reset() {
		// Runs while Koin is still started, before stopKoin.
		FuzeroPinLock.ensureSession(null)
		stopKoin()
		// Closed once the app's queued work tasks are done; closing under one of them deadlocks.
		WorkManagerImpl.getInstance()?.let { it.cancelAllWork().result.get(); it.workDatabase.close() }
		// Nulling WorkManager's static instances lets the next test's application create a new one
		// instead of reaching the closed database.
		for (name in listOf("sDelegatedInstance", "sDefaultInstance")) {
			WorkManagerImpl::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
		}
	}

	/** Runs the main looper until the condition holds; requests finish on their own threads meanwhile. */
	fun waitFor(what: String, condition: () -> Boolean) {
		// Fifteen seconds of wall time, not looper time. Each pass idles the looper, tests the
		// condition, then sleeps 10 ms so request threads can progress.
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
			// Hidden views and everything under them are skipped, so shows and click only see what
			// is on screen.
			if (!view.isShown) return
			found += view
			if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
		}
		walk(activity.window.decorView)
		return found
	}

	fun texts(activity: Activity) = views(activity).filterIsInstance<TextView>().map { it.text.toString() }

	/**
	 * Matches substrings, so "Code incorrect" also matches a longer message.
	 */
	fun shows(activity: Activity, text: String) = texts(activity).any { text in it }

	fun click(activity: Activity, text: String) =
		views(activity).filterIsInstance<Button>().first { it.text == text && it.isEnabled }.performClick()

	fun type(activity: Activity, hint: String, value: String) =
		views(activity).filterIsInstance<EditText>().first { it.hint == hint }.setText(value)

	/**
	 * Advances the looper's clock and runs the delayed tasks that fall due, such as the gate's
	 * re-check, without real waiting.
	 */
	fun idleFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

	fun session() = GlobalContext.get().get<SessionRepository>().currentSession.value

	/** Launches the app as the launcher does. */
	fun launch(): Pair<ActivityScenario<StartupActivity>, Activity> {
		val scenario = ActivityScenario.launch(StartupActivity::class.java)
		lateinit var activity: Activity
		// onActivity runs before it returns, so activity is set by the time it is read.
		scenario.onActivity { activity = it }
		return scenario to activity
	}

	/** Launches the app and signs in on its login screen. */
	fun launchSignedIn(user: String = "alice", password: String = "secret") =
		launch().also { (_, activity) -> signIn(activity, user, password) }

	fun signIn(activity: Activity, user: String, password: String) {
		waitFor("login screen") { shows(activity, "Se connecter") }
		activity.findViewById<EditText>(R.id.username)!!.setText(user)
		activity.findViewById<EditText>(R.id.password)!!.setText(password)
		click(activity, "Se connecter")
	}

	fun submit(activity: Activity, button: String, vararg fields: Pair<String, String>) {
		fields.forEach { (hint, value) -> type(activity, hint, value) }
		click(activity, button)
	}

	fun createPin(activity: Activity, pin: String, password: String = "secret") {
		waitFor("create mode") { FuzeroPinLock.mode == "create" && !FuzeroPinLock.busy }
		submit(activity, SAVE, PASSWORD to password, NEW_PIN to pin, CONFIRM to pin)
	}

	/** From a locked gate: waits for the periodic re-check to ask for the code, then enters it. */
	fun verify(activity: Activity, pin: String) {
		idleFor(5)
		waitFor("verify mode") { FuzeroPinLock.mode == "verify" && !FuzeroPinLock.busy }
		submit(activity, UNLOCK, PIN to pin)
	}

	fun waitUnlocked() = waitFor("unlocked") { FuzeroPinLock.unlocked.value }

	const val PASSWORD = "Mot de passe du compte FUZERO"
	const val NEW_PIN = "Nouveau code · 6 chiffres"
	const val CONFIRM = "Confirmez le nouveau code"
	const val PIN = "Code parental · 6 chiffres"
	const val SAVE = "Enregistrer le code"
	const val UNLOCK = "Déverrouiller"
}
