/*
 * Binds one onboarding page: inflate produces the page's LinearLayout, and bind looks up its
 * title, message and image views in turn. It returns a binding only when all three are present and
 * otherwise throws with the missing view's resource name.
 */
package com.ralnetor.christianpepino.ralnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralnetor.christianpepino.ralnetor.R;

/**
 * Typed handles to the views of R.layout.fragment_onboarding, one onboarding page.
 */
public final class FragmentOnboardingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView onBoardingTextMsg;

  @NonNull
  public final TextView onBoardingTextTitle;

  @NonNull
  public final ImageView onboardingImageView;

  /**
   * Only bind calls this, after finding every view, so no argument can be null.
   */
  private FragmentOnboardingBinding(@NonNull LinearLayout rootView, @NonNull TextView onBoardingTextMsg, @NonNull TextView onBoardingTextTitle, @NonNull ImageView onboardingImageView) {
    this.rootView = rootView;
    this.onBoardingTextMsg = onBoardingTextMsg;
    this.onBoardingTextTitle = onBoardingTextTitle;
    this.onboardingImageView = onboardingImageView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnboardingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a container, so the root's layout_ attributes are not applied yet.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by addView below rather than by inflate, so the returned view is
    // the page root itself.
    View root = inflater.inflate(R.layout.fragment_onboarding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnboardingBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    missingId: {
      // id always holds the id being looked up, which the message after a break relies on.
      id = R.id.onBoardingTextMsg;
      TextView onBoardingTextMsg = ViewBindings.findChildViewById(rootView, id);
      if (onBoardingTextMsg == null) {
        break missingId;
      }

      id = R.id.onBoardingTextTitle;
      TextView onBoardingTextTitle = ViewBindings.findChildViewById(rootView, id);
      if (onBoardingTextTitle == null) {
        break missingId;
      }

      id = R.id.onboardingImageView;
      ImageView onboardingImageView = ViewBindings.findChildViewById(rootView, id);
      if (onboardingImageView == null) {
        break missingId;
      }

      // The cast assumes the page layout's root is a LinearLayout; another root type throws
      // ClassCastException.
      return new FragmentOnboardingBinding((LinearLayout) rootView, onBoardingTextMsg, onBoardingTextTitle, onboardingImageView);
    }
    // getResourceName turns the failed numeric id into a readable name such as
    // com.ralnetor.christianpepino.ralnetor:id/onBoardingTextMsg.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
