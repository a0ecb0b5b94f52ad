/*
 * The credentials form. On confirm it builds a login flow from the typed name and password and the
 * "server_id" argument, then collects that flow on the view lifecycle. Each state is turned into a
 * message through fuzeroLoginMessage. A successful login saves the user with its token, which
 * makes it the last user for a later restore, and then sets it as the current session. The binding
 * exists only between onCreateView and onDestroyView.
 */
package org.daldano.androidtv.ui.startup.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import java.util.UUID
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import org.daldano.androidtv.auth.model.ApiClientErrorLoginState
import org.daldano.androidtv.auth.model.AuthenticatedState
import org.daldano.androidtv.auth.model.AuthenticatingState
import org.daldano.androidtv.auth.model.LoginState
import org.daldano.androidtv.auth.model.RequireSignInState
import org.daldano.androidtv.auth.model.ServerUnavailableState
import org.daldano.androidtv.auth.model.ServerVersionNotSupported
import org.daldano.androidtv.auth.repository.Session
import org.daldano.androidtv.auth.repository.SessionRepository
import org.daldano.androidtv.auth.store.AuthenticationStore
import org.daldano.androidtv.auth.store.AuthenticationStoreUser
import org.daldano.androidtv.databinding.FragmentUserLoginCredentialsBinding
import org.daldano.androidtv.fuzero.fuzeroLoginMessage
import org.daldano.androidtv.fuzero.hasFuzeroNetwork
import org.daldano.sdk.Jellyfin
import org.daldano.sdk.api.client.exception.ApiClientException
import org.daldano.sdk.api.client.extensions.userApi
import org.koin.android.ext.android.inject

/**
 * Signs in with user name and password; each state of the sign-in is shown in error.
 */
class UserLoginCredentialsFragment : Fragment() {
	private var _binding: FragmentUserLoginCredentialsBinding? = null
	/**
	 * Throws when read outside the view's lifetime.
	 */
	private val binding get() = requireNotNull(_binding)

	private val jellyfin: Jellyfin by inject()
	private val authenticationStore: AuthenticationStore by inject()
	private val sessionRepository: SessionRepository by inject()

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		_binding = FragmentUserLoginCredentialsBinding.inflate(inflater, container, false)
		return binding.root
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		binding.confirm.setOnClickListener {
			// Read at click time, so a missing or malformed argument throws here.
			val serverId = UUID.fromString(requireArguments().getString("server_id"))
			val login = login(serverId, binding.username.text.toString(), binding.password.text.toString())
			// Collection stops when the view is destroyed.
			viewLifecycleOwner.lifecycleScope.launch {
				login.collect { state ->
					val message = fuzeroLoginMessage(state, hasFuzeroNetwork(requireContext()))
					// A null message clears any earlier error.
					if (message == null) binding.error.text = null else binding.error.setText(message)
				}
			}
		}
	}

	/**
	 * The checks run in order: empty fields, then the saved server, then its version. The first
	 * one that fails decides the state, and no request is made. For example, an empty password
	 * with no saved server gives RequireSignInState.
	 */
	private fun login(serverId: UUID, username: String, password: String) = flow<LoginState> {
		val server = authenticationStore.server?.takeIf { it.id == serverId }
		when {
			// The name is checked for blankness but the password only for emptiness, so a password
			// of spaces is sent.
			username.isBlank() || password.isEmpty() -> emit(RequireSignInState)
			server == null -> emit(ServerUnavailableState)
			!server.versionSupported -> emit(ServerVersionNotSupported(server))
			else -> {
				emit(AuthenticatingState)
				val result = try {
					jellyfin.createApi(server.address).userApi.authenticateUserByName(username, password).content
				} catch (failure: ApiClientException) {
					// Emits the failure and yields null, so nothing is saved.
					null.also { emit(ApiClientErrorLoginState(failure, false)) }
				}
				if (result != null) {
					// The user is saved before the session is set, so the token is already in the
					// store when observers of the current session react.
					authenticationStore.putUser(server.id, result.user.id, AuthenticationStoreUser(result.user.name, result.accessToken))
					sessionRepository.setCurrentSession(Session(result.user.id, server.id, result.accessToken))
					emit(AuthenticatedState)
				}
			}
		}
	}

	override fun onDestroyView() {
		_binding = null
		super.onDestroyView()
	}
}
