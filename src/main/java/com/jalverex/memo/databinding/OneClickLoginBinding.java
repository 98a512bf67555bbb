/*
 * Binds the one-click login layout, whose root is a PassThroughConstraintLayout holding an
 * ImageView, three LinearLayouts, a Guideline, three TextViews and a plain View. inflate creates
 * the tree and passes its root to bind, which looks up all nine children in declaration order. Any
 * missing child ends binding with a NullPointerException carrying that child's resource name. The
 * root must be a PassThroughConstraintLayout, or the final cast fails.
 */
package com.jalverex.memo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalverex.memo.AppResourceIds;
import com.jalverex.memo.login.PassThroughConstraintLayout;

@SuppressWarnings("all")
public final class OneClickLoginBinding implements ViewBinding {
  /**
   * Typed as the custom layout class, so callers of getRoot get it without casting.
   */
  @NonNull
  private final PassThroughConstraintLayout rootView;

  @NonNull
  public final ImageView btnWechat;

  @NonNull
  public final LinearLayout layoutBack;

  @NonNull
  public final LinearLayout layoutBrand;

  @NonNull
  public final LinearLayout layoutThirdParty;

  /**
   * A Guideline is a zero-size positioning helper in ConstraintLayout; it is bound like any other
   * child and must exist.
   */
  @NonNull
  public final Guideline privacySlot;

  @NonNull
  public final TextView tvHeadline1;

  @NonNull
  public final TextView tvHeadline2;

  @NonNull
  public final TextView tvTagline;

  /**
   * Declared as a plain View, so any view type with this id satisfies the lookup.
   */
  @NonNull
  public final View viewMaskPage;

  private OneClickLoginBinding(@NonNull PassThroughConstraintLayout rootView,
      @NonNull ImageView btnWechat, @NonNull LinearLayout layoutBack,
      @NonNull LinearLayout layoutBrand, @NonNull LinearLayout layoutThirdParty,
      @NonNull Guideline privacySlot, @NonNull TextView tvHeadline1, @NonNull TextView tvHeadline2,
      @NonNull TextView tvTagline, @NonNull View viewMaskPage) {
    this.rootView = rootView;
    this.btnWechat = btnWechat;
    this.layoutBack = layoutBack;
    this.layoutBrand = layoutBrand;
    this.layoutThirdParty = layoutThirdParty;
    this.privacySlot = privacySlot;
    this.tvHeadline1 = tvHeadline1;
    this.tvHeadline2 = tvHeadline2;
    this.tvTagline = tvTagline;
    this.viewMaskPage = viewMaskPage;
  }

  @Override
  @NonNull
  public PassThroughConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OneClickLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OneClickLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attached by hand when asked, so the return is the inflated root; parent must then be
    // non-null.
    View root = inflater.inflate(AppResourceIds.layout.one_click_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OneClickLoginBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The labeled block gives every lookup one shared exit; id is reassigned before each search,
    // so it always names the view being sought.
    missingId: {
      id = AppResourceIds.id.btn_wechat;
      ImageView btnWechat = ViewBindings.findChildViewById(rootView, id);
      if (btnWechat == null) {
        break missingId;
      }

      id = AppResourceIds.id.layout_back;
      LinearLayout layoutBack = ViewBindings.findChildViewById(rootView, id);
      if (layoutBack == null) {
        break missingId;
      }

      id = AppResourceIds.id.layout_brand;
      LinearLayout layoutBrand = ViewBindings.findChildViewById(rootView, id);
      if (layoutBrand == null) {
        break missingId;
      }

      id = AppResourceIds.id.layout_third_party;
      LinearLayout layoutThirdParty = ViewBindings.findChildViewById(rootView, id);
      if (layoutThirdParty == null) {
        break missingId;
      }

      id = AppResourceIds.id.privacy_slot;
      Guideline privacySlot = ViewBindings.findChildViewById(rootView, id);
      if (privacySlot == null) {
        break missingId;
      }

      id = AppResourceIds.id.tv_headline_1;
      TextView tvHeadline1 = ViewBindings.findChildViewById(rootView, id);
      if (tvHeadline1 == null) {
        break missingId;
      }

      id = AppResourceIds.id.tv_headline_2;
      TextView tvHeadline2 = ViewBindings.findChildViewById(rootView, id);
      if (tvHeadline2 == null) {
        break missingId;
      }

      // Example: if tv_tagline is missing, the seven earlier lookups succeed, id is set to
      // tv_tagline, the check breaks out, and view_mask_page is never searched.
      id = AppResourceIds.id.tv_tagline;
      TextView tvTagline = ViewBindings.findChildViewById(rootView, id);
      if (tvTagline == null) {
        break missingId;
      }

      id = AppResourceIds.id.view_mask_page;
      View viewMaskPage = ViewBindings.findChildViewById(rootView, id);
      if (viewMaskPage == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeeded; the root is cast here rather than checked
      // earlier.
      return new OneClickLoginBinding((PassThroughConstraintLayout) rootView, btnWechat, layoutBack,
          layoutBrand, layoutThirdParty, privacySlot, tvHeadline1, tvHeadline2, tvTagline,
          viewMaskPage);
    }
    // getResourceName itself throws Resources.NotFoundException if the id has no name in these
    // resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
