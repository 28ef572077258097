/*
 * Fragment extension properties that fetch the login form's views through
 * requireView().findViewById. requireView throws IllegalStateException while the fragment has no
 * view, that is before onCreateView returns or after onDestroyView, so these may only be read in
 * between. Their types are inferred from findViewById's platform type, so a missing id reaches the
 * caller as null without a check.
 */
package kotlinx.android.synthetic.main.fragment_login

import android.widget.Button
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.facebook.login.widget.LoginButton
import com.google.android.material.textfield.TextInputEditText
import selsano.view.R
import selsano.view.util.OmegaCenterIconButton

// The views of fragment_login, found by the ids FragmentLoginBinding binds.
val Fragment.facebook_login_button get() = requireView().findViewById<LoginButton>(R.id.facebook_login_button)
/**
 * The signup package has etEmail and etPassword too, with other ids, so the import a file chooses
 * decides which id is looked up.
 */
val Fragment.etEmail get() = requireView().findViewById<TextInputEditText>(R.id.et_email)
val Fragment.etPassword get() = requireView().findViewById<TextInputEditText>(R.id.et_password)
val Fragment.btnLogin get() = requireView().findViewById<Button>(R.id.btn_login)
val Fragment.btnFacebook get() = requireView().findViewById<OmegaCenterIconButton>(R.id.btn_facebook)
val Fragment.imgCloseLogin get() = requireView().findViewById<ImageView>(R.id.img_close_login)
val Fragment.scrollViewRoot get() = requireView().findViewById<ScrollView>(R.id.scroll_view_root)
val Fragment.tvForgotPassword get() = requireView().findViewById<TextView>(R.id.tv_forgot_password)
val Fragment.tvSignUp get() = requireView().findViewById<TextView>(R.id.tv_sign_up)
