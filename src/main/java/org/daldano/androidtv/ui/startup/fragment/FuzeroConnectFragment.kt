/*
 * Connects a startup screen to one fixed server, checks that it is compatible and set up, tries to
 * restore a saved session, and otherwise opens the login screen. onStart calls connect, which
 * shows progress, checks the network and then launches one coroutine tied to the view lifecycle.
 * onStop cancels that coroutine. Any failure ends in showError, which swaps the spinner for retry
 * and exit buttons. The shared connectionJob field keeps attempts from overlapping.
 */
package org.daldano.androidtv.ui.startup.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import org.daldano.androidtv.BuildConfig
import org.daldano.androidtv.R
import org.daldano.androidtv.auth.model.ConnectedState
import org.daldano.androidtv.auth.model.ConnectingState
import org.daldano.androidtv.auth.repository.SessionRepository
import org.daldano.androidtv.databinding.FragmentFuzeroConnectBinding
import org.daldano.androidtv.fuzero.fuzeroApiErrorMessage
import org.daldano.androidtv.fuzero.hasFuzeroNetwork
import org.daldano.androidtv.ui.startup.StartupViewModel
import org.daldano.sdk.api.client.exception.ApiClientException
import org.daldano.sdk.api.client.exception.InvalidStatusException
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import java.util.concurrent.CancellationException

class FuzeroConnectFragment : Fragment() {
	private var _binding: FragmentFuzeroConnectBinding? = null
	/**
	 * Valid only between onCreateView and onDestroyView; any access outside that window throws.
	 */
	private val binding get() = requireNotNull(_binding)

	private val startupViewModel: StartupViewModel by activityViewModel()
	private val sessionRepository: SessionRepository by inject()
	/**
	 * Holds the current attempt; connect skips while it is active, and onStop cancels it.
	 */
	private var connectionJob: Job? = null

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		_binding = FragmentFuzeroConnectBinding.inflate(inflater, container, false)
		return binding.root
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		binding.retry.setOnClickListener { connect() }
		binding.exit.setOnClickListener { requireActivity().finish() }
	}

	override fun onStart() {
		super.onStart()
		connect()
	}

	override fun onStop() {
		// Cancelling here stops the attempt once the screen is no longer visible; the next onStart
		// begins a fresh one.
		connectionJob?.cancel()
		super.onStop()
	}

	private fun connect() {
		// Ignore repeated requests while a connection attempt is still running.
		if (connectionJob?.isActive == true) return
		// Resets the UI to the busy state on every attempt, including retries started after an
		// error.
		binding.progress.visibility = View.VISIBLE
		binding.retry.visibility = View.GONE
		binding.exit.visibility = View.GONE
		binding.status.setText(R.string.fuzero_connecting)

		// When offline, no job is created, so connectionJob stays inactive and a later retry can
		// start again.
		if (!hasFuzeroNetwork(requireContext())) {
			showError(R.string.fuzero_offline)
			return
		}

		// Dispatched, not immediate: onStart runs before the fragment is STARTED, so a reply that
		// completes at once would otherwise fail the STARTED checks below and be dropped.
		connectionJob = viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
			// Verify the compatibility and maintenance gates before session restore can run.
			var connectionError: ApiClientException? = null
			val addServerState = try {
				// Waits at most 15 seconds for the first state that is not ConnectingState; a
				// timeout yields null and is handled like a failure with no exception.
				withTimeoutOrNull(15_000L) {
					startupViewModel.addServer(BuildConfig.FUZERO_SERVER_URL).first { it !is ConnectingState }
				}
			} catch (e: CancellationException) {
				// Cancellation is rethrown so that cancelling from onStop ends the coroutine
				// instead of being shown as an error.
				throw e
			} catch (e: Exception) {
				// Any other exception type leaves connectionError null, so the message depends
				// only on network state.
				connectionError = e as? ApiClientException
				null
			}
			// After suspending, the fragment may have stopped; returning here keeps the UI
			// untouched.
			if (!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) return@launch

			val connected = addServerState as? ConnectedState
			val server = connected?.let { startupViewModel.getServer(it.id) }
			when {
				// server is null when adding failed, timed out or getServer found nothing.
				server == null || !server.versionSupported -> {
					showError(
						if (server == null) fuzeroApiErrorMessage(connectionError, hasFuzeroNetwork(requireContext()), false, false)
						else R.string.fuzero_server_incompatible
					)
					return@launch
				}
				!server.setupCompleted -> {
					showError(R.string.fuzero_maintenance)
					return@launch
				}
			}

			// A saved 401 bypasses restoreSession, so route that normal password flow directly.
			val sessionFailure = sessionRepository.sessionFailure.value
			// A saved 401 skips restoreSession entirely.
			val sessionExpired = sessionFailure is InvalidStatusException && sessionFailure.status == 401
			if (!sessionExpired) {
				sessionRepository.restoreSession(false)
				// Check the outcome of the restore attempt.
				currentCoroutineContext().ensureActive()
				if (!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) return@launch
				// A restored session ends the attempt here with no navigation.
				if (sessionRepository.currentSession.value != null) return@launch
				val setupError = sessionRepository.sessionFailure.value
				// Any failure except a 401 is shown as an error; a 401 falls through to login.
				if (setupError != null && (setupError !is InvalidStatusException || setupError.status != 401)) {
					showError(fuzeroApiErrorMessage(setupError, hasFuzeroNetwork(requireContext()), true))
					return@launch
				}
			}

			// session_expired is re-read here, so a 401 raised by restoreSession also marks the
			// session as expired.
			parentFragmentManager.commit {
				replace(
					R.id.content_view,
					UserLoginFragment::class.java,
					bundleOf(
						"server_id" to server.id.toString(),
						"skip_quickconnect" to true,
						"session_expired" to sessionRepository.sessionFailure.value.let { it is InvalidStatusException && it.status == 401 },
					)
				)
			}
		}
	}

	private fun showError(message: Int) {
		binding.progress.visibility = View.GONE
		binding.status.setText(message)
		binding.retry.visibility = View.VISIBLE
		binding.exit.visibility = View.VISIBLE
		// Focus moves to retry so the remote can act on it right away.
		binding.retry.requestFocus()
	}

	override fun onDestroyView() {
		// Drops the view reference, so binding throws until a new view is created.
		_binding = null
		super.onDestroyView()
	}

}
