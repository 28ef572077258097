/*
 * Runs the forgot-password screen. Send shows a progress dialog and asks the view model to send a
 * reset mail to the trimmed email. The result LiveData and errorMessage both hide the dialog: the
 * result shows the success message and errorMessage shows the error. The remaining links close the
 * screen, go back to login or go on to home without logging in.
 */
package selsano.view.ui.onboarding.forgotpassword.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.fragment.findNavController
import selsano.view.R
import selsano.view.databinding.FragmentForgotpasswordBinding
import selsano.view.ui.base.fragment.BaseFragment
import selsano.view.util.trimmedText

class ForgotPasswordFragment : BaseFragment() {

    private val viewModel: ForgotPasswordViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentForgotpasswordBinding.inflate(inflater, container, false).root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logScreen("sifremi-unuttum")
        hideBottomNav()

        val binding = FragmentForgotpasswordBinding.bind(view)
        binding.btnSend.setOnClickListener {
            showProgressDialog()
            // The emitted value is not read, so any emission shows the success message.
            viewModel.sendForgotPassword(binding.etEmail.trimmedText()).observe(viewLifecycleOwner) {
                hideProgressDialog()
                showSuccessMessage(getString(R.string.account_reset_mail_sent))
            }
        }
        binding.imgCloseForgotPass.setOnClickListener { activity?.onBackPressed() }
        binding.tvLogin.setOnClickListener {
            // Pops back to a login screen already on the back stack and navigates only when there
            // is none, so login is not stacked twice.
            if (!findNavController().popBackStack(R.id.loginFragment, false)) {
                findNavController().safeNavigate(ActionOnlyNavDirections(R.id.toLoginFragment))
            }
        }
        binding.tvContinueWithoutLogin.setOnClickListener {
            findNavController().safeNavigate(ActionOnlyNavDirections(R.id.toHomeFragment))
        }
        // Observed once per view lifecycle, so an error from any send hides the progress dialog.
        viewModel.errorMessage.observe(viewLifecycleOwner) {
            hideProgressDialog()
            showError(it)
        }
    }
}
