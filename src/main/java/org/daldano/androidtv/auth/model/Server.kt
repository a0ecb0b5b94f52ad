/*
 * A saved server, and whether its dotted version meets minimumVersion.
 */
package org.daldano.androidtv.auth.model

import java.util.UUID

data class Server(
	val id: UUID,
	val address: String,
	val version: String,
	val setupCompleted: Boolean,
) {
	/** True when the version, compared part by part, is at least the minimum. */
	val versionSupported: Boolean
		get() {
			// A part that is not a number returns false from the getter, so "1.0-beta" fails. A
			// missing part counts as 0, so "1.2" passes as 1.2.0.
			val parts = version.split('.').map { it.toIntOrNull() ?: return false }
			minimumVersion.forEachIndexed { index, minimum ->
				val part = parts.getOrElse(index) { 0 }
				// The first part that differs decides, so "0.9.0" fails at 0 < 1. Equal parts all
				// the way through give true.
				if (part != minimum) return part > minimum
			}
			return true
		}

	companion object {
		val minimumVersion = listOf(1, 0, 0)
	}
}
