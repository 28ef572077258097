/*
 * Fragment extension properties for the signup form's views. Each read does a new
 * requireView().findViewById lookup, and reading one while the fragment has no view throws
 * IllegalStateException.
 */
package kotlinx.android.synthetic.main.fragment_signup

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.facebook.login.widget.LoginButton
import com.google.android.material.textfield.TextInputEditText
import selsano.view.R

// The views of fragment_signup (ids named as the accessors).
val Fragment.etEmail get() = requireView().findViewById<TextInputEditText>(R.id.etEmail)
/**
 * These share their names with the login package's etEmail and etPassword but look up different
 * ids, so a file must import only one of the two sets.
 */
val Fragment.etPassword get() = requireView().findViewById<TextInputEditText>(R.id.etPassword)
val Fragment.etPassword2 get() = requireView().findViewById<TextInputEditText>(R.id.etPassword2)
val Fragment.btnSignUp get() = requireView().findViewById<Button>(R.id.btnSignUp)
val Fragment.tvCheckBoxLegalStatement get() = requireView().findViewById<TextView>(R.id.tvCheckBoxLegalStatement)
val Fragment.checkBoxLegalStatement get() = requireView().findViewById<CheckBox>(R.id.checkBoxLegalStatement)
/**
 * Typed as plain View, so only View members such as click listeners and visibility can be used
 * without a cast.
 */
val Fragment.btnLoginWithFacebook get() = requireView().findViewById<View>(R.id.btnLoginWithFacebook)
val Fragment.facebook_login_button_signup get() = requireView().findViewById<LoginButton>(R.id.facebook_login_button_signup)
val Fragment.imgCloseSignUp get() = requireView().findViewById<View>(R.id.imgCloseSignUp)
val Fragment.tvLogin get() = requireView().findViewById<View>(R.id.tvLogin)
