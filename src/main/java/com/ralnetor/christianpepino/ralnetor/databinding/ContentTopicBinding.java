/*
 * Wraps the root of the content_topic layout, which must be a ConstraintLayout. It has no child
 * views to find, so bind fails only for a null root or a root of the wrong type.
 */
package com.ralnetor.christianpepino.ralnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.ralnetor.christianpepino.ralnetor.R;

public final class ContentTopicBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private ContentTopicBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentTopicBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentTopicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the layout root is returned, and the optional attach happens below.
    View root = inflater.inflate(R.layout.content_topic, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentTopicBinding bind(@NonNull View rootView) {
    // The annotation is not checked at runtime, so a null root is caught here and reported by
    // name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // This throws ClassCastException unless the root is a ConstraintLayout.
    return new ContentTopicBinding((ConstraintLayout) rootView);
  }
}
