package org.daldano.androidtv.fuzero

internal suspend fun closeActivation(bearer: String, activationId: String) {
    try {
        // The reply is discarded.
        PinApi.call("lock", bearer, values = mapOf("activationId" to activationId))
    } catch (_: Exception) {
        // Best effort: failures are ignored.
    }
}
