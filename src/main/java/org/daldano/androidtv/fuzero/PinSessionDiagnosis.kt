/*
 * Named outcomes for classifying a PIN session check.
 */
package org.daldano.androidtv.fuzero

enum class PinSessionDiagnosis {
    PIN_SERVICE_REFUSED_VALID_SESSION,
    SESSION_EXPIRED,
    ACCESS_DENIED,
    UNAVAILABLE,
    IDENTITY_MISMATCH,
}
