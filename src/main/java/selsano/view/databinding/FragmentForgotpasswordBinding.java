/*
 * Inflates the fragment_forgotpassword layout, binds five of its views to typed fields, and
 * exposes the root itself as scrollViewRoot. inflate passes the new root to bind, which looks each
 * id up under it. It builds the binding only when all are found; otherwise it throws a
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

import com.google.android.material.textfield.TextInputEditText;

import selsano.view.R;

public final class FragmentForgotpasswordBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnSend;

  @NonNull
  public final TextInputEditText etEmail;

  @NonNull
  public final ImageView imgCloseForgotPass;

  /**
   * Holds the very same object as rootView, because bind fills it by casting the root rather than
   * by an id lookup.
   */
  @NonNull
  public final ScrollView scrollViewRoot;

  @NonNull
  public final TextView tvContinueWithoutLogin;

  @NonNull
  public final TextView tvLogin;

  private FragmentForgotpasswordBinding(@NonNull ScrollView rootView, @NonNull Button btnSend,
      @NonNull TextInputEditText etEmail, @NonNull ImageView imgCloseForgotPass,
      @NonNull ScrollView scrollViewRoot, @NonNull TextView tvContinueWithoutLogin,
      @NonNull TextView tvLogin) {
    this.rootView = rootView;
    this.btnSend = btnSend;
    this.etEmail = etEmail;
    this.imgCloseForgotPass = imgCloseForgotPass;
    this.scrollViewRoot = scrollViewRoot;
    this.tvContinueWithoutLogin = tvContinueWithoutLogin;
    this.tvLogin = tvLogin;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentForgotpasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentForgotpasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the call returns the ScrollView root, not parent; bind casts
    // that returned view.
    View root = inflater.inflate(R.layout.fragment_forgotpassword, parent, false);
    // When this is true, parent must be non-null, since the root is added to it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentForgotpasswordBinding bind(@NonNull View rootView) {
    int id;
    // Any failed lookup breaks out of this block to the error path, with id still holding the id
    // that was not found.
    missingId: {
      id = R.id.btn_send;
      Button btnSend = ViewBindings.findChildViewById(rootView, id);
      if (btnSend == null) {
        break missingId;
      }

      id = R.id.et_email;
      TextInputEditText etEmail = ViewBindings.findChildViewById(rootView, id);
      if (etEmail == null) {
        break missingId;
      }

      id = R.id.img_close_forgot_pass;
      ImageView imgCloseForgotPass = ViewBindings.findChildViewById(rootView, id);
      if (imgCloseForgotPass == null) {
        break missingId;
      }

      // The root is cast here, between lookups. A root that is not a ScrollView therefore throws
      // ClassCastException before tv_continue_without_login and tv_login are checked, and is never
      // reported as a missing id.
      ScrollView scrollViewRoot = (ScrollView) rootView;

      id = R.id.tv_continue_without_login;
      TextView tvContinueWithoutLogin = ViewBindings.findChildViewById(rootView, id);
      if (tvContinueWithoutLogin == null) {
        break missingId;
      }

      id = R.id.tv_login;
      TextView tvLogin = ViewBindings.findChildViewById(rootView, id);
      if (tvLogin == null) {
        break missingId;
      }

      return new FragmentForgotpasswordBinding((ScrollView) rootView, btnSend, etEmail,
          imgCloseForgotPass, scrollViewRoot, tvContinueWithoutLogin, tvLogin);
    }
    // getResourceName converts the failing id to its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
