/*
 * Runs the PIN gate end to end against StandInServers with a single account whose password is
 * "secret". Each test signs in through the login screen, then drives the gate through its modes
 * (create, verify, reset, change, reconnect). It types into fields found by hint and clicks
 * buttons by label. The gate's state is read from FuzeroPinLock through mode, busy and the
 * unlocked flow. tearDown closes the servers and resets shared statics, so the next test starts
 * with fresh Koin and WorkManager.
 */
package org.daldano.androidtv

import android.content.Intent
import android.widget.EditText
import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.runBlocking
import org.daldano.androidtv.TestApp.CONFIRM
import org.daldano.androidtv.TestApp.NEW_PIN
import org.daldano.androidtv.TestApp.PASSWORD
import org.daldano.androidtv.TestApp.PIN
import org.daldano.androidtv.TestApp.SAVE
import org.daldano.androidtv.TestApp.UNLOCK
import org.daldano.androidtv.TestApp.createPin
import org.daldano.androidtv.TestApp.launchSignedIn
import org.daldano.androidtv.TestApp.shows
import org.daldano.androidtv.TestApp.submit
import org.daldano.androidtv.TestApp.verify
import org.daldano.androidtv.TestApp.waitFor
import org.daldano.androidtv.TestApp.waitUnlocked
import org.daldano.androidtv.fuzero.FuzeroPinLock
import org.daldano.androidtv.fuzero.LockReceiver
import org.daldano.androidtv.fuzero.PinApi
import org.daldano.androidtv.ui.playback.PlaybackController
import org.daldano.androidtv.ui.playback.PlaybackControllerContainer
import org.daldano.playback.core.PlaybackManager
import org.daldano.playback.core.model.PlayState
import org.daldano.stubs.StandInServers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PinGateTest {
	private lateinit var servers: StandInServers

	@Before
	fun setUp() {
		servers = StandInServers(mapOf("alice" to "secret"))
	}

	@After
	fun tearDown() {
		servers.close()
		TestApp.reset()
	}

	@Test
	fun sessionDrawsGateThatCreatesPin() {
		val (scenario, a) = launchSignedIn()
		// After sign-in with no code set, the gate opens in create mode and covers the login
		// screen.
		waitFor("create mode") { FuzeroPinLock.mode == "create" }
		assertTrue(shows(a, "FUZERO · Code parental"))
		assertFalse(shows(a, "Se connecter"))
		// A confirmation that differs from the new code is refused with its own message.
		submit(a, SAVE, PASSWORD to "secret", NEW_PIN to "123456", CONFIRM to "654321")
		assertTrue(shows(a, "confirmez exactement"))
		createPin(a, "123456", password = "wrong")
		// A wrong account password is reported only once its request returns, hence waitFor.
		waitFor("password refused") { shows(a, "Mot de passe du compte incorrect.") }
		createPin(a, "123456")
		waitUnlocked()
		// Unlocking uncovers the login screen underneath.
		assertTrue(shows(a, "Se connecter"))
		scenario.close()
	}

	@Test
	fun verifyRefusesWrongCodesAndRateLimits() {
		val (scenario, a) = launchSignedIn()
		createPin(a, "123456")
		waitUnlocked()
		FuzeroPinLock.lock()
		// Five digits are rejected by length.
		verify(a, "12345")
		assertTrue(shows(a, "Saisissez 6 chiffres"))
		// Five seconds of looper time with three digits typed must leave the field untouched, so
		// the periodic re-check does not wipe partial input.
		TestApp.type(a, PIN, "111")
		TestApp.idleFor(5)
		assertEquals("111", TestApp.views(a).filterIsInstance<EditText>().single { it.hint == PIN }.text.toString())
		submit(a, UNLOCK, PIN to "111111")
		waitFor("wrong code") { shows(a, "Code incorrect. Veuillez réessayer.") }
		// Five more wrong codes after the first, six in all, each sent only once busy drops. The
		// gate then reports a wait in seconds.
		repeat(5) {
			waitFor("ready") { !FuzeroPinLock.busy }
			submit(a, UNLOCK, PIN to "111111")
		}
		waitFor("rate limit") { shows(a, "Trop de tentatives. Réessayez dans ") && shows(a, " secondes.") }
		scenario.close()
	}

	@Test
	fun forgottenPinIsResetWithAccountPassword() {
		val (scenario, a) = launchSignedIn()
		createPin(a, "123456")
		waitUnlocked()
		FuzeroPinLock.lock()
		verify(a, "123456")
		waitUnlocked()
		FuzeroPinLock.lock()
		// Gives the re-check time to settle the gate in verify mode before the reset link is
		// clicked.
		TestApp.idleFor(5)
		waitFor("verify mode") { FuzeroPinLock.mode == "verify" }
		TestApp.click(a, "Code oublié · vérifier mon mot de passe")
		assertEquals("reset", FuzeroPinLock.mode)
		submit(a, SAVE, PASSWORD to "secret", NEW_PIN to "222222", CONFIRM to "222222")
		// A reset saves the new code and relocks into verify mode, where the old code is then
		// refused.
		waitFor("relocked") { shows(a, "Code modifié.") && FuzeroPinLock.mode == "verify" }
		submit(a, UNLOCK, PIN to "123456")
		waitFor("old code refused") { shows(a, "Code incorrect") }
		waitFor("ready") { !FuzeroPinLock.busy }
		submit(a, UNLOCK, PIN to "222222")
		waitUnlocked()
		scenario.close()
	}

	@Test
	fun manageChangesPin() {
		val (scenario, a) = launchSignedIn()
		createPin(a, "123456")
		waitUnlocked()
		// manage switches an unlocked gate into change mode, which asks for the old code.
		FuzeroPinLock.manage()
		assertEquals("change", FuzeroPinLock.mode)
		submit(a, SAVE, "Ancien code parental" to "123456", NEW_PIN to "333333", CONFIRM to "333333")
		// A change also leaves the gate asking for the code, which is then entered as the new one.
		waitFor("relocked") { shows(a, "Code modifié.") && !FuzeroPinLock.busy }
		submit(a, UNLOCK, PIN to "333333")
		waitUnlocked()
		scenario.close()
	}

	/**
	 * Checks three lock triggers: a screen-off broadcast, an explicit LockReceiver broadcast, and
	 * the activity dropping to CREATED and resuming. Each must lock the gate, pause the controller
	 * held in the shared container, and close the activation on the server. That last point is
	 * checked with a status call using the ticket from before the lock.
	 */
	@Test
	fun everyLockClosesActivationAndPausesPlayers() {
		val app = RuntimeEnvironment.getApplication()
		val koin = GlobalContext.get()
		val controller = PlaybackController().also { koin.get<PlaybackControllerContainer>().playbackController = it }
		val (scenario, a) = launchSignedIn()
		createPin(a, "123456")
		val locks = listOf<() -> Unit>(
			{ app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF)) },
			{ app.sendBroadcast(Intent(app, LockReceiver::class.java)) },
			{ scenario.moveToState(Lifecycle.State.CREATED).moveToState(Lifecycle.State.RESUMED) },
		)
		for (lock in locks) {
			waitUnlocked()
			// Read each round after unlocking, for the status call below.
			val token = TestApp.session()!!.accessToken
			val ticket = FuzeroPinLock.activation.ticket
			controller.play()
			lock()
			waitFor("locked") { !FuzeroPinLock.unlocked.value }
			assertFalse(controller.isPlaying)
			waitFor("activation closed") { runBlocking { !PinApi.call("status", token, ticket).unlocked } }
			verify(a, "123456")
		}
		waitUnlocked()
		// Once the loop ends, the exit button of a locked gate finishes the activity.
		FuzeroPinLock.lock()
		TestApp.click(a, "Quitter FUZERO")
		assertTrue(a.isFinishing)
		scenario.close()
	}

	@Test
	fun pollRelocksWhenPinChangesElsewhere() {
		val (scenario, a) = launchSignedIn()
		createPin(a, "123456")
		waitUnlocked()
		val token = TestApp.session()!!.accessToken
		// Changes the code through PinApi directly, as another client would, without touching the
		// gate's UI.
		runBlocking { PinApi.call("change", token, values = mapOf("currentPin" to "123456", "pin" to "444444", "confirmation" to "444444")) }
		// Fifteen seconds of looper time let the gate's poll notice the change and relock into
		// verify mode.
		TestApp.idleFor(15)
		waitFor("relocked") { !FuzeroPinLock.unlocked.value && FuzeroPinLock.mode == "verify" && !FuzeroPinLock.busy }
		submit(a, UNLOCK, PIN to "444444")
		waitUnlocked()
		scenario.close()
	}

	@Test
	fun revokedSessionAsksToReconnect() {
		val (scenario, a) = launchSignedIn()
		waitFor("create mode") { FuzeroPinLock.mode == "create" }
		// Revokes the tokens after sign-in, so the check that follows the lock finds the session
		// refused and offers a reconnect.
		servers.media.revokeTokens("alice")
		FuzeroPinLock.lock()
		TestApp.idleFor(5)
		waitFor("reconnect") { FuzeroPinLock.mode == "reconnect" && shows(a, "Se reconnecter") }
		scenario.close()
	}

	/**
	 * While locked, requestPlayback is false and play() is pushed back to PAUSED. Once unlocked,
	 * canStartPlayback stays false until requestPlayback returns true, and only then does play()
	 * reach PLAYING. After internalTransition, moving the activity to STARTED keeps the gate
	 * unlocked while playback still ends PAUSED.
	 */
	@Test
	fun playbackOnlyWhileUnlockedAndRequested() {
		val state = GlobalContext.get().get<PlaybackManager>().state
		val (scenario, a) = launchSignedIn()
		waitFor("create mode") { FuzeroPinLock.mode == "create" }
		assertTrue(FuzeroPinLock.isLocked())
		assertFalse(FuzeroPinLock.requestPlayback())
		state.play()
		waitFor("paused") { state.playState.value == PlayState.PAUSED }
		createPin(a, "123456")
		waitUnlocked()
		assertFalse(FuzeroPinLock.canStartPlayback())
		assertTrue(FuzeroPinLock.requestPlayback())
		state.play()
		TestApp.idleFor(1)
		assertEquals(PlayState.PLAYING, state.playState.value)
		FuzeroPinLock.internalTransition(a)
		scenario.moveToState(Lifecycle.State.STARTED)
		assertTrue(FuzeroPinLock.unlocked.value)
		assertEquals(PlayState.PAUSED, state.playState.value)
		scenario.close()
	}
}
