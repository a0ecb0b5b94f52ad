/*
 * Koin keeps one instance, so a controller set here is seen by every reader.
 */
package org.daldano.androidtv.ui.playback

/**
 * Holds the video player's controller while one is open, so it can be paused from anywhere.
 */
class PlaybackControllerContainer {
	var playbackController: PlaybackController? = null
}
