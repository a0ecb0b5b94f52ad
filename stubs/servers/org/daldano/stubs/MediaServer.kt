// Stand-in for the FUZERO media server: public info, sign-in by user name and password, the user of a token.
package org.daldano.stubs

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.daldano.stubs.StandInServers.Companion.error

class MediaServer {
	val id: UUID = UUID.randomUUID()
	@Volatile var version = "1.0.0"
	@Volatile var setupCompleted = true

	private class User(val id: UUID, val name: String, val password: String)

	private val users = ConcurrentHashMap<String, User>()
	private val tokens = ConcurrentHashMap<String, User>()

	fun addUser(name: String, password: String) {
		users[name] = User(UUID.randomUUID(), name, password)
	}

	/** Revokes every token of the user, as signing out all of its devices would. */
	fun revokeTokens(name: String) {
		tokens.values.removeIf { it.name == name }
	}

	fun userId(token: String?): UUID? = token?.let { tokens[it]?.id }

	fun checkPassword(userId: UUID, password: String?) = users.values.any { it.id == userId && it.password == password }

	fun handle(method: String, path: String, bearer: String?, body: JsonObject): Pair<Int, JsonObject> = when ("$method $path") {
		"GET /system/info/public" -> 200 to buildJsonObject {
			put("id", id.toString())
			put("version", version)
			put("startupWizardCompleted", setupCompleted)
		}
		"POST /users/authenticate" -> {
			val user = users[(body["username"] as? JsonPrimitive)?.content]
			if (user == null || user.password != (body["password"] as? JsonPrimitive)?.content) {
				401 to error("INVALID_CREDENTIALS")
			} else {
				val token = UUID.randomUUID().toString().replace("-", "")
				tokens[token] = user
				200 to buildJsonObject { put("accessToken", token); put("user", user.json()) }
			}
		}
		"GET /users/me" -> bearer?.let { tokens[it] }?.let { 200 to it.json() } ?: (401 to error("INVALID_TOKEN"))
		else -> 404 to error("NOT_FOUND")
	}

	private fun User.json() = buildJsonObject { put("id", id.toString()); put("name", name) }
}
