/*
 * Builds the app's dependency graph and starts the background work that runs for the whole
 * process. onCreate starts Koin with appModule before anything else, so the PIN gate and the
 * coroutines launched after it can resolve the shared singletons. The two observers run on
 * MainScope, and clearing recommendations runs on the IO dispatcher. WorkManager takes its
 * configuration from this class when it is first asked for one.
 */
package org.daldano.androidtv

import android.app.Application
import androidx.work.Configuration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.daldano.androidtv.auth.repository.SessionRepository
import org.daldano.androidtv.auth.store.AuthenticationStore
import org.daldano.androidtv.fuzero.FuzeroPinLock
import org.daldano.androidtv.fuzero.clearRecommendations
import org.daldano.androidtv.fuzero.observePlayStates
import org.daldano.androidtv.fuzero.observeSessions
import org.daldano.androidtv.ui.playback.PlaybackControllerContainer
import org.daldano.androidtv.ui.startup.StartupViewModel
import org.daldano.playback.core.PlaybackManager
import org.daldano.sdk.Jellyfin
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.dsl.module

/**
 * Everything except the view model is a single, so the screens, the PIN gate and the tests share
 * one session repository, one store and one controller container.
 */
val appModule = module {
	single { Jellyfin() }
	single { AuthenticationStore(androidContext()) }
	single { SessionRepository(get(), get()) }
	single { PlaybackManager() }
	single { PlaybackControllerContainer() }
	viewModel { StartupViewModel(get(), get()) }
}

/**
 * Starts Koin, the PIN gate and its observers. WorkManager is made available on demand through
 * Configuration.Provider.
 */
class FuzeroApplication : Application(), Configuration.Provider {
	override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()

	override fun onCreate() {
		super.onCreate()
		startKoin {
			androidContext(this@FuzeroApplication)
			modules(appModule)
		}
		FuzeroPinLock.install(this)
		// The scope is not kept anywhere, so nothing here ever cancels these coroutines.
		val scope = MainScope()
		scope.launch { observeSessions() }
		scope.launch { observePlayStates() }
		scope.launch(Dispatchers.IO) { clearRecommendations(this@FuzeroApplication) }
	}
}
