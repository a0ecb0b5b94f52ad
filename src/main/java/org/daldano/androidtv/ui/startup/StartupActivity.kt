/*
 * The entry activity, which puts FuzeroConnectFragment into content_view on a fresh start.
 */
package org.daldano.androidtv.ui.startup

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.commit
import org.daldano.androidtv.R
import org.daldano.androidtv.ui.startup.fragment.FuzeroConnectFragment

class StartupActivity : FragmentActivity(R.layout.activity_startup) {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Skipped on recreation because the fragment manager restores the fragment already shown;
		// replacing it would reset that screen.
		if (savedInstanceState == null) supportFragmentManager.commit {
			replace(R.id.content_view, FuzeroConnectFragment::class.java, null)
		}
	}
}
