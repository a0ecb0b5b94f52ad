/*
 * Maps login and network failures to string resource IDs for messages shown to the user.
 * hasFuzeroNetwork supplies the connected flag. fuzeroLoginMessage picks a message from a
 * LoginState, and for API errors and an unreachable server it hands off to fuzeroApiErrorMessage,
 * which chooses by HTTP status.
 */
package org.daldano.androidtv.fuzero

import android.content.Context
import android.net.ConnectivityManager
import org.daldano.androidtv.R
import org.daldano.androidtv.auth.model.ApiClientErrorLoginState
import org.daldano.androidtv.auth.model.AuthenticatedState
import org.daldano.androidtv.auth.model.AuthenticatingState
import org.daldano.androidtv.auth.model.LoginState
import org.daldano.androidtv.auth.model.RequireSignInState
import org.daldano.androidtv.auth.model.ServerUnavailableState
import org.daldano.androidtv.auth.model.ServerVersionNotSupported
import org.daldano.sdk.api.client.exception.ApiClientException
import org.daldano.sdk.api.client.exception.InvalidStatusException

@Suppress("DEPRECATION")
fun hasFuzeroNetwork(context: Context): Boolean {
	val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
	// A missing ConnectivityManager or no active network counts as disconnected.
	return cm?.activeNetworkInfo?.isConnected == true
}

fun fuzeroApiErrorMessage(
	error: ApiClientException?,
	networkConnected: Boolean,
	savedSession: Boolean = false,
	credentialsAttempt: Boolean = true,
): Int {
	// A null error, or one that is not an InvalidStatusException, has no status and falls to the
	// else branch. With networkConnected false that gives fuzero_offline.
	val status = (error as? InvalidStatusException)?.status
	return when (status) {
		// A 401 means an expired session when restoring a saved one and bad credentials on a
		// sign-in. Otherwise it is reported as unavailable.
		401 -> if (savedSession) R.string.fuzero_session_expired
			else if (credentialsAttempt) R.string.fuzero_invalid_credentials
			else R.string.fuzero_unavailable
		403 -> if (savedSession || credentialsAttempt) R.string.fuzero_access_denied
			else R.string.fuzero_unavailable
		426 -> R.string.fuzero_update_required
		else -> if (networkConnected) R.string.fuzero_unavailable else R.string.fuzero_offline
	}
}

fun fuzeroLoginMessage(state: LoginState?, networkConnected: Boolean): Int? = when (state) {
	is ApiClientErrorLoginState -> fuzeroApiErrorMessage(
		error = state.error,
		networkConnected = networkConnected,
		savedSession = state.savedSession,
	)
	// Passing no error routes to the connectivity branch: unavailable when online, offline
	// otherwise.
	ServerUnavailableState -> fuzeroApiErrorMessage(
		error = null,
		networkConnected = networkConnected,
	)
	is ServerVersionNotSupported -> R.string.fuzero_server_incompatible
	RequireSignInState -> R.string.fuzero_sign_in_required
	AuthenticatingState -> R.string.fuzero_authenticating
	// An authenticated or absent state needs no message.
	AuthenticatedState, null -> null
}
