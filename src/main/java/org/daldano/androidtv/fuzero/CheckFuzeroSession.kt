/*
 * Asks the PIN service for the captured session's status and sets FuzeroPinLock's mode and message
 * to verify, create or error. Results apply only while FuzeroPinLock.current still accepts this
 * generation and session.
 */
package org.daldano.androidtv.fuzero

import java.util.concurrent.CancellationException
import org.daldano.androidtv.auth.repository.Session

internal suspend fun checkPin(captured: Session, generation: Long) {
    try {
        val result = PinApi.call("status", captured.accessToken)
        if (!FuzeroPinLock.current(generation, captured)) return
        FuzeroPinLock.mode = if (result.configured) "verify" else "create"
        FuzeroPinLock.message =
            if (result.configured) "Votre code à 6 chiffres est commun à vos applications ORBITA." else "Créez votre code personnel à 6 chiffres. Confirmez le mot de passe de votre compte ORBITA."
    } catch (cancelled: CancellationException) {
        // Cancellation is rethrown so the generic handler below does not record it as an error.
        throw cancelled
    } catch (error: Exception) {
        if (!FuzeroPinLock.current(generation, captured)) return
        if (error is PinFailure && error.code == "AUTH_REQUIRED") FuzeroPinLock.recoverAuthentication(captured)
        else {
            FuzeroPinLock.mode = "error"
            FuzeroPinLock.message = FuzeroPinLock.errorText(error)
        }
    } finally {
        // busy is cleared and renderAll called on every outcome, but only for a current check.
        if (FuzeroPinLock.current(generation, captured)) {
            FuzeroPinLock.busy = false
            FuzeroPinLock.renderAll()
        }
    }
}
