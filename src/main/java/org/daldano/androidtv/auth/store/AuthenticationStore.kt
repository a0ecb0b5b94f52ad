/*
 * Stores the one added server and its users as JSON strings in private SharedPreferences. The
 * server sits under "server". Each user sits under "user.<serverId>.<userId>", holding a name and
 * a nullable token. "last_user.<serverId>" points at the user putUser saved most recently, and
 * getLastUserId returns it for a restore. Writes use apply, so they reach memory at once and disk
 * later.
 */
package org.daldano.androidtv.auth.store

import android.content.Context
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.daldano.androidtv.auth.model.Server

/**
 * accessToken is null for a user that was stored without a token.
 */
data class AuthenticationStoreUser(val name: String, val accessToken: String?)

/**
 * Keeps the added server and its signed-in users across restarts.
 */
class AuthenticationStore(context: Context) {
	private val preferences = context.getSharedPreferences("authentication_store", Context.MODE_PRIVATE)

	/**
	 * Setting null stores a null string, which removes the key, so the getter then returns null.
	 */
	var server: Server?
		get() = read("server")?.let {
			// A stored server without an address or version throws on !!.
			Server(UUID.fromString(it.text("id")), it.text("address")!!, it.text("version")!!, it.getValue("setupCompleted").jsonPrimitive.boolean)
		}
		set(value) {
			preferences.edit().putString("server", value?.let {
				buildJsonObject {
					put("id", it.id.toString())
					put("address", it.address)
					put("version", it.version)
					put("setupCompleted", it.setupCompleted)
				}.toString()
			}).apply()
		}

	fun getUser(serverId: UUID, userId: UUID) = read("user.$serverId.$userId")?.let {
		// An entry without "name" throws. A missing or JSON-null "accessToken" reads as null.
		AuthenticationStoreUser(it.text("name")!!, it.text("accessToken"))
	}

	/** Saves the user and makes it the server's last user, the one a restore signs in again. */
	fun putUser(serverId: UUID, userId: UUID, user: AuthenticationStoreUser) {
		val value = buildJsonObject { put("name", user.name); put("accessToken", user.accessToken) }
		preferences.edit()
			.putString("user.$serverId.$userId", value.toString())
			.putString("last_user.$serverId", userId.toString())
			.apply()
	}

	/**
	 * Throws if the stored id is not a valid UUID.
	 */
	fun getLastUserId(serverId: UUID): UUID? = preferences.getString("last_user.$serverId", null)?.let(UUID::fromString)

	private fun read(key: String) = preferences.getString(key, null)?.let { Json.parseToJsonElement(it).jsonObject }

	/**
	 * The safe cast also turns a missing key or a non-primitive value into null, alongside a JSON
	 * null.
	 */
	private fun JsonObject.text(key: String) = (get(key) as? JsonPrimitive)?.contentOrNull
}
