/*
 * Inflates each startup layout and the browse layout under a Material theme, so any inflation
 * error fails the test. It also checks that the browse layout's clock is the ClockUserView that
 * hosts its own binding, and that npBug is the view found under that id.
 */
package org.daldano.androidtv

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import org.daldano.androidtv.databinding.ClockUserBugBinding
import org.daldano.androidtv.databinding.FragmentFuzeroConnectBinding
import org.daldano.androidtv.databinding.FragmentUserLoginBinding
import org.daldano.androidtv.databinding.FragmentUserLoginCredentialsBinding
import org.daldano.androidtv.databinding.HorizontalGridBrowseBinding
import org.junit.Assert.assertSame
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BindingsTest {
	@After
	fun tearDown() = TestApp.reset()

	@Test
	fun everyLayoutInflatesWithItsViews() {
		val inflater = LayoutInflater.from(ContextThemeWrapper(RuntimeEnvironment.getApplication(), android.R.style.Theme_Material_NoActionBar))
		FragmentFuzeroConnectBinding.inflate(inflater)
		FragmentUserLoginBinding.inflate(inflater)
		FragmentUserLoginCredentialsBinding.inflate(inflater)
		ClockUserBugBinding.inflate(inflater)
		val browse = HorizontalGridBrowseBinding.inflate(inflater)
		// The clock view is the parent of its own binding's root, so the ClockUserView inflated
		// its layout into itself.
		assertSame(browse.clock, browse.clock.binding.root.parent)
		assertSame(browse.npBug, browse.root.findViewById(R.id.npBug))
	}
}
