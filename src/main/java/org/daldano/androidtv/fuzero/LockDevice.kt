package org.daldano.androidtv.fuzero

internal suspend fun closeActivation(bearer: String, closed: String) {
    try {
        // The reply is discarded; closed is sent as the activationId.
        PinApi.call("lock", bearer, values = mapOf("activationId" to closed))
    } catch (_: Exception) {
        // Best effort: failures are ignored.
    }
}
