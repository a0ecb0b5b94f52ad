/*
 * Pins which string resource the user sees for each API failure and each login state.
 * fuzeroApiErrorMessage takes an exception, a positional boolean and the optional flags
 * savedSession and credentialsAttempt. fuzeroLoginMessage takes a login state and a boolean. Each
 * assertion fixes one case, so a change to the mapping shows up as one failing line.
 */
package org.daldano.androidtv.fuzero

import java.util.UUID
import org.daldano.androidtv.R
import org.daldano.androidtv.auth.model.ApiClientErrorLoginState
import org.daldano.androidtv.auth.model.AuthenticatedState
import org.daldano.androidtv.auth.model.AuthenticatingState
import org.daldano.androidtv.auth.model.RequireSignInState
import org.daldano.androidtv.auth.model.Server
import org.daldano.androidtv.auth.model.ServerUnavailableState
import org.daldano.androidtv.auth.model.ServerVersionNotSupported
import org.daldano.sdk.api.client.exception.ApiClientException
import org.daldano.sdk.api.client.exception.InvalidStatusException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class MessagesTest {
	private fun status(code: Int) = InvalidStatusException(code)

	@Test
	fun apiErrorMessages() {
		// For 401, a saved session means the session expired, and the default reads as wrong
		// credentials. Since credentialsAttempt = false turns that into unavailable, that flag
		// must default to true.
		assertEquals(R.string.fuzero_session_expired, fuzeroApiErrorMessage(status(401), true, savedSession = true))
		assertEquals(R.string.fuzero_invalid_credentials, fuzeroApiErrorMessage(status(401), true))
		assertEquals(R.string.fuzero_unavailable, fuzeroApiErrorMessage(status(401), true, credentialsAttempt = false))
		// A 403 is access denied only with a saved session; without one it is unavailable.
		assertEquals(R.string.fuzero_access_denied, fuzeroApiErrorMessage(status(403), true, savedSession = true, credentialsAttempt = false))
		assertEquals(R.string.fuzero_unavailable, fuzeroApiErrorMessage(status(403), true, credentialsAttempt = false))
		assertEquals(R.string.fuzero_update_required, fuzeroApiErrorMessage(status(426), false))
		assertEquals(R.string.fuzero_unavailable, fuzeroApiErrorMessage(status(500), true))
		// An ApiClientException that is not an InvalidStatusException carries no status and maps
		// to offline.
		assertEquals(R.string.fuzero_offline, fuzeroApiErrorMessage(ApiClientException(), false))
	}

	@Test
	fun loginMessages() {
		// The second argument of ApiClientErrorLoginState alone splits a 401 into expired session
		// or wrong credentials.
		assertEquals(R.string.fuzero_session_expired, fuzeroLoginMessage(ApiClientErrorLoginState(status(401), true), true))
		assertEquals(R.string.fuzero_invalid_credentials, fuzeroLoginMessage(ApiClientErrorLoginState(status(401), false), true))
		// ServerUnavailableState depends on the boolean: false gives offline, true gives
		// unavailable.
		assertEquals(R.string.fuzero_offline, fuzeroLoginMessage(ServerUnavailableState, false))
		assertEquals(R.string.fuzero_unavailable, fuzeroLoginMessage(ServerUnavailableState, true))
		val server = Server(UUID.randomUUID(), "https://stream.example", "0.9", true)
		assertEquals(R.string.fuzero_server_incompatible, fuzeroLoginMessage(ServerVersionNotSupported(server), true))
		assertEquals(R.string.fuzero_sign_in_required, fuzeroLoginMessage(RequireSignInState, true))
		assertEquals(R.string.fuzero_authenticating, fuzeroLoginMessage(AuthenticatingState, true))
		assertNull(fuzeroLoginMessage(AuthenticatedState, true))
		assertNull(fuzeroLoginMessage(null, true))
	}
}
