/*
 * Sign-in outcomes that the login form turns into a message through fuzeroLoginMessage.
 * ServerVersionNotSupported carries the server whose version was refused.
 */
package org.daldano.androidtv.auth.model

import org.daldano.sdk.api.client.exception.ApiClientException

/**
 * The states of a sign-in, each shown through fuzeroLoginMessage.
 */
sealed class LoginState

/**
 * The credentials form always passes false for savedSession.
 */
data class ApiClientErrorLoginState(val error: ApiClientException, val savedSession: Boolean) : LoginState()

data object ServerUnavailableState : LoginState()

data object RequireSignInState : LoginState()

data object AuthenticatingState : LoginState()

data object AuthenticatedState : LoginState()

class ServerVersionNotSupported(val server: Server) : LoginState()
