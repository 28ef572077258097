/*
 * Sign-up screen: local form checks gate a SafetyNet reCAPTCHA request, and only a non-empty token
 * leads to viewModel.signUp; success shows a message and moves to login. A hidden Facebook
 * LoginButton offers a second route. Its result comes back through onActivityResult to
 * callbackManager, then a Graph "me" request supplies the profile for viewModel.facebookLogin,
 * which leads to home. The progress dialog is shown before each request and hidden either by that
 * request's success observer or by the shared error observer. Every observer is bound to
 * viewLifecycleOwner, so it is dropped with the view.
 */
package selsano.view.ui.onboarding.signup.fragment

import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.login.LoginResult
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.safetynet.SafetyNet
import com.useinsider.insider.Insider

import selsano.view.R
import selsano.view.ui.base.fragment.BaseFragment
import selsano.view.ui.common.dialog.WebViewDialogFragment
import selsano.view.util.extension.getCompatColor
import selsano.view.util.isValidEmail
import selsano.view.util.setEnterKeyCallback
import selsano.view.util.trimmedText

import kotlinx.android.synthetic.main.fragment_signup.*

class SignUpFragment : BaseFragment() {

    private val viewModel: SignUpViewModel by viewModels()
    // Created in setListeners; until then it is null and onActivityResult forwards nothing.
    private var callbackManager: CallbackManager? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_signup, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        logScreen("kayit-ol")
        setSoftInputModeResize()

