// Stand-in for the media player engine (a renderer, not rebuilt here): it keeps only its play state.
package org.daldano.playback.core

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.daldano.playback.core.model.PlayState

class PlaybackManager {
	val state = PlayerState()
}

class PlayerState {
	private val _playState = MutableStateFlow(PlayState.STOPPED)
	val playState = _playState.asStateFlow()

	fun play() {
		_playState.value = PlayState.PLAYING
	}

	fun pause() {
		if (_playState.value == PlayState.PLAYING) _playState.value = PlayState.PAUSED
	}
}
