// Stand-in for the media server SDK's operations and models: the calls this app makes, read from JSON.
package org.daldano.sdk.api.operations

import java.util.UUID
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.daldano.sdk.api.client.ApiClient

class UserDto(val id: UUID, val name: String)

class AuthenticationResult(val accessToken: String, val user: UserDto)

class PublicSystemInfo(val id: UUID, val version: String, val startupWizardCompleted: Boolean)

private fun JsonObject.text(key: String) = getValue(key).jsonPrimitive.content

private fun JsonObject.toUser() = UserDto(UUID.fromString(text("id")), text("name"))

class UserApi(private val api: ApiClient) {
	suspend fun getCurrentUser() = api.request("GET", "/users/me") { it.toUser() }

	suspend fun authenticateUserByName(username: String, password: String) = api.request(
		"POST",
		"/users/authenticate",
		buildJsonObject { put("username", username); put("password", password) },
	) { AuthenticationResult(it.text("accessToken"), it.getValue("user").jsonObject.toUser()) }
}

class SystemApi(private val api: ApiClient) {
	suspend fun getPublicSystemInfo() = api.request("GET", "/system/info/public") {
		PublicSystemInfo(UUID.fromString(it.text("id")), it.text("version"), it.getValue("startupWizardCompleted").jsonPrimitive.boolean)
	}
}
