/*
 * Forwards every emitted session, including null, to FuzeroPinLock.ensureSession with no
 * filtering.
 */
package org.daldano.androidtv.fuzero

import kotlinx.coroutines.flow.FlowCollector
import org.daldano.androidtv.auth.repository.Session

internal object SessionCollector : FlowCollector<Session?> {
    override suspend fun emit(value: Session?) {
        FuzeroPinLock.ensureSession(value)
    }
}
