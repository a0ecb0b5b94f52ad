/*
 * Inflates clock_user_bug into itself on construction and exposes the binding, so the host can
 * reach the clock, the user image and the home button.
 */
package org.daldano.androidtv.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import org.daldano.androidtv.databinding.ClockUserBugBinding

/**
 * Shows the clock, the user's image and the home button of clock_user_bug.
 */
class ClockUserView @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {
	/**
	 * Attached to this view at once, so the binding root's parent is this view, as BindingsTest
	 * checks.
	 */
	val binding = ClockUserBugBinding.inflate(LayoutInflater.from(context), this, true)
}
