/*
 * Inflates the fragment_live layout and binds thirteen of its views, of several view and layout
 * types, to typed non-null fields beside the LinearLayout root. inflate produces the root and
 * passes it to bind. bind searches for the ids one after another and calls the private constructor
 * only when all thirteen exist. A missing id aborts the search at once with a NullPointerException
 * carrying that id's resource name.
 */
package selsano.view.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import selsano.view.R;

/**
 * Instances come only from bind, so each public field is non-null and fixed for the binding's
 * lifetime. Inflating the layout again means creating a new binding.
 */
public final class FragmentLiveBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView appCompatImageView;

  @NonNull
  public final ConstraintLayout consLytGeoBlocking;

  @NonNull
  public final FrameLayout frmLytPlayerViewContainer;

  @NonNull
  public final ImageView imgLiveContentTitleChevron;

  @NonNull
  public final AppCompatImageView ivBackBtn;

  @NonNull
  public final AppCompatImageView ivShare;

  @NonNull
  public final LinearLayout lytHashtag;

  @NonNull
  public final ConstraintLayout lytTitle;

  @NonNull
  public final RecyclerView rvEpg;

  @NonNull
  public final TextView tvHashtag;

  @NonNull
  public final TextView tvLiveContentTag;

  @NonNull
  public final TextView tvLiveContentTitle;

  @NonNull
  public final TextView tvOnLiveLabel;

  /**
   * Stores references only; no lookup or check happens here. The argument order must match the
   * order in which bind passes the views.
   */
  private FragmentLiveBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView appCompatImageView, @NonNull ConstraintLayout consLytGeoBlocking,
      @NonNull FrameLayout frmLytPlayerViewContainer, @NonNull ImageView imgLiveContentTitleChevron,
      @NonNull AppCompatImageView ivBackBtn, @NonNull AppCompatImageView ivShare,
      @NonNull LinearLayout lytHashtag, @NonNull ConstraintLayout lytTitle,
      @NonNull RecyclerView rvEpg, @NonNull TextView tvHashtag, @NonNull TextView tvLiveContentTag,
      @NonNull TextView tvLiveContentTitle, @NonNull TextView tvOnLiveLabel) {
    this.rootView = rootView;
    this.appCompatImageView = appCompatImageView;
    this.consLytGeoBlocking = consLytGeoBlocking;
    this.frmLytPlayerViewContainer = frmLytPlayerViewContainer;
    this.imgLiveContentTitleChevron = imgLiveContentTitleChevron;
    this.ivBackBtn = ivBackBtn;
    this.ivShare = ivShare;
    this.lytHashtag = lytHashtag;
    this.lytTitle = lytTitle;
    this.rvEpg = rvEpg;
    this.tvHashtag = tvHashtag;
    this.tvLiveContentTag = tvLiveContentTag;
    this.tvLiveContentTitle = tvLiveContentTitle;
    this.tvOnLiveLabel = tvOnLiveLabel;
  }

  /**
   * Returns the LinearLayout that bind received. After inflate with attachToParent false, it has
   * no parent yet.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so layout params declared on the root are not applied and the root is
   * left unattached.
   */
  @NonNull
  public static FragmentLiveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view the layout's root rather than parent; a non-null
    // parent still lends its layout params.
    View root = inflater.inflate(R.layout.fragment_live, parent, false);
    // When this is true, parent must be non-null, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLiveBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first, so a break leaves id naming the view that failed. Example: if
    // rvEpg is absent, the eight lookups before it succeed and id holds R.id.rvEpg at the break.
    // The four text views after it are never looked up.
    missingId: {
      id = R.id.appCompatImageView;
      // The expected type comes from the declaration. If the view with this id is not an
      // AppCompatImageView, the assignment fails with ClassCastException rather than producing
      // null.
      AppCompatImageView appCompatImageView = ViewBindings.findChildViewById(rootView, id);
      if (appCompatImageView == null) {
        break missingId;
      }

      id = R.id.consLytGeoBlocking;
      ConstraintLayout consLytGeoBlocking = ViewBindings.findChildViewById(rootView, id);
      if (consLytGeoBlocking == null) {
        break missingId;
      }

      id = R.id.frmLytPlayerViewContainer;
      FrameLayout frmLytPlayerViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (frmLytPlayerViewContainer == null) {
        break missingId;
      }

      id = R.id.imgLiveContentTitleChevron;
      ImageView imgLiveContentTitleChevron = ViewBindings.findChildViewById(rootView, id);
      if (imgLiveContentTitleChevron == null) {
        break missingId;
      }

      id = R.id.ivBackBtn;
      AppCompatImageView ivBackBtn = ViewBindings.findChildViewById(rootView, id);
      if (ivBackBtn == null) {
        break missingId;
      }

      id = R.id.ivShare;
      AppCompatImageView ivShare = ViewBindings.findChildViewById(rootView, id);
      if (ivShare == null) {
        break missingId;
      }

      id = R.id.lytHashtag;
      LinearLayout lytHashtag = ViewBindings.findChildViewById(rootView, id);
      if (lytHashtag == null) {
        break missingId;
      }

      id = R.id.lytTitle;
      ConstraintLayout lytTitle = ViewBindings.findChildViewById(rootView, id);
      if (lytTitle == null) {
        break missingId;
      }

      id = R.id.rvEpg;
      RecyclerView rvEpg = ViewBindings.findChildViewById(rootView, id);
      if (rvEpg == null) {
        break missingId;
      }

      id = R.id.tvHashtag;
      TextView tvHashtag = ViewBindings.findChildViewById(rootView, id);
      if (tvHashtag == null) {
        break missingId;
      }

      id = R.id.tvLiveContentTag;
      TextView tvLiveContentTag = ViewBindings.findChildViewById(rootView, id);
      if (tvLiveContentTag == null) {
        break missingId;
      }

      id = R.id.tvLiveContentTitle;
      TextView tvLiveContentTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvLiveContentTitle == null) {
        break missingId;
      }

      id = R.id.tvOnLiveLabel;
      TextView tvOnLiveLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvOnLiveLabel == null) {
        break missingId;
      }

      // Runs only after all thirteen lookups succeed. The root is cast to LinearLayout here, so a
      // root of another type fails with ClassCastException after the id checks.
      return new FragmentLiveBinding((LinearLayout) rootView, appCompatImageView, consLytGeoBlocking,
          frmLytPlayerViewContainer, imgLiveContentTitleChevron, ivBackBtn, ivShare, lytHashtag,
          lytTitle, rvEpg, tvHashtag, tvLiveContentTag, tvLiveContentTitle, tvOnLiveLabel);
    }
    // getResourceName turns the failing id into its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
