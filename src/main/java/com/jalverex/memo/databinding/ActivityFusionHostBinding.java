/*
 * Binds a layout whose only tracked view is its FrameLayout root, so binding checks nothing but
 * the root itself.
 */
package com.jalverex.memo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.jalverex.memo.AppResourceIds;

@SuppressWarnings("all")
public final class ActivityFusionHostBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private ActivityFusionHostBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFusionHostBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFusionHostBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done separately, so the returned view is the inflated root, and parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(AppResourceIds.layout.activity_fusion_host, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFusionHostBinding bind(@NonNull View rootView) {
    // With no children to find, the only failures are a null root here or a non-FrameLayout root
    // at the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ActivityFusionHostBinding((FrameLayout) rootView);
  }
}
