/*
 * Pins the client-side PIN rules. PinApi.parseReply turns a route, HTTP status and body into a
 * PinReply or throws PinFailure, and PinApi checks routes and codes. PinActivation accepts replies
 * only for the generation that begin returned. PinSessionRecovery sorts the outcome of looking up
 * the session's user into a PinSessionDiagnosis.
 */
package org.daldano.androidtv.fuzero

import java.util.UUID
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.daldano.androidtv.auth.repository.Session
import org.daldano.sdk.api.client.exception.InvalidStatusException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class PinRulesTest {
	/**
	 * Unlock tickets are 32 characters long; the verify case below that drops one character must
	 * be refused.
	 */
	private val ticket = "t".repeat(32)

	private fun failure(route: String, status: Int, body: String) =
		assertThrows(PinFailure::class.java) { PinApi.parseReply(route, status, body) }

	@Test
	fun parseReplyRules() {
		// An error body that is not JSON, or a JSON error with no code, becomes
		// SERVICE_UNAVAILABLE.
		assertEquals("SERVICE_UNAVAILABLE", failure("status", 500, "<html>").code)
		// retryAfterSeconds is clamped: 9000 becomes 3600, and -5 becomes 0.
		failure("verify", 429, """{"code":"RATE_LIMITED","retryAfterSeconds":9000}""").let {
			assertEquals("RATE_LIMITED", it.code); assertEquals(3600, it.retryAfter)
		}
		assertEquals(0, failure("verify", 429, """{"code":"RATE_LIMITED","retryAfterSeconds":-5}""").retryAfter)
		assertEquals("SERVICE_UNAVAILABLE", failure("status", 403, "{}").code)
		PinApi.parseReply("lock", 200, """{"locked":true}""").let { assertFalse(it.configured); assertEquals(0, it.revision) }
		failure("lock", 200, """{"locked":false}""")
		// Status replies need configured, revision and unlocked; revision 0 passes only while no
		// PIN is configured.
		failure("status", 200, """{"revision":1,"unlocked":false}""")
		failure("status", 200, """{"configured":true,"revision":0,"unlocked":false}""")
		assertFalse(PinApi.parseReply("status", 200, """{"configured":false,"revision":0,"unlocked":false}""").configured)
		failure("status", 200, """{"configured":true,"revision":2}""")
		assertTrue(PinApi.parseReply("status", 200, """{"configured":true,"revision":2,"unlocked":true}""").unlocked)
		// Verify and create replies must carry unlockToken and expiresInSeconds: 90 is accepted,
		// while 91 or a missing expiry fails.
		PinApi.parseReply("verify", 200, """{"configured":true,"revision":2,"unlockToken":"$ticket","expiresInSeconds":90}""").let {
			assertEquals(ticket, it.ticket); assertTrue(it.unlocked)
		}
		failure("verify", 200, """{"configured":true,"revision":2,"unlockToken":"${ticket.drop(1)}","expiresInSeconds":90}""")
		failure("create", 200, """{"configured":true,"revision":1,"unlockToken":"$ticket","expiresInSeconds":91}""")
		failure("create", 200, """{"configured":true,"revision":1,"unlockToken":"$ticket"}""")
	}

	@Test
	fun callAndPinRules() {
		assertThrows(IllegalArgumentException::class.java) { runBlocking { PinApi.call("../users", "token") } }
		// A PIN is exactly six ASCII digits: a leading zero is allowed, five digits fail, and six
		// non-ASCII digits fail.
		assertTrue(PinApi.validPin("012345"))
		assertFalse(PinApi.validPin("12345"))
		assertFalse(PinApi.validPin("١٢٣٤٥٦"))
	}

	@Test
	fun activationRules() {
		val activation = PinActivation()
		val generation = activation.begin()
		val id = activation.id
		assertEquals(generation, activation.begin())
		assertEquals(id, activation.id)
		// Playback can't be requested before an unlock, and accept needs both a ticket and the
		// generation begin returned.
		assertFalse(activation.requestPlayback())
		assertFalse(activation.accept(generation, PinReply(true, 3, true)))
		assertFalse(activation.accept(generation + 1, PinReply(true, 3, true, ticket)))
		assertTrue(activation.accept(generation, PinReply(true, 3, true, ticket)))
		assertTrue(activation.requestPlayback())
		assertTrue(activation.validStatus(generation, PinReply(true, 3, true)))
		assertFalse(activation.validStatus(generation, PinReply(true, 4, true)))
		// close hands back the id once and resets unlock and playback; afterwards a reply tagged
		// with the old generation is refused and a second close gives null.
		assertEquals(id, activation.close())
		assertFalse(activation.unlocked || activation.playbackRequested)
		assertFalse(activation.accept(generation, PinReply(true, 3, true, ticket)))
		assertNull(activation.close())
		assertEquals(generation + 2, activation.generation)
	}

	@Test
	fun sessionRecoveryOutcomes() = runBlocking {
		val session = Session(UUID.randomUUID(), UUID.randomUUID(), "token")
		suspend fun diagnose(current: Boolean = true, lookup: suspend (Session) -> UUID?) =
			PinSessionRecovery(lookup, timeoutMillis = 100).diagnose(session) { current }
		// With the 100 ms timeout, the session's own user means the service refused a valid
		// session, and another id is a mismatch. Null, a slow lookup, a 500 or any other exception
		// are unavailable, while 401 and 403 map to expired and denied.
		assertEquals(PinSessionDiagnosis.PIN_SERVICE_REFUSED_VALID_SESSION, diagnose { it.userId })
		assertEquals(PinSessionDiagnosis.IDENTITY_MISMATCH, diagnose { UUID.randomUUID() })
		assertEquals(PinSessionDiagnosis.UNAVAILABLE, diagnose { null })
		assertEquals(PinSessionDiagnosis.UNAVAILABLE, diagnose { delay(1_000); it.userId })
		assertEquals(PinSessionDiagnosis.SESSION_EXPIRED, diagnose { throw InvalidStatusException(401) })
		assertEquals(PinSessionDiagnosis.ACCESS_DENIED, diagnose { throw InvalidStatusException(403) })
		assertEquals(PinSessionDiagnosis.UNAVAILABLE, diagnose { throw InvalidStatusException(500) })
		assertEquals(PinSessionDiagnosis.UNAVAILABLE, diagnose { throw IllegalStateException() })
		// A session that is no longer current gives null without running the lookup, which would
		// throw here; a session replaced while the lookup runs also gives null.
		assertNull(diagnose(current = false) { error("looked up a replaced session") })
		var current = true
		assertNull(PinSessionRecovery({ current = false; it.userId }).diagnose(session) { current })
	}
}
