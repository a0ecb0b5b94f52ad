/*
 * Adds the compiled server and reads it back. addServer returns a cold flow, so nothing happens
 * until it is collected. Collecting it checks the address, requests the public system info and
 * saves the server, then emits ConnectedState with the server's id. getServer returns the saved
 * server only when its id matches.
 */
package org.daldano.androidtv.ui.startup

import androidx.lifecycle.ViewModel
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.daldano.androidtv.auth.model.ConnectedState
import org.daldano.androidtv.auth.model.ConnectingState
import org.daldano.androidtv.auth.model.Server
import org.daldano.androidtv.auth.model.ServerAdditionState
import org.daldano.androidtv.auth.store.AuthenticationStore
import org.daldano.androidtv.fuzero.FuzeroConfig
import org.daldano.sdk.Jellyfin
import org.daldano.sdk.api.client.extensions.systemApi

class StartupViewModel(
	private val jellyfin: Jellyfin,
	private val authenticationStore: AuthenticationStore,
) : ViewModel() {
	/**
	 * Reads the server's public info and saves the server. A failed request throws its
	 * ApiClientException; an address other than the compiled server is refused.
	 */
	fun addServer(address: String): Flow<ServerAdditionState> = flow {
		// require throws IllegalArgumentException inside the flow before ConnectingState, so the
		// collector sees only the exception.
		require(FuzeroConfig.isServerAddress(address)) { "Not the FUZERO server: $address" }
		emit(ConnectingState)
		val info = jellyfin.createApi(address).systemApi.getPublicSystemInfo().content
		// Overwrites any server saved before, since the store keeps only one.
		authenticationStore.server = Server(info.id, address, info.version, info.startupWizardCompleted)
		emit(ConnectedState(info.id))
	}

	fun getServer(id: UUID) = authenticationStore.server?.takeIf { it.id == id }
}
