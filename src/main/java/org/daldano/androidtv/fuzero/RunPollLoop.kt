/*
 * While playback is allowed, re-checks an unlocked activation every 15 seconds and relocks on any
 * status reply that no longer matches the stored ticket and revision. The session and generation
 * are captured before each call, so results that arrive after a logout or a new activation are
 * dropped.
 */
package org.daldano.androidtv.fuzero

import java.util.concurrent.CancellationException

import kotlinx.coroutines.delay

import org.daldano.androidtv.auth.repository.Session

internal suspend fun pollActivation() {
    var captured: Session? = null
    var generation = 0L
    try {
        while (FuzeroPinLock.canPlay()) {
            delay(15_000L)
            val current = FuzeroPinLock.session ?: return
            captured = current
            generation = FuzeroPinLock.activation.generation
            val status = PinApi.call("status", current.accessToken, FuzeroPinLock.activation.ticket)
            if (!FuzeroPinLock.current(generation, current)) return
            if (!FuzeroPinLock.activation.validStatus(generation, status)) {
                FuzeroPinLock.lock()
                FuzeroPinLock.check()
                return
            }
        }
    } catch (error: CancellationException) {
        throw error
    } catch (error: Exception) {
        // If no session was captured yet, there is nothing to check against, so the error is
        // dropped.
        val checked = captured ?: return
        if (!FuzeroPinLock.current(generation, checked)) return
        // AUTH_REQUIRED goes to session recovery; any other failure locks and shows its error
        // text.
        if (error is PinFailure && error.code == "AUTH_REQUIRED") {
            FuzeroPinLock.recoverAuthentication(checked)
        } else {
            FuzeroPinLock.lock()
            FuzeroPinLock.mode = "error"
            FuzeroPinLock.message = FuzeroPinLock.errorText(error)
            FuzeroPinLock.renderAll()
        }
    }
}
