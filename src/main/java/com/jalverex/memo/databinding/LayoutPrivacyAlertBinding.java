/*
 * Binds the privacy alert card: a CardView root, a close area and three TextViews. bind resolves
 * the four children in order and throws NullPointerException naming the first id not found. The
 * root doubles as the lLayoutBg field.
 */
package com.jalverex.memo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalverex.memo.AppResourceIds;

@SuppressWarnings("all")
public final class LayoutPrivacyAlertBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Same object as rootView: bind assigns the cast root to it without any lookup.
   */
  @NonNull
  public final CardView lLayoutBg;

  @NonNull
  public final LinearLayout layoutClose;

  @NonNull
  public final TextView tv1;

  @NonNull
  public final TextView tvConfirm;

  @NonNull
  public final TextView tvContent;

  private LayoutPrivacyAlertBinding(@NonNull CardView rootView, @NonNull CardView lLayoutBg,
      @NonNull LinearLayout layoutClose, @NonNull TextView tv1, @NonNull TextView tvConfirm,
      @NonNull TextView tvContent) {
    this.rootView = rootView;
    this.lLayoutBg = lLayoutBg;
    this.layoutClose = layoutClose;
    this.tv1 = tv1;
    this.tvConfirm = tvConfirm;
    this.tvContent = tvContent;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPrivacyAlertBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPrivacyAlertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent supplies only layout params; when attachToParent is true it must be non-null, because
    // the root is added by hand.
    View root = inflater.inflate(AppResourceIds.layout.layout_privacy_alert, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPrivacyAlertBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // Taking the root directly means this field can never be the missing view; only the four
      // lookups below can break out.
      CardView lLayoutBg = (CardView) rootView;

      // Lookups run in the order layout_close, tv_1, tv_confirm, tv_content, and the first null
      // leaves its id in id.
      id = AppResourceIds.id.layout_close;
      LinearLayout layoutClose = ViewBindings.findChildViewById(rootView, id);
      if (layoutClose == null) {
        break missingId;
      }

      id = AppResourceIds.id.tv_1;
      TextView tv1 = ViewBindings.findChildViewById(rootView, id);
      if (tv1 == null) {
        break missingId;
      }

      id = AppResourceIds.id.tv_confirm;
      TextView tvConfirm = ViewBindings.findChildViewById(rootView, id);
      if (tvConfirm == null) {
        break missingId;
      }

      id = AppResourceIds.id.tv_content;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      return new LayoutPrivacyAlertBinding((CardView) rootView, lLayoutBg, layoutClose, tv1,
          tvConfirm, tvContent);
    }
    // Example: with tv_confirm absent, layout_close and tv_1 resolve, the break happens at the
    // tv_confirm check, and the message names tv_confirm.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
