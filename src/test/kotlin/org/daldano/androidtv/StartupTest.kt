package org.daldano.androidtv

import androidx.test.core.app.ActivityScenario
import org.daldano.androidtv.ui.startup.StartupActivity
import org.daldano.stubs.StandInServers
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartupTest {
	@After
	fun tearDown() = TestApp.reset()

	@Test
	fun connectScreenReachesLogin() {
		StandInServers(mapOf("alice" to "secret")).use {
			ActivityScenario.launch(StartupActivity::class.java).use { scenario ->
				scenario.onActivity { a ->
					TestApp.waitFor("login") { TestApp.shows(a, "Nom d’utilisateur") }
					println(TestApp.texts(a))
				}
			}
		}
	}

	@Test
	fun serverDown() {
		ActivityScenario.launch(StartupActivity::class.java).use { scenario ->
			scenario.onActivity { a ->
				TestApp.waitFor("error") { TestApp.shows(a, "injoignable") }
				println(TestApp.texts(a))
			}
		}
	}
}
