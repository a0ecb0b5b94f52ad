/*
 * Exception carrying a service error code and a retry delay in seconds.
 */
package org.daldano.androidtv.fuzero

class PinFailure(val code: String = "SERVICE_UNAVAILABLE", val retryAfter: Int = 0) : Exception("Acme PIN request failed")
