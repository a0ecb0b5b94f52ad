/*
 * Tracks one PIN activation: begin opens an id and bumps the generation, accept stores the ticket
 * and revision from a matching reply, validStatus checks later status replies against them, and
 * close clears it all. Callers capture the generation before an async call and pass it back, so a
 * reply that arrives after a close or a restart is refused.
 */
package org.daldano.androidtv.fuzero

import java.util.UUID

internal class PinActivation {
    // Bumped whenever an activation starts or closes so that stale replies can be ignored.
    var generation = 0L
        private set

    var id: String? = null
        private set

    var ticket: String? = null
        private set

    var revision = 0
        private set

    var playbackRequested = false
        private set

    val unlocked: Boolean
        get() = ticket != null

    fun requestPlayback(): Boolean {
        if (!unlocked) return false
        playbackRequested = true
        return true
    }

    /**
     * Calling this again while an id is open returns the same generation and creates no new id, so
     * only the first begin after a close starts a new generation.
     */
    fun begin(): Long {
        if (id == null) {
            generation += 1L
            id = UUID.randomUUID().toString()
        }
        return generation
    }

    /**
     * Returns the id that was open, or null; the generation is bumped even when nothing was open.
     */
    fun close(): String? {
        val closed = id
        generation += 1L
        id = null
        ticket = null
        revision = 0
        playbackRequested = false
        return closed
    }

    fun accept(expectedGeneration: Long, reply: PinReply): Boolean {
        if (
            expectedGeneration != generation ||
            id == null ||
            !reply.configured ||
            !reply.unlocked ||
            reply.ticket == null
        ) return false
        ticket = reply.ticket
        revision = reply.revision
        return true
    }

    fun validStatus(expectedGeneration: Long, reply: PinReply): Boolean =
        expectedGeneration == generation &&
            unlocked &&
            reply.configured &&
            reply.unlocked &&
            reply.revision == revision
}
