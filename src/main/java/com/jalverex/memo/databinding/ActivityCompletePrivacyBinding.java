/*
 * Holds typed references to the privacy screen layout: a ConstraintLayout root, a back image, an
 * inner ConstraintLayout and a WebView. inflate builds the view tree and hands its root to bind.
 * bind looks up each child by id in a fixed order and fails fast with the resource name of the
 * first one not found.
 */
package com.jalverex.memo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalverex.memo.AppResourceIds;

@SuppressWarnings("all")
public final class ActivityCompletePrivacyBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the view bind was given, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView backContactus;

  @NonNull
  public final ConstraintLayout privacyback;

  @NonNull
  public final WebView webviewPrivacy;

  private ActivityCompletePrivacyBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView backContactus, @NonNull ConstraintLayout privacyback,
      @NonNull WebView webviewPrivacy) {
    this.rootView = rootView;
    this.backContactus = backContactus;
    this.privacyback = privacyback;
    this.webviewPrivacy = webviewPrivacy;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCompletePrivacyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCompletePrivacyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false and added by hand below, so parent supplies layout params
    // while the binding still receives the inflated root rather than the parent.
    View root = inflater.inflate(AppResourceIds.layout.activity_complete_privacy, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCompletePrivacyBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each failed lookup breaks out of this block with id still holding the missing view's id.
    missingId: {
      id = AppResourceIds.id.backContactus;
      AppCompatImageView backContactus = ViewBindings.findChildViewById(rootView, id);
      if (backContactus == null) {
        break missingId;
      }

      id = AppResourceIds.id.privacyback;
      ConstraintLayout privacyback = ViewBindings.findChildViewById(rootView, id);
      if (privacyback == null) {
        break missingId;
      }

      id = AppResourceIds.id.webview_privacy;
      WebView webviewPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (webviewPrivacy == null) {
        break missingId;
      }

      return new ActivityCompletePrivacyBinding((ConstraintLayout) rootView, backContactus,
          privacyback, webviewPrivacy);
    }
    // Example: if webview_privacy is absent, id holds that id here and the message names that
    // resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
