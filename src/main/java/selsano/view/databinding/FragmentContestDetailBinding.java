/*
 * Inflates the fragment_contest_detail layout and exposes sixteen of its views as typed, non-null
 * fields beside the ConstraintLayout root. Callers either use inflate, which inflates the layout
 * and hands the new root to bind, or call bind on a view inflated elsewhere. bind looks the ids up
 * under that root in a fixed order. It calls the private constructor only after every lookup
 * succeeds, so no instance exists with a missing view. The first id not found stops the search and
 * is reported by resource name in a NullPointerException.
 */
package selsano.view.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import selsano.view.R;

public final class FragmentContestDetailBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot. It is the view bind was given, so it is the
   * outermost view of the layout, not one of the fields below.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clScoreTable;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ImageView imageView6;

  @NonNull
  public final ImageView ivBackButton;

  @NonNull
  public final ImageView ivBanner;

  @NonNull
  public final RecyclerView rvOtherContest;

  @NonNull
  public final ConstraintLayout startRaceButton;

  @NonNull
  public final TabLayout tabScore;

  @NonNull
  public final TextView textView25;

  @NonNull
  public final TextView tvContestDesc;

  @NonNull
  public final TextView tvContestInfo;

  @NonNull
  public final TextView tvOtherContest;

  @NonNull
  public final TextView tvRules;

  @NonNull
  public final TextView tvRulesTitle;

  @NonNull
  public final TextView tvStartContest;

  @NonNull
  public final ViewPager vpScore;

  /**
   * Private so that bind is the only way to build an instance. It only stores the references,
   * relying on bind having rejected every null, so the argument order must match the field
   * assignments.
   */
  private FragmentContestDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clScoreTable, @NonNull Guideline guideline,
      @NonNull ImageView imageView6, @NonNull ImageView ivBackButton, @NonNull ImageView ivBanner,
      @NonNull RecyclerView rvOtherContest, @NonNull ConstraintLayout startRaceButton,
      @NonNull TabLayout tabScore, @NonNull TextView textView25, @NonNull TextView tvContestDesc,
      @NonNull TextView tvContestInfo, @NonNull TextView tvOtherContest, @NonNull TextView tvRules,
      @NonNull TextView tvRulesTitle, @NonNull TextView tvStartContest,
      @NonNull ViewPager vpScore) {
    this.rootView = rootView;
    this.clScoreTable = clScoreTable;
    this.guideline = guideline;
    this.imageView6 = imageView6;
    this.ivBackButton = ivBackButton;
    this.ivBanner = ivBanner;
    this.rvOtherContest = rvOtherContest;
    this.startRaceButton = startRaceButton;
    this.tabScore = tabScore;
    this.textView25 = textView25;
    this.tvContestDesc = tvContestDesc;
    this.tvContestInfo = tvContestInfo;
    this.tvOtherContest = tvOtherContest;
    this.tvRules = tvRules;
    this.tvRulesTitle = tvRulesTitle;
    this.tvStartContest = tvStartContest;
    this.vpScore = vpScore;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false). With no parent, layout params declared on the root are
   * not applied, and the root stays detached until the caller adds it somewhere.
   */
  @NonNull
  public static FragmentContestDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent is dereferenced, so a null parent must come with false.
   */
  @NonNull
  public static FragmentContestDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so the call returns the layout's own root instead of
    // parent, which bind needs. A non-null parent still supplies the root's layout params.
    View root = inflater.inflate(R.layout.fragment_contest_detail, parent, false);
    // Attaching is done by hand after inflation, so the root is added to parent once and only on
    // request.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentContestDetailBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so after a break it still holds the id that was not found.
    // Example: if guideline is absent, cl_score_table was found, id equals R.id.guideline at the
    // break, and the message names guideline even if later ids such as vp_score are missing too.
    missingId: {
      id = R.id.cl_score_table;
      // The target type comes from the declaration. A view of another class under this id makes
      // the assignment throw ClassCastException rather than yield null.
      ConstraintLayout clScoreTable = ViewBindings.findChildViewById(rootView, id);
      if (clScoreTable == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.imageView6;
      ImageView imageView6 = ViewBindings.findChildViewById(rootView, id);
      if (imageView6 == null) {
        break missingId;
      }

      id = R.id.iv_back_button;
      ImageView ivBackButton = ViewBindings.findChildViewById(rootView, id);
      if (ivBackButton == null) {
        break missingId;
      }

      id = R.id.iv_banner;
      ImageView ivBanner = ViewBindings.findChildViewById(rootView, id);
      if (ivBanner == null) {
        break missingId;
      }

      id = R.id.rv_other_contest;
      RecyclerView rvOtherContest = ViewBindings.findChildViewById(rootView, id);
      if (rvOtherContest == null) {
        break missingId;
      }

      id = R.id.start_race_button;
      ConstraintLayout startRaceButton = ViewBindings.findChildViewById(rootView, id);
      if (startRaceButton == null) {
        break missingId;
      }

      id = R.id.tab_score;
      TabLayout tabScore = ViewBindings.findChildViewById(rootView, id);
      if (tabScore == null) {
        break missingId;
      }

      id = R.id.textView25;
      TextView textView25 = ViewBindings.findChildViewById(rootView, id);
      if (textView25 == null) {
        break missingId;
      }

      id = R.id.tv_contest_desc;
      TextView tvContestDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvContestDesc == null) {
        break missingId;
      }

      id = R.id.tv_contest_info;
      TextView tvContestInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvContestInfo == null) {
        break missingId;
      }

      id = R.id.tv_other_contest;
      TextView tvOtherContest = ViewBindings.findChildViewById(rootView, id);
      if (tvOtherContest == null) {
        break missingId;
      }

      id = R.id.tv_rules;
      TextView tvRules = ViewBindings.findChildViewById(rootView, id);
      if (tvRules == null) {
        break missingId;
      }

      id = R.id.tv_rules_title;
      TextView tvRulesTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvRulesTitle == null) {
        break missingId;
      }

      id = R.id.tv_start_contest;
      TextView tvStartContest = ViewBindings.findChildViewById(rootView, id);
      if (tvStartContest == null) {
        break missingId;
      }

      id = R.id.vp_score;
      ViewPager vpScore = ViewBindings.findChildViewById(rootView, id);
      if (vpScore == null) {
        break missingId;
      }

      // Reached only after all sixteen lookups returned non-null. The root is cast only here, so a
      // root that is not a ConstraintLayout passes every lookup and still fails at this cast.
      return new FragmentContestDetailBinding((ConstraintLayout) rootView, clScoreTable, guideline,
          imageView6, ivBackButton, ivBanner, rvOtherContest, startRaceButton, tabScore, textView25,
          tvContestDesc, tvContestInfo, tvOtherContest, tvRules, tvRulesTitle, tvStartContest,
          vpScore);
    }
    // getResourceName turns the numeric id into its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
