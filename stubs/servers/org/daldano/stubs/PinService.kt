// Stand-in for the FUZERO PIN service: one parental code per media-server user, unlock tickets for an
// activation, a rate limit on wrong codes, and a revision bumped by every change or reset.
package org.daldano.stubs

import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.daldano.stubs.StandInServers.Companion.error

class PinService(private val media: MediaServer) {
	private class Ticket(val activationId: String, var expires: Long)

	private class Account {
		var pin: String? = null
		var revision = 0
		var failures = 0
		var lockedUntil = 0L
		val tickets = HashMap<String, Ticket>()
		val closed = HashSet<String>()
	}

	private val accounts = ConcurrentHashMap<UUID, Account>()
	private val random = SecureRandom()

	fun handle(route: String, bearer: String?, ticket: String?, body: JsonObject): Pair<Int, JsonObject> {
		val userId = media.userId(bearer) ?: return 401 to error("AUTH_REQUIRED")
		val account = accounts.getOrPut(userId) { Account() }
		fun value(key: String) = (body[key] as? JsonPrimitive)?.content
		val now = System.currentTimeMillis()
		return synchronized(account) {
			val pin = value("pin")
			val newPinValid = pin != null && pin.length == 6 && pin.all { it in '0'..'9' } && value("confirmation") == pin
			when (route) {
				"status" -> {
					val live = account.tickets[ticket]?.takeIf { it.expires > now }
					// Each status call with a live ticket keeps it alive.
					live?.expires = now + TICKET_SECONDS * 1000
					200 to state(account, live != null)
				}
				"lock" -> {
					value("activationId")?.let { id -> account.closed += id; account.tickets.values.removeIf { it.activationId == id } }
					200 to buildJsonObject { put("locked", true) }
				}
				"create" -> when {
					account.pin != null -> 409 to error("PIN_ALREADY_CONFIGURED")
					!media.checkPassword(userId, value("password")) -> 403 to error("PASSWORD_INVALID")
					!newPinValid -> 400 to error("PIN_INVALID")
					else -> {
						account.pin = pin
						account.revision = 1
						unlock(account, value("activationId"), now)
					}
				}
				"verify" -> when {
					account.pin == null -> 409 to error("PIN_NOT_CONFIGURED")
					now < account.lockedUntil -> rateLimited(account, now)
					pin != account.pin -> wrongCode(account, now)
					else -> unlock(account, value("activationId"), now)
				}
				"change", "reset" -> when {
					route == "change" && account.pin == null -> 409 to error("PIN_NOT_CONFIGURED")
					route == "change" && now < account.lockedUntil -> rateLimited(account, now)
					route == "change" && value("currentPin") != account.pin -> wrongCode(account, now)
					route == "reset" && !media.checkPassword(userId, value("password")) -> 403 to error("PASSWORD_INVALID")
					!newPinValid -> 400 to error("PIN_INVALID")
					else -> {
						account.pin = pin
						account.revision += 1
						account.failures = 0
						account.lockedUntil = 0
						account.tickets.clear()
						200 to state(account, false)
					}
				}
				else -> 404 to error("NOT_FOUND")
			}
		}
	}

	private fun state(account: Account, unlocked: Boolean) = buildJsonObject {
		put("configured", account.pin != null)
		put("revision", account.revision)
		put("unlocked", unlocked)
	}

	private fun unlock(account: Account, activationId: String?, now: Long): Pair<Int, JsonObject> {
		if (activationId == null || activationId in account.closed) return 409 to error("ACTIVATION_CLOSED")
		account.failures = 0
		val token = ByteArray(24).also(random::nextBytes).joinToString("") { "%02x".format(it) }
		account.tickets[token] = Ticket(activationId, now + TICKET_SECONDS * 1000)
		return 200 to buildJsonObject {
			put("configured", true)
			put("revision", account.revision)
			put("unlockToken", token)
			put("expiresInSeconds", TICKET_SECONDS)
		}
	}

	private fun wrongCode(account: Account, now: Long): Pair<Int, JsonObject> {
		// After MAX_FAILURES wrong codes in a row, codes are refused for LOCKOUT_SECONDS.
		if (++account.failures >= MAX_FAILURES) {
			account.failures = 0
			account.lockedUntil = now + LOCKOUT_SECONDS * 1000
		}
		return 403 to error("PIN_INVALID")
	}

	private fun rateLimited(account: Account, now: Long) =
		429 to error("RATE_LIMITED", (account.lockedUntil - now + 999) / 1000)

	companion object {
		const val TICKET_SECONDS = 90L
		const val MAX_FAILURES = 5
		const val LOCKOUT_SECONDS = 60L
	}
}
