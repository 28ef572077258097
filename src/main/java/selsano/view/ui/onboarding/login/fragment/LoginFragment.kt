/*
 * Runs the login screen, which has two paths. Email and password sign-in is gated by a SafetyNet
 * reCAPTCHA token, and Facebook sign-in goes through the Facebook SDK. Both paths hand their data
 * to LoginViewModel and navigate home once the LiveData it returns emits. onViewCreated wires
 * every listener and the shared error observer, then moves straight on to the profile screen if
 * the view model already reports a logged-in user. The Facebook result comes back through
 * onActivityResult into the CallbackManager created in setListeners. Errors from either path reach
 * the user through the view model's error LiveData.
 */
package selsano.view.ui.onboarding.login.fragment

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.facebook.AccessToken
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
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import selsano.view.R
import selsano.view.ui.base.fragment.BaseFragment
import selsano.view.util.hideKeyboard
import selsano.view.util.isValidEmail
import selsano.view.util.setEnterKeyCallback
import selsano.view.util.trimmedText
import kotlinx.android.synthetic.main.fragment_login.*

class LoginFragment : BaseFragment() {

    private val viewModel: LoginViewModel by viewModels()
    // Created in setListeners and fed from onActivityResult; while it is still null, the safe call
    // there drops the result.
    private var callbackManager: CallbackManager? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        logScreen("giris-yap")

        setSoftInputModeResize()
        hideBottomNav()

        setListeners()
        observeError()

