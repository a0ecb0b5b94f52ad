/*
 * Works out why an authenticated PIN call failed and shows a matching lock-screen mode and French
 * message. diagnose is given a check that the captured session and generation are still current. A
 * null result leaves mode and message unchanged. The finally block clears busy and re-renders only
 * if that session and generation are still current, so a newer activation's state is never
 * overwritten.
 */
package org.daldano.androidtv.fuzero

import org.daldano.androidtv.auth.repository.Session

internal suspend fun recoverSession(captured: Session, generation: Long) {
    try {
        val result = PinSessionRecovery(::recoverUserId).diagnose(captured) {
            FuzeroPinLock.current(generation, captured)
        } ?: return

        // Only an expired session switches to reconnect mode; every other diagnosis keeps the
        // connection and uses auth_error.
        FuzeroPinLock.mode = if (result == PinSessionDiagnosis.SESSION_EXPIRED) "reconnect" else "auth_error"
        FuzeroPinLock.message = when (result) {
            PinSessionDiagnosis.SESSION_EXPIRED ->
                "Votre session NOVAPLAY a expiré ou a été révoquée. Sélectionnez Se reconnecter."
            PinSessionDiagnosis.PIN_SERVICE_REFUSED_VALID_SESSION ->
                "Votre session NOVAPLAY est valide, mais le service du code parental ne la reconnaît pas. Réessayez plus tard."
            PinSessionDiagnosis.ACCESS_DENIED ->
                "L’accès à votre compte est actuellement refusé. Votre connexion est conservée. Réessayez plus tard."
            PinSessionDiagnosis.UNAVAILABLE ->
                "Impossible de vérifier votre session NOVAPLAY pour le moment. Vérifiez Internet, puis réessayez. Votre connexion est conservée."
            PinSessionDiagnosis.IDENTITY_MISMATCH ->
                "La vérification du compte a échoué. Votre connexion est conservée et l’application reste verrouillée."
        }
    } finally {
        if (FuzeroPinLock.current(generation, captured)) {
            FuzeroPinLock.busy = false
            FuzeroPinLock.renderAll()
        }
    }
}
