/*
 * Binds the document web screen: a LinearLayout root with a back image, a title TextView and a
 * WebView. bind resolves the three children in order and throws NullPointerException naming the
 * first absent id. The root is cast to LinearLayout, so a different root type fails with
 * ClassCastException.
 */
package com.jalverex.memo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalverex.memo.AppResourceIds;

@SuppressWarnings("all")
public final class ActivityDocWebBinding implements ViewBinding {
  /**
   * The view passed to bind; getRoot returns it as a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView docWebBack;

  @NonNull
  public final TextView docWebTitle;

  @NonNull
  public final WebView docWebView;

  private ActivityDocWebBinding(@NonNull LinearLayout rootView, @NonNull ImageView docWebBack,
      @NonNull TextView docWebTitle, @NonNull WebView docWebView) {
    this.rootView = rootView;
    this.docWebBack = docWebBack;
    this.docWebTitle = docWebTitle;
    this.docWebView = docWebView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDocWebBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDocWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is only a source of layout params here; attachment is done explicitly below, so
    // the returned root is the inflated view, not the parent.
    View root = inflater.inflate(AppResourceIds.layout.activity_doc_web, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDocWebBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Lookups stop at the first missing child: for example, if doc_web_title is absent, docWebView
    // is never searched for.
    missingId: {
      id = AppResourceIds.id.doc_web_back;
      ImageView docWebBack = ViewBindings.findChildViewById(rootView, id);
      if (docWebBack == null) {
        break missingId;
      }

      id = AppResourceIds.id.doc_web_title;
      TextView docWebTitle = ViewBindings.findChildViewById(rootView, id);
      if (docWebTitle == null) {
        break missingId;
      }

      id = AppResourceIds.id.doc_web_view;
      WebView docWebView = ViewBindings.findChildViewById(rootView, id);
      if (docWebView == null) {
        break missingId;
      }

      return new ActivityDocWebBinding((LinearLayout) rootView, docWebBack, docWebTitle,
          docWebView);
    }
    // getResourceName turns the failing id into its package:type/name form for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
