/*
 * Works out why a PIN request was refused by looking up the current user for a captured session,
 * then maps the outcome to a PinSessionDiagnosis unless the session stopped being current.
 */
package org.daldano.androidtv.fuzero

import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.withTimeoutOrNull
import org.daldano.androidtv.auth.repository.Session
import org.daldano.sdk.api.client.exception.InvalidStatusException

class PinSessionRecovery(
	private val lookupCurrentUser: suspend (Session) -> UUID?,
	private val timeoutMillis: Long = 8_000L,
) {
	suspend fun diagnose(
		captured: Session,
		stillCurrent: () -> Boolean,
	): PinSessionDiagnosis? {
		// A stale session returns null without any lookup.
		if (!stillCurrent()) return null

		val result = try {
			val user = withTimeoutOrNull(timeoutMillis) {
				lookupCurrentUser(captured)
			}

			when {
				// Null covers both a timeout and a lookup that found no user.
				user == null -> PinSessionDiagnosis.UNAVAILABLE
				user == captured.userId -> PinSessionDiagnosis.PIN_SERVICE_REFUSED_VALID_SESSION
				else -> PinSessionDiagnosis.IDENTITY_MISMATCH
			}
		} catch (cause: CancellationException) {
			// Rethrown so that coroutine cancellation still propagates.
			throw cause
		} catch (cause: InvalidStatusException) {
			when (cause.status) {
				// Status 401 maps to expired and 403 to denied; any other status counts as
				// unavailable.
				401 -> PinSessionDiagnosis.SESSION_EXPIRED
				403 -> PinSessionDiagnosis.ACCESS_DENIED
				else -> PinSessionDiagnosis.UNAVAILABLE
			}
		} catch (cause: Exception) {
			PinSessionDiagnosis.UNAVAILABLE
		}

		// Drop the result if the session changed while the lookup was running
		return result.takeIf { stillCurrent() }
	}
}
