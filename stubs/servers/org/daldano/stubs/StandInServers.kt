// Stand-in for the two servers this app talks to and that can't be had here: the FUZERO media server
// (BuildConfig.FUZERO_SERVER_URL) and the PIN service (BuildConfig.FUZERO_PIN_API_URL). Both are served over
// HTTPS on this machine's loopback port 443; the test JVM's hosts file maps both host names there and its trust
// store holds the certificate made at build time (see pom.xml). The users are given at start.
package org.daldano.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import org.daldano.androidtv.BuildConfig

class StandInServers(users: Map<String, String>) : AutoCloseable {
	val media = MediaServer().apply { users.forEach { (name, password) -> addUser(name, password) } }
	val pin = PinService(media)
	private val server: HttpsServer

	init {
		val password = "changeit".toCharArray()
		val keys = KeyStore.getInstance("PKCS12").apply {
			File(System.getProperty("test.tls.dir") ?: "target/tls", "server.p12").inputStream().use { load(it, password) }
		}
		val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm(), "SunJSSE").apply { init(keys, password) }
		val context = SSLContext.getInstance("TLS", "SunJSSE").apply { init(keyManagers.keyManagers, null, null) }
		server = HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0)
		server.httpsConfigurator = HttpsConfigurator(context)
		val mediaHost = URI(BuildConfig.FUZERO_SERVER_URL).host
		val pinUrl = URI(BuildConfig.FUZERO_PIN_API_URL)
		server.createContext("/") { exchange ->
			exchange.use {
				val host = exchange.requestHeaders.getFirst("Host")?.substringBefore(':')
				val path = exchange.requestURI.path
				val bearer = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
				val body = exchange.requestBody.readBytes().decodeToString().takeIf { it.isNotBlank() }
					?.let { Json.parseToJsonElement(it).jsonObject } ?: JsonObject(emptyMap())
				val (status, reply) = when {
					host == mediaHost -> media.handle(exchange.requestMethod, path, bearer, body)
					host == pinUrl.host && path.startsWith(pinUrl.path + "/") -> pin.handle(
						path.removePrefix(pinUrl.path + "/"), bearer, exchange.requestHeaders.getFirst("X-Fuzero-Unlock"), body,
					)
					else -> 404 to error("NOT_FOUND")
				}
				val bytes = reply.toString().toByteArray()
				exchange.responseHeaders.add("Content-Type", "application/json")
				exchange.sendResponseHeaders(status, bytes.size.toLong())
				exchange.responseBody.write(bytes)
			}
		}
		server.start()
	}

	override fun close() = server.stop(0)

	private fun HttpExchange.use(block: () -> Unit) = try {
		block()
	} catch (failure: Exception) {
		sendResponseHeaders(500, -1)
	} finally {
		close()
	}

	companion object {
		fun error(code: String, retryAfterSeconds: Long? = null) = buildJsonObject {
			put("code", code)
			if (retryAfterSeconds != null) put("retryAfterSeconds", retryAfterSeconds)
		}
	}
}
