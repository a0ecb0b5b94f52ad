/*
 * Pauses the Koin-provided PlaybackManager whenever a PLAYING state arrives while
 * FuzeroPinLock.canStartPlayback is false; every other state is ignored.
 */
package org.daldano.androidtv.fuzero

import kotlinx.coroutines.flow.FlowCollector
import org.daldano.playback.core.PlaybackManager
import org.daldano.playback.core.model.PlayState
import org.koin.core.context.GlobalContext

internal object PlayStateCollector : FlowCollector<PlayState> {
    override suspend fun emit(value: PlayState) {
        if (value == PlayState.PLAYING && !FuzeroPinLock.canStartPlayback()) GlobalContext.get().get<PlaybackManager>().state.pause()
    }
}
