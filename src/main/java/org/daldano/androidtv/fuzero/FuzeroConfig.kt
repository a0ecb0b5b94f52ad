package org.daldano.androidtv.fuzero

import java.net.URI
import org.daldano.androidtv.BuildConfig

/**
 * Fixed deployment policy for this flavor.
 */
object FuzeroConfig {
	/** Single backend compiled into the APK; user input cannot redirect this value. */
	const val SERVER_URL = BuildConfig.FUZERO_SERVER_URL

	/** Returns true only when an address matches the compiled canonical origin. */
	fun isServerAddress(address: String): Boolean {
		// Both sides go through the same parser, so the compiled address must itself pass the
		// strict origin rules.
		val candidate = parseServerOrigin(address) ?: return false
		val configured = parseServerOrigin(SERVER_URL) ?: return false
		return candidate.host.equals(configured.host, ignoreCase = true) &&
			getEffectivePort(candidate) == getEffectivePort(configured)
	}

	/** Parses a strict HTTPS origin. Rejects userinfo, invalid ports, queries, fragments and non-root paths. */
	fun parseServerOrigin(address: String): URI? {
		val uri = runCatching { URI(address) }.getOrNull() ?: return null
		if (uri.scheme != "https") return null
		val host = uri.host
		if (host.isNullOrBlank()) return null
		if (uri.rawUserInfo != null || uri.rawQuery != null || uri.rawFragment != null) return null
		// The path may only be empty or slashes, such as "" or "/".
		if (!(uri.rawPath ?: "").all { it == '/' }) return null
		// A port of -1 means none was given.
		if (uri.port != -1 && uri.port !in 1..65535) return null
		return uri
	}

	private fun getEffectivePort(uri: URI): Int = if (uri.port == -1) 443 else uri.port
}
