package org.daldano.androidtv.fuzero

private suspend fun lockDevice(bearer: String, closed: String) {
    try {
        // The reply is discarded; closed is sent as the activationId.
        PinApi.call("lock", bearer, body = mapOf("activationId" to closed))
    } catch (_: Exception) {
        // Best effort: failures are ignored.
    }
}
