/*
 * Sends a PIN request on the given route and applies the result only if the captured session and
 * generation are still current. Change and reset relock and start a fresh activation so that the
 * user enters the new code. Other routes must produce an accepted ticket, after which the app
 * unlocks, reveals content and starts polling. Failures set the message, and finally clears busy.
 */
package org.daldano.androidtv.fuzero

import java.util.concurrent.CancellationException

import org.daldano.androidtv.auth.repository.Session

internal suspend fun submitPin(route: String, captured: Session, body: Map<String, String>, generation: Long) {
    try {
        val reply = PinApi.call(route, captured.accessToken, values = body)
        if (!FuzeroPinLock.current(generation, captured)) return
        if (route == "change" || route == "reset") {
            FuzeroPinLock.lock()
            FuzeroPinLock.mode = "verify"
            FuzeroPinLock.activation.begin()
            FuzeroPinLock.message = "Code modifié. Saisissez votre nouveau code pour continuer."
            FuzeroPinLock.renderAll()
        } else {
            // If accept refuses the reply, for example because it has no ticket or is not
            // unlocked, this is treated as the service being unavailable and handled by the catch
            // below.
            if (!FuzeroPinLock.activation.accept(generation, reply)) throw PinFailure("SERVICE_UNAVAILABLE")
            FuzeroPinLock._unlocked.value = true
            FuzeroPinLock.revealAll()
            FuzeroPinLock.startPoll()
        }
    } catch (error: CancellationException) {
        throw error
    } catch (error: Exception) {
        if (!FuzeroPinLock.current(generation, captured)) return
        if (error is PinFailure && error.code == "AUTH_REQUIRED") FuzeroPinLock.recoverAuthentication(captured)
        else {
            FuzeroPinLock.message = FuzeroPinLock.errorText(error)
            // These codes mean that the activation cannot continue, so it is closed and error mode
            // is shown; other errors keep it open for another try.
            if (
                error is PinFailure &&
                error.code in setOf("PIN_NOT_CONFIGURED", "PIN_ALREADY_CONFIGURED", "ACTIVATION_CLOSED")
            ) {
                FuzeroPinLock.activation.close()
                FuzeroPinLock.mode = "error"
            }
        }
    } finally {
        if (FuzeroPinLock.current(generation, captured)) {
            FuzeroPinLock.busy = false
            FuzeroPinLock.renderAll()
        }
    }
}
