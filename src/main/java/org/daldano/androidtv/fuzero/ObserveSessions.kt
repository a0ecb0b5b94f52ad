/*
 * Collects the Koin-provided SessionRepository's current-session flow into SessionCollector,
 * suspending while the flow runs.
 */
package org.daldano.androidtv.fuzero

import org.daldano.androidtv.auth.repository.SessionRepository
import org.koin.core.context.GlobalContext

val observeSessions = suspend {
    GlobalContext.get().get<SessionRepository>().currentSession.collect(SessionCollector)
}
