/*
 * Collects the Koin-provided PlaybackManager's play-state flow into PlayStateCollector, suspending
 * while the flow runs.
 */
package org.daldano.androidtv.fuzero

import org.daldano.playback.core.PlaybackManager
import org.koin.core.context.GlobalContext

val observePlayStates = suspend {
    GlobalContext.get().get<PlaybackManager>().state.playState.collect(PlayStateCollector)
}
