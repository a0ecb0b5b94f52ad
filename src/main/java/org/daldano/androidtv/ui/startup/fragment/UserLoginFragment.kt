/*
 * The login screen, which hosts the credentials form in login_method as a child fragment. Its
 * arguments hide the Quick Connect button when skip_quickconnect is set and change the subtitle
 * when session_expired is set. Cancel finishes the whole activity. The form receives only
 * server_id.
 */
package org.daldano.androidtv.ui.startup.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.isGone
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import org.daldano.androidtv.R
import org.daldano.androidtv.databinding.FragmentUserLoginBinding

/**
 * The login screen of the server in "server_id", with the credentials form in login_method.
 */
class UserLoginFragment : Fragment() {
	private var _binding: FragmentUserLoginBinding? = null
	private val binding get() = requireNotNull(_binding)

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		_binding = FragmentUserLoginBinding.inflate(inflater, container, false)
		return binding.root
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		val arguments = requireArguments()
		// A missing key reads as false, so the button shows.
		binding.useQuickconnect.isGone = arguments.getBoolean("skip_quickconnect")
		if (arguments.getBoolean("session_expired")) binding.subtitle.setText(R.string.fuzero_session_expired)
		binding.useCredentials.setOnClickListener { showCredentials() }
		binding.cancel.setOnClickListener { requireActivity().finish() }
		// On recreation the child fragment manager restores the form, so it is added only on a
		// fresh view.
		if (savedInstanceState == null) showCredentials()
	}

	/**
	 * Replacing means each click swaps in a fresh form and drops what was typed.
	 */
	private fun showCredentials() = childFragmentManager.commit {
		replace(
			R.id.login_method,
			UserLoginCredentialsFragment::class.java,
			bundleOf("server_id" to requireArguments().getString("server_id")),
		)
	}

	override fun onDestroyView() {
		_binding = null
		super.onDestroyView()
	}
}
