/*
 * Holds the current session as a StateFlow that callers and tests watch, together with the failure
 * of the last restore. restoreSession looks up the saved server, that server's last user and the
 * user's token in AuthenticationStore. It then checks the token with a current-user request. Both
 * a successful restore and the login form end in setCurrentSession.
 */
package org.daldano.androidtv.auth.repository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.daldano.androidtv.auth.store.AuthenticationStore
import org.daldano.sdk.Jellyfin
import org.daldano.sdk.api.client.exception.ApiClientException
import org.daldano.sdk.api.client.extensions.userApi

class SessionRepository(
	private val authenticationStore: AuthenticationStore,
	private val jellyfin: Jellyfin,
) {
	private val _currentSession = MutableStateFlow<Session?>(null)
	val currentSession = _currentSession.asStateFlow()

	/** The failure of the last restore, cleared when a session becomes current. */
	private val _sessionFailure = MutableStateFlow<ApiClientException?>(null)
	val sessionFailure = _sessionFailure.asStateFlow()

	/**
	 * Makes the server's last user current again once the server accepts its saved token. With
	 * destroyOnly, or without a saved token, the current session only ends.
	 */
	suspend fun restoreSession(destroyOnly: Boolean) {
		val server = authenticationStore.server
		val userId = server?.let { authenticationStore.getLastUserId(it.id) }
		val token = userId?.let { authenticationStore.getUser(server.id, it)?.accessToken }
		// A missing server, last user or token ends the session without sending any request.
		if (destroyOnly || server == null || userId == null || token == null) return destroyCurrentSession()
		try {
			// The response is not used. Only a thrown ApiClientException counts as a refused
			// token.
			jellyfin.createApi(server.address, token).userApi.getCurrentUser()
			setCurrentSession(Session(userId, server.id, token))
		} catch (failure: ApiClientException) {
			// A refused token clears the session and keeps the failure, so a refused token can be
			// told apart from having no token at all.
			_currentSession.value = null
			_sessionFailure.value = failure
		}
	}

	fun setCurrentSession(session: Session) {
		// The failure is cleared before the session is set, so whoever reacts to the new session
		// reads no stale failure.
		_sessionFailure.value = null
		_currentSession.value = session
	}

	/**
	 * Leaves sessionFailure as it is.
	 */
	fun destroyCurrentSession() {
		_currentSession.value = null
	}
}
