/*
 * Inflates the fragment_login layout and binds eight of its views to typed non-null fields, among
 * them a project button class and a LoginButton from com.facebook.login.widget. The ScrollView
 * root is also exposed as scrollViewRoot. inflate hands the new root to bind, which resolves the
 * ids in order and constructs the binding only when all are present. Otherwise it throws a
 * NullPointerException naming the first missing id.
 */
package selsano.view.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.login.widget.LoginButton;
import com.google.android.material.textfield.TextInputEditText;

import selsano.view.R;
import selsano.view.util.OmegaCenterIconButton;

public final class FragmentLoginBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final OmegaCenterIconButton btnFacebook;

  @NonNull
  public final Button btnLogin;

  @NonNull
  public final TextInputEditText etEmail;

  @NonNull
  public final TextInputEditText etPassword;

  @NonNull
  public final LoginButton facebookLoginButton;

  @NonNull
  public final ImageView imgCloseLogin;

  /**
   * Same object as rootView, filled in bind by casting the root rather than by an id lookup.
   */
  @NonNull
  public final ScrollView scrollViewRoot;

  @NonNull
  public final TextView tvForgotPassword;

  @NonNull
  public final TextView tvSignUp;

  /**
   * Private, so bind is the only caller, and it passes views already checked for null.
   */
  private FragmentLoginBinding(@NonNull ScrollView rootView,
      @NonNull OmegaCenterIconButton btnFacebook, @NonNull Button btnLogin,
      @NonNull TextInputEditText etEmail, @NonNull TextInputEditText etPassword,
      @NonNull LoginButton facebookLoginButton, @NonNull ImageView imgCloseLogin,
      @NonNull ScrollView scrollViewRoot, @NonNull TextView tvForgotPassword,
      @NonNull TextView tvSignUp) {
    this.rootView = rootView;
    this.btnFacebook = btnFacebook;
    this.btnLogin = btnLogin;
    this.etEmail = etEmail;
    this.etPassword = etPassword;
    this.facebookLoginButton = facebookLoginButton;
    this.imgCloseLogin = imgCloseLogin;
    this.scrollViewRoot = scrollViewRoot;
    this.tvForgotPassword = tvForgotPassword;
    this.tvSignUp = tvSignUp;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the call returns the ScrollView root that bind casts, not parent.
    View root = inflater.inflate(R.layout.fragment_login, parent, false);
    // When this is true, parent must be non-null, since the root is added to it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoginBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this block skips construction. id was set just before the failed lookup, so
    // the error path reports exactly that id.
    missingId: {
      id = R.id.btn_facebook;
      // The declared type drives the cast. A view of another class under btn_facebook makes this
      // assignment throw ClassCastException rather than return null.
      OmegaCenterIconButton btnFacebook = ViewBindings.findChildViewById(rootView, id);
      if (btnFacebook == null) {
        break missingId;
      }

      id = R.id.btn_login;
      Button btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.et_email;
      TextInputEditText etEmail = ViewBindings.findChildViewById(rootView, id);
      if (etEmail == null) {
        break missingId;
      }

      id = R.id.et_password;
      TextInputEditText etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.facebook_login_button;
      LoginButton facebookLoginButton = ViewBindings.findChildViewById(rootView, id);
      if (facebookLoginButton == null) {
        break missingId;
      }

      id = R.id.img_close_login;
      ImageView imgCloseLogin = ViewBindings.findChildViewById(rootView, id);
      if (imgCloseLogin == null) {
        break missingId;
      }

      // The root is cast between lookups. A root that is not a ScrollView therefore throws
      // ClassCastException before tv_forgot_password and tv_sign_up are checked.
      ScrollView scrollViewRoot = (ScrollView) rootView;

      id = R.id.tv_forgot_password;
      TextView tvForgotPassword = ViewBindings.findChildViewById(rootView, id);
      if (tvForgotPassword == null) {
        break missingId;
      }

      id = R.id.tv_sign_up;
      TextView tvSignUp = ViewBindings.findChildViewById(rootView, id);
      if (tvSignUp == null) {
        break missingId;
      }

      return new FragmentLoginBinding((ScrollView) rootView, btnFacebook, btnLogin, etEmail,
          etPassword, facebookLoginButton, imgCloseLogin, scrollViewRoot, tvForgotPassword,
          tvSignUp);
    }
    // getResourceName converts the failing id into its full resource name, so the message points
    // at the exact missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
