// Stand-in for the media player engine's play states.
package org.daldano.playback.core.model

enum class PlayState {
	STOPPED,
	PLAYING,
	PAUSED,
}
