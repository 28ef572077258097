/*
 * Inflates the fragment_home layout, whose root must be a LinearLayout, and binds five of its
 * views to typed, non-null fields. bind checks the ids in declaration order and builds the binding
 * through the private constructor only when none is missing. The first absent id is reported by
 * name in a NullPointerException.
 */
package selsano.view.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import selsano.view.R;

public final class FragmentHomeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgLive;

  @NonNull
  public final ImageView imgSearchIcon;

  @NonNull
  public final ImageView imgToolbarLogo;

  @NonNull
  public final AppCompatImageView ivNofitication;

  @NonNull
  public final RecyclerView rvHome;

  private FragmentHomeBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgLive,
      @NonNull ImageView imgSearchIcon, @NonNull ImageView imgToolbarLogo,
      @NonNull AppCompatImageView ivNofitication, @NonNull RecyclerView rvHome) {
    this.rootView = rootView;
    this.imgLive = imgLive;
    this.imgSearchIcon = imgSearchIcon;
    this.imgToolbarLogo = imgToolbarLogo;
    this.ivNofitication = ivNofitication;
    this.rvHome = rvHome;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's declared layout params are dropped and the root is returned
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the return value is the layout root that bind needs, while a
    // non-null parent still provides its layout params.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    // parent is dereferenced when this is true, so a null parent must come with attachToParent
    // false.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves it naming the absent view. For example, if
    // only rv_home is missing, the four earlier lookups succeed and the error names rv_home.
    missingId: {
      id = R.id.img_live;
      ImageView imgLive = ViewBindings.findChildViewById(rootView, id);
      if (imgLive == null) {
        break missingId;
      }

      id = R.id.img_search_icon;
      ImageView imgSearchIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgSearchIcon == null) {
        break missingId;
      }

      id = R.id.img_toolbar_logo;
      ImageView imgToolbarLogo = ViewBindings.findChildViewById(rootView, id);
      if (imgToolbarLogo == null) {
        break missingId;
      }

      id = R.id.iv_nofitication;
      AppCompatImageView ivNofitication = ViewBindings.findChildViewById(rootView, id);
      if (ivNofitication == null) {
        break missingId;
      }

      id = R.id.rv_home;
      RecyclerView rvHome = ViewBindings.findChildViewById(rootView, id);
      if (rvHome == null) {
        break missingId;
      }

      // The LinearLayout cast comes after all lookups, so a root of another type is detected only
      // once every id has been found.
      return new FragmentHomeBinding((LinearLayout) rootView, imgLive, imgSearchIcon,
          imgToolbarLogo, ivNofitication, rvHome);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
