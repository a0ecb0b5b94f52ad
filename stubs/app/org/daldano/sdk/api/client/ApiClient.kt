// Stand-in for the media server SDK's API client: JSON over HTTP(S), the access token sent as a bearer.
package org.daldano.sdk.api.client

import java.net.HttpURLConnection
import java.net.URI
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import org.daldano.sdk.api.client.exception.ApiClientException
import org.daldano.sdk.api.client.exception.InvalidStatusException

class Response<T>(val content: T)

class ApiClient(val baseUrl: String?, val accessToken: String?) {
	/** A reply outside 2xx throws InvalidStatusException; any other failure, ApiClientException. */
	suspend fun <T> request(method: String, path: String, body: JsonObject? = null, read: (JsonObject) -> T): Response<T> =
		withContext(Dispatchers.IO) {
			try {
				val connection = URI("${requireNotNull(baseUrl)}$path").toURL().openConnection() as HttpURLConnection
				try {
					connection.requestMethod = method
					connection.connectTimeout = 10_000
					connection.readTimeout = 10_000
					connection.setRequestProperty("Accept", "application/json")
					accessToken?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
					if (body != null) {
						connection.doOutput = true
						connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
						connection.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
					}
					val status = connection.responseCode
					if (status !in 200..299) throw InvalidStatusException(status)
					val text = connection.inputStream.use { String(it.readBytes(), Charsets.UTF_8) }
					Response(read(Json.parseToJsonElement(text).jsonObject))
				} finally {
					connection.disconnect()
				}
			} catch (e: CancellationException) {
				throw e
			} catch (e: ApiClientException) {
				throw e
			} catch (e: Exception) {
				throw ApiClientException("Request to $path failed", e)
			}
		}
}
