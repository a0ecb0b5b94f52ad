// Stand-in for the video player's controller (a renderer, not rebuilt here): play() and pause() only
// change its own playing state.
package org.daldano.androidtv.ui.playback

class PlaybackController {
	var isPlaying = false
		private set

	fun play() {
		isPlaying = true
	}

	fun pause() {
		isPlaying = false
	}
}
