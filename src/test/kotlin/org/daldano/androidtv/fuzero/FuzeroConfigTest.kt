/*
 * Checks that only the exact origin in BuildConfig.FUZERO_SERVER_URL counts as a server address. A
 * trailing slash, the explicit port 443 and an uppercase host still pass. Another host, port,
 * scheme, user part, path, query, fragment or host suffix fails. It also expects parseServerOrigin
 * to give null for a scheme with no host, and StartupViewModel.addServer to throw
 * IllegalArgumentException for any other origin.
 */
package org.daldano.androidtv.fuzero

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.daldano.androidtv.TestApp
import org.daldano.androidtv.BuildConfig
import org.daldano.androidtv.auth.store.AuthenticationStore
import org.daldano.androidtv.ui.startup.StartupViewModel
import org.daldano.sdk.Jellyfin
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FuzeroConfigTest {
	@After
	fun tearDown() = TestApp.reset()

	@Test
	fun onlyTheCompiledOriginIsAServer() {
		val url = BuildConfig.FUZERO_SERVER_URL
		// Uppercasing the whole URL and then lowering only the scheme leaves the host in capitals,
		// so the case of the host must not matter.
		for (accepted in listOf(url, "$url/", "$url:443", url.uppercase().replace("HTTPS", "https"))) {
			assertTrue(accepted, FuzeroConfig.isServerAddress(accepted))
		}
		val host = url.removePrefix("https://")
		for (refused in listOf("https://other.example", "$url:8443", "http://$host", "https://user@$host", "$url/?q=1", "$url/web", "$url#top", "$url:0", "https://$host.evil")) {
			assertFalse(refused, FuzeroConfig.isServerAddress(refused))
		}
		assertNull(FuzeroConfig.parseServerOrigin("https://"))
		val viewModel = StartupViewModel(Jellyfin(), AuthenticationStore(RuntimeEnvironment.getApplication()))
		assertThrows(IllegalArgumentException::class.java) { runBlocking { viewModel.addServer("https://other.example").first() } }
	}
}