        // Checked after the listeners are set up, so a user who is already signed in goes on to
        // the profile screen without using the form.
        if (viewModel.getLoggedInUser() != null) {
            navigateProfile()
        }

    }

    private fun navigateProfile() {
        safeNavigate(findNavController(), LoginFragmentDirections.actionLoginFragmentToProfileFragment())
    }

    private fun setListeners() {
        FacebookSdk.sdkInitialize(requireContext().applicationContext)
        callbackManager = CallbackManager.Factory.create()
        facebook_login_button.registerCallback(callbackManager, object :
            FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                try {
                    // Runs after the SDK reports success: a Graph me-request fetches profile
                    // fields with the now-current access token, and its callback fires later,
                    // after executeAsync below.
                    GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken()) { _, response ->
                        // Profile fields are read from the response body, not from the parsed object argument.
                        // A failed request has no body, and then nothing is sent.
                        val json = response?.jsonObject ?: return@newMeRequest
                        // A field missing from the response is sent as an empty string rather than
                        // stopping the login.
                        val id = if (json.has("id")) json.getString("id") else ""
                        val firstName = if (json.has("first_name")) json.getString("first_name") else ""
                        val lastName = if (json.has("last_name")) json.getString("last_name") else ""
                        val email = if (json.has("email")) json.getString("email") else ""
                        // The request may finish after the fragment is detached, so the view and
                        // view model are touched only while it is still added.
                        if (isAdded){
                            showProgressDialog()
                            viewModel.facebookLogin(id, email, firstName, lastName).observe(viewLifecycleOwner) {
                                hideProgressDialog()
                                hideKeyboard(etEmail)
                                safeNavigate(findNavController(), LoginFragmentDirections.toHomeFragment())
                            }
                        }
                    }.apply {
                        val parameters = Bundle()
                        parameters.putString("fields", "id,first_name,last_name,link,email,picture")
                        this.parameters = parameters
                        executeAsync()
                    }
                } catch (_: Exception) { }
            }

            override fun onCancel() {
            }

            override fun onError(error: FacebookException) {
            }
        })

        // Pressing enter in the password field takes the same path as tapping the login button.
        etPassword.setEnterKeyCallback {
            btnLogin.callOnClick()
        }

        btnLogin.setOnClickListener {
            // The captcha is requested only after local validation passes, so an invalid form
            // never opens a reCAPTCHA challenge.
            if (loginCheck()) {
                SafetyNet.getClient(requireActivity()).verifyWithRecaptcha(SITE_KEY)
                    .addOnSuccessListener {
                        val captchaResponse = it.tokenResult
                        // A null or empty token is dropped without a message; login proceeds only
                        // with a non-empty token.
                        if (it.tokenResult?.isNotEmpty() == true){
                            login(captchaResponse!!)
                        }
                    }
                    .addOnFailureListener { e ->
                        if (isAdded){
                            // isAdded guards getString and showError, which need an attached
                            // fragment.
                            showError(getString(R.string.error_recaptcha))
                        }
                        // An ApiException carries a status code, which is logged by its name; any
                        // other failure logs its message.
                        if (e is ApiException) {
                            Log.e("aaa", "Error: ${CommonStatusCodes.getStatusCodeString(e.statusCode)}")
                        } else {
                            Log.e("aaa", "Error: ${e.message}")
                        }
                    }
            }
        }

        // The visible button hands off to the SDK login button, so the callback registered above
        // receives the result.
        btnFacebook.setOnClickListener {
            facebookLogin()
        }

        imgCloseLogin.setOnClickListener {
            activity?.onBackPressed()
        }

        etEmail.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // Scrolls to just below the password field so both inputs stay in view when the
                // email field takes focus.
                scrollViewRoot.smoothScrollTo(0, (etPassword.bottom + 5))
            }
        }

        tvForgotPassword.setOnClickListener {
            // If the target screen is already on the back stack, popping back to it avoids a
            // second copy; the app navigates forward only when the pop finds nothing.
            if (!findNavController().popBackStack(R.id.forgotPasswordFragment, false)) {
                safeNavigate(findNavController(), LoginFragmentDirections.toForgotPasswordFragment())
            }
        }

        tvSignUp.setOnClickListener {
            if (!findNavController().popBackStack(R.id.signUpFragment, false)) {
                safeNavigate(findNavController(), LoginFragmentDirections.toSignUpFragment())
            }
        }
    }

    private fun facebookLogin() {
        // Permissions and the fragment must be set before performClick, so the SDK asks for email
        // and sends its result to this fragment's onActivityResult.
        facebook_login_button.setPermissions(listOf("email", "public_profile"))
        facebook_login_button.setFragment(this)
        facebook_login_button.performClick()
    }

    // Returns true only while the fragment is attached, the trimmed email is valid and the trimmed
    // password has at least two characters ("ab" passes, "a" fails). Only the first failing check
    // shows its error.
    private fun loginCheck(): Boolean {
        if (isAdded){

            if (!etEmail.trimmedText().isValidEmail()) {
                showError(getString(R.string.error_valid_email))
                return false
            }

            if (etPassword.trimmedText().length < 2) {
                showError(getString(R.string.error_empty_password))
                return false
            }

            return true
        }
        return false
    }

    private fun login(captchaResponse: String) {
        if (isAdded){
            showProgressDialog()
            // Formats the current time in UTC with a literal Z suffix, so midnight UTC becomes
            // ...T00:00:00.000Z.
            val date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
                .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(
                Date()
            )

            // The success listener already filters out empty tokens, so the else branch only
            // catches a direct call with an empty string.
            if (captchaResponse.isNotEmpty()) {
                // Navigation and the Insider login event run each time the returned LiveData
                // emits.
                viewModel.login(etEmail.trimmedText(), etPassword.trimmedText(), captchaResponse, date, null).observe(viewLifecycleOwner) {
                    hideProgressDialog()
                    hideKeyboard(etEmail)
                    safeNavigate(findNavController(), LoginFragmentDirections.toHomeFragment())
                    Insider.Instance.tagEvent("login").build()
                    Insider.Instance.getCurrentUser().setCustomAttributeWithBoolean("login", true)
                }
            } else {
                showError(getString(R.string.error_problem))
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Forwarding the result lets the Facebook SDK finish its login and call the callback
        // registered in setListeners.
        callbackManager?.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    // An error from the view model also closes the progress dialog that either login path opened.
    private fun observeError() {
        viewModel.getErrorMessage().observe(
            viewLifecycleOwner
        ) {
            hideProgressDialog()
            showError(it)
        }
    }

    companion object {
        private const val SITE_KEY = "YOUR_RECAPTCHA_SITE_KEY"
    }
}
