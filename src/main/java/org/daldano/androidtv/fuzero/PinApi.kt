/*
 * Sends PIN requests to an HTTPS service and turns each JSON reply into a PinReply, or throws
 * PinFailure. call checks the route, builds the URL from the build-config base, sets headers and,
 * if values are given, posts them as a JSON object. It then reads the body, capped at 64 KiB, and
 * passes it to parseReply. The only shared state is the fixed JSON configuration and the route
 * set.
 */
package org.daldano.androidtv.fuzero

import java.io.ByteArrayOutputStream
import java.net.URI
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.daldano.androidtv.BuildConfig

object PinApi {
    private val json = Json { ignoreUnknownKeys = true }
    private val paths = setOf("status", "create", "verify", "lock", "change", "reset")

    /**
     * Only exactly six ASCII digits pass: "012345" passes, while "12345" and "12345a" fail.
     */
    fun validPin(value: String) = value.length == 6 && value.all { it in '0'..'9' }

    fun parseReply(route: String, status: Int, body: String): PinReply {
        // A body that is not a JSON object, including an empty one, fails before the status is
        // checked, so error replies must be JSON too.
        val root = runCatching { json.parseToJsonElement(body).jsonObject }.getOrElse { throw PinFailure() }
        // On a non-2xx status the code and retry delay come from the body, with the delay clamped
        // to 0..3600: 7200 becomes 3600, and a missing value becomes 0.
        if (status !in 200..299) throw PinFailure(
            root["code"]?.jsonPrimitive?.content ?: "SERVICE_UNAVAILABLE",
            root["retryAfterSeconds"]?.jsonPrimitive?.intOrNull?.coerceIn(0, 3600) ?: 0,
        )
        if (route == "lock") {
            if (root["locked"]?.jsonPrimitive?.booleanOrNull != true) throw PinFailure()
            // A successful lock reply carries no state, so fixed values are returned.
            return PinReply(false, 0, false)
        }
        val configured = root["configured"]?.jsonPrimitive?.booleanOrNull ?: throw PinFailure()
        // Revision must be zero or more, and above zero once configured: configured with revision
        // 0 throws, unconfigured with revision 0 passes.
        val revision = root["revision"]?.jsonPrimitive?.intOrNull?.takeIf { it >= 0 && (!configured || it > 0) } ?: throw PinFailure()
        if (route == "verify" || route == "create") {
            val ticket = root["unlockToken"]?.jsonPrimitive?.content
            val ttl = root["expiresInSeconds"]?.jsonPrimitive?.intOrNull ?: 0
            // The token must be 32 to 512 characters and its lifetime 1 to 90 seconds; the
            // lifetime is checked but not kept.
            if (!configured || ticket.isNullOrBlank() || ticket.length !in 32..512 || ttl !in 1..90) throw PinFailure()
            return PinReply(true, revision, true, ticket)
        }
        val unlocked = root["unlocked"]?.jsonPrimitive?.booleanOrNull ?: throw PinFailure()
        return PinReply(configured, revision, unlocked)
    }

    suspend fun call(
        route: String,
        bearer: String,
        ticket: String? = null,
        values: Map<String, String>? = null,
    ): PinReply = withContext(Dispatchers.IO) {
        // Limits the URL path to the six fixed route names.
        require(route in paths)
        val url = URI("${BuildConfig.FUZERO_PIN_API_URL}/$route")
        require(url.scheme == "https" && url.userInfo == null && url.query == null && url.fragment == null)
        val connection = url.toURL().openConnection() as HttpsURLConnection
        try {
            // Redirects are not followed; any 3xx status becomes PinFailure below.
            connection.instanceFollowRedirects = false
            connection.connectTimeout = 10_000
            // The create and reset routes get a 30-second read timeout; the others get 10 seconds.
            connection.readTimeout = if (route == "create" || route == "reset") 30_000 else 10_000
            connection.useCaches = false
            connection.setRequestProperty("Authorization", "Bearer $bearer")
            connection.setRequestProperty("Accept", "application/json")
            connection.setRequestProperty("Cache-Control", "no-store")
            if (ticket != null) connection.setRequestProperty("X-Fuzero-Unlock", ticket)
            // Whether values is present decides between POST and the connection's default GET.
            if (values != null) {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                // Encodes values as a flat object of strings, for example {"pin":"123456"}.
                val body = JsonObject(values.mapValues { JsonPrimitive(it.value) }).toString().toByteArray(Charsets.UTF_8)
                connection.setFixedLengthStreamingMode(body.size)
                connection.outputStream.use { it.write(body) }
            }
            val status = connection.responseCode
            if (status in 300..399) throw PinFailure()
            // A missing error stream is treated as a failure.
            val stream = if (status in 200..299) connection.inputStream else connection.errorStream ?: throw PinFailure()
            val bytes = ByteArrayOutputStream()
            stream.use { input ->
                val buffer = ByteArray(4_096)
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    // Response bodies are capped at 64 KiB.
                    if (bytes.size() + read > 65_536) throw PinFailure()
                    bytes.write(buffer, 0, read)
                }
            }
            parseReply(route, status, String(bytes.toByteArray(), Charsets.UTF_8))
        } finally {
            // Runs on every exit, including a thrown PinFailure.
            connection.disconnect()
        }
    }
}