        hideBottomNav()
        setViews()
        setListeners()
        observeError()
    }

    private fun setViews() {
        setLegalStatementTextView()
    }

    private fun setListeners() {
        // The SDK is initialised before the CallbackManager is created and registered, because the
        // registration below depends on it.
        FacebookSdk.sdkInitialize(requireContext().applicationContext)
        callbackManager = CallbackManager.Factory.create()
        facebook_login_button_signup.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                // As on the login screen: the Facebook profile signs the user in at the backend.
                GraphRequest.newMeRequest(result.accessToken) { json, _ ->
                    if (json == null || !isAdded) return@newMeRequest
                    // The dialog appears only once the profile has arrived; the facebookLogin
                    // observer below or observeError hides it.
                    showProgressDialog()
                    // optString returns a default instead of throwing when a field is absent from
                    // the Graph response.
                    viewModel.facebookLogin(json.optString("id"), json.optString("email"),
                            json.optString("first_name"), json.optString("last_name")).observe(viewLifecycleOwner, Observer {
                        hideProgressDialog()
                        // The emitted value is ignored, since the view model only ever posts true.
                        findNavController().safeNavigate(SignUpFragmentDirections.toHomeFragment())
                    })
                }.apply {
                    // This limits the Graph response to exactly the four fields read above.
                    parameters = Bundle().apply { putString("fields", "id,first_name,last_name,email") }
                    executeAsync()
                }
            }

            override fun onCancel() {
            }

            override fun onError(error: FacebookException) {
            }
        })
        // Pressing enter in the password field submits the form as if the button had been tapped.
        etPassword.setEnterKeyCallback { btnSignUp.callOnClick() }

        btnSignUp.setOnClickListener {
            // signUpCheck shows its own error when it fails, so a false result needs no handling
            // here.
            if (signUpCheck()) {
                // Sign-up is sent only after a reCAPTCHA token is obtained
                SafetyNet.getClient(requireActivity())
                        .verifyWithRecaptcha("YOUR_RECAPTCHA_SITE_KEY")
                        .addOnSuccessListener { response ->
                            val userResponseToken = response.tokenResult
                            // Sign-up, with its progress dialog, is sent only for a non-empty token.
                            if (!userResponseToken.isNullOrEmpty()) {
                                showProgressDialog()
                                signUp(userResponseToken)
                            }
                        }
                        .addOnFailureListener { e: java.lang.Exception ->
                            if (isAdded) {
                                hideProgressDialog()
                                showError(getString(R.string.error_recaptcha))
                            }
                            // An ApiException carries a status code, which is turned into its
                            // readable name; any other exception logs only its message.
                            if (e is ApiException) {
                                Log.e( "aaa", "Error ApiException: " +
                                        CommonStatusCodes.getStatusCodeString(e.statusCode))
                            } else {
                                Log.e("aaa", "Error: " + e.message)
                            }
                        }
            }
            // This runs on every tap, including taps where signUpCheck fails.
            Insider.Instance.tagEvent("signup_started").build()
        }
        tvCheckBoxLegalStatement.setOnClickListener { showLegalStatements() }

        btnLoginWithFacebook.setOnClickListener {

            // Permissions and the host fragment are set before the synthetic click, so the login
            // result returns to this fragment's onActivityResult.
            facebook_login_button_signup.setPermissions(listOf("email", "public_profile"))
            facebook_login_button_signup.setFragment(this)
            facebook_login_button_signup.performClick()

        }

        imgCloseSignUp.setOnClickListener { activity?.onBackPressed() }
        tvLogin.setOnClickListener { navigateToLogin() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Without this hand-off, the FacebookCallback registered in setListeners would never be
        // called.
        callbackManager?.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun showLegalStatements() {
        showProgressDialog()
        viewModel.legalStatementsText.observe(viewLifecycleOwner, Observer { legalStatementsText ->
            hideProgressDialog()
            logScreen("üyelik-kosullari")
            // The dialog opens only when the legal text has loaded; the progress dialog covers the
            // wait.
            WebViewDialogFragment.newInstance(legalStatementsText, null)
                    .show(parentFragmentManager)
        })
    }
    private fun setLegalStatementTextView() {
        val termsLabel = getString(R.string.signup_legalstatement_terms_label)
        // termsLabel is inserted into the full sentence, so the span below can find it again.
        val fullText = getString(R.string.signup_legalstatement_full_text, termsLabel)
        val spannableStringText = SpannableString(fullText)

        // The formatted text must contain termsLabel. For example, a label of length 5 at index 10
        // colours characters 10 to 14. A result of -1 from indexOf would give an invalid span
        // range.
        val spanStartPos = fullText.indexOf(termsLabel)
        spannableStringText.setSpan(ForegroundColorSpan(requireContext().getCompatColor(R.color.cornflowerBlue)),
                spanStartPos, spanStartPos + termsLabel.length,
                0)
        tvCheckBoxLegalStatement.text = spannableStringText
    }

    private fun signUp(recaptchaResponse: String) {
        // signUp runs from an asynchronous SafetyNet callback, so the views are read only while
        // the fragment is still added.
        if (isAdded) {
            val email = etEmail.trimmedText()
            val password = etPassword.trimmedText()
            val passwordAgain = etPassword2.trimmedText()

            // The repeated password goes to the view model as well, although signUpCheck has
            // already compared the two.
            viewModel.signUp(email, password, passwordAgain, recaptchaResponse)
                    .observe(viewLifecycleOwner, Observer {
                        hideProgressDialog()
                        showSuccessMessage(getString(R.string.signup_success_message))
                        Insider.Instance.tagEvent("signup_success").build()
                        navigateToLogin()
                    })
        }
    }

    private fun signUpCheck(): Boolean {
        return if (isAdded) {
            // The checks run in order and only the first failure is reported. For example, an
            // invalid email together with an unticked box shows only the email error.
            when {
                etEmail.trimmedText().isValidEmail().not() -> {
                    showError(getString(R.string.error_valid_email))
                    false
                }
                etPassword.trimmedText().isEmpty() -> {
                    showError(getString(R.string.error_empty_password))
                    false
                }
                // Both passwords are compared after trimming, the same way signUp reads them.
                etPassword.trimmedText() != etPassword2.trimmedText() -> {
                    showError(getString(R.string.error_passwords_not_match))
                    false
                }
                checkBoxLegalStatement.isChecked.not() -> {
                    showError(getString(R.string.error_accept_agreement))
                    false
                }
                else -> true
            }
        } else {
            false
        }
    }

    private fun observeError() {
        viewModel.getErrorMessage().observe(viewLifecycleOwner, Observer { error ->
            hideProgressDialog()
            showError(error)
        })
    }

    private fun navigateToLogin() {
        // popBackStack returns false when loginFragment is not on the back stack. Only then is a
        // new login destination pushed, which keeps a second login entry off the stack.
        if (!findNavController().popBackStack(R.id.loginFragment, false)) {
            findNavController().safeNavigate(SignUpFragmentDirections.toLoginFragment())
        }
    }

    private fun navigateToBeforeLogin() {
        findNavController().popBackStack(R.id.loginFragment, true)
    }
}
