/*
 * Drives startup through the connect gate and the login screen against StandInServers, checking
 * each screen by its string resource. It covers the maintenance wait while setup is incomplete,
 * incompatible, unreachable and offline servers, each sign-in outcome, restoring a saved session
 * until its tokens are revoked, and sign-out clearing the stored token. Every test resets Koin and
 * WorkManager afterwards.
 */
package org.daldano.androidtv

import android.content.Context
import android.net.ConnectivityManager
import org.daldano.androidtv.TestApp.click
import org.daldano.androidtv.TestApp.launch
import org.daldano.androidtv.TestApp.launchSignedIn
import org.daldano.androidtv.TestApp.session
import org.daldano.androidtv.TestApp.shows
import org.daldano.androidtv.TestApp.waitFor
import org.daldano.androidtv.auth.repository.SessionRepository
import org.daldano.androidtv.auth.store.AuthenticationStore
import org.daldano.androidtv.fuzero.FuzeroPinLock
import org.daldano.androidtv.ui.startup.StartupActivity
import org.daldano.stubs.StandInServers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartupTest {
	private val app get() = RuntimeEnvironment.getApplication()

	@After
	fun tearDown() = TestApp.reset()

	private fun string(id: Int) = app.getString(id)

	@Test
	fun connectGateWaitsForSetupThenRetriesToLogin() {
		StandInServers(mapOf("alice" to "secret")).use { servers ->
			servers.media.setupCompleted = false
			val (scenario, a) = launch()
			waitFor("maintenance") { shows(a, string(R.string.fuzero_maintenance)) }
			servers.media.setupCompleted = true
			click(a, string(R.string.fuzero_retry))
			waitFor("login screen") { shows(a, "Se connecter") }
			scenario.close()
		}
	}

	@Test
	fun connectGateReportsEachFailureAndExits() {
		StandInServers(emptyMap()).use { servers ->
			servers.media.version = "0.9.0"
			val (scenario, a) = launch()
			waitFor("incompatible") { shows(a, string(R.string.fuzero_server_incompatible)) }
			scenario.close()
		}
		// Launched after use has closed the servers, so connecting fails as unavailable.
		val (scenario, a) = launch()
		waitFor("unavailable") { shows(a, string(R.string.fuzero_unavailable)) }
		// With no active network, the same retry is reported as offline instead.
		shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
		click(a, string(R.string.fuzero_retry))
		waitFor("offline") { shows(a, string(R.string.fuzero_offline)) }
		click(a, string(R.string.fuzero_exit))
		assertTrue(a.isFinishing)
		scenario.close()
	}

	@Test
	fun signInShowsEachOutcome() {
		StandInServers(mapOf("alice" to "secret")).use {
			// An empty password gives RequireSignInState before any request is sent.
			val (scenario, a) = launchSignedIn(password = "")
			waitFor("sign-in required") { shows(a, string(R.string.fuzero_sign_in_required)) }
			TestApp.signIn(a, "alice", "wrong")
			waitFor("invalid credentials") { shows(a, string(R.string.fuzero_invalid_credentials)) }
			// A refused password leaves no current session.
			assertNull(session())
			TestApp.signIn(a, "alice", "secret")
			waitFor("session") { session() != null && FuzeroPinLock.mode == "create" }
			scenario.close()
		}
	}

	@Test
	fun savedSessionIsRestoredUntilRevoked() {
		StandInServers(mapOf("alice" to "secret")).use { servers ->
			val (first, _) = launchSignedIn()
			waitFor("session") { session() != null }
			val signedIn = session()
			first.close()
			val repository = GlobalContext.get().get<SessionRepository>()
			// Clears only the in-memory session and leaves the stored token, so the next launch
			// restores the same session.
			repository.destroyCurrentSession()
			val (second, a) = launch()
			waitFor("restored") { session() == signedIn && FuzeroPinLock.mode == "create" }
			assertTrue(shows(a, "FUZERO · Code parental"))
			second.close()
			repository.destroyCurrentSession()
			// With the tokens revoked, the restore's user request fails, so login shows with the
			// session-expired subtitle and no session.
			servers.media.revokeTokens("alice")
			val (third, b) = launch()
			waitFor("expired") { shows(b, "Se connecter") && shows(b, string(R.string.fuzero_session_expired)) }
			assertNull(session())
			third.close()
		}
	}

	@Test
	fun signOutDropsTokenAndRestarts() {
		StandInServers(mapOf("alice" to "secret")).use {
			val (scenario, a) = launchSignedIn()
			waitFor("gate") { FuzeroPinLock.mode == "create" && !FuzeroPinLock.busy }
			val signedIn = session()!!
			click(a, "Se déconnecter")
			assertNull(session())
			// The user entry remains but its token is now null, and StartupActivity is started
			// again.
			assertNull(GlobalContext.get().get<AuthenticationStore>().getUser(signedIn.serverId, signedIn.userId)!!.accessToken)
			assertEquals(StartupActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
			scenario.close()
			val (next, b) = launch()
			waitFor("login screen") { shows(b, "Se connecter") }
			// No token remains to be refused, so the relaunch reaches login without the expired
			// message.
			assertFalse(shows(b, string(R.string.fuzero_session_expired)))
			next.close()
		}
	}
}
