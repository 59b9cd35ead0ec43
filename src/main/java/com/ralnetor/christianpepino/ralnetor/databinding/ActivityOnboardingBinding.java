/*
 * Gives the onboarding screen's code direct fields for its seven child views instead of repeated
 * lookups by id. Both inflate overloads inflate the layout and hand the root to bind. bind looks
 * up each child in a fixed order and builds the binding only when all of them exist, throwing
 * otherwise; the constructor is reached only through bind.
 */
package com.ralnetor.christianpepino.ralnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.q42.android.scrollingimageview.ScrollingImageView;
import com.ralnetor.christianpepino.ralnetor.R;

/**
 * Typed handles to the views of R.layout.activity_onboarding; after bind returns, every field is non-null.
 */
public final class ActivityOnboardingBinding implements ViewBinding {
  /**
   * Returned by getRoot; unlike the child views it is not exposed as a public field.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView blueBackground;

  @NonNull
  public final Button nextButton;

  @NonNull
  public final ViewPager2 onBoardingViewPager;

  /**
   * Bound from R.id.scrolling_background; the field name is that id converted to camel case.
   */
  @NonNull
  public final ScrollingImageView scrollingBackground;

  @NonNull
  public final ScrollingImageView scrollingBackgroundWhite;

  @NonNull
  public final Button skipButton;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Callers get instances only from bind, so every argument here has already been found.
   */
  private ActivityOnboardingBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView blueBackground, @NonNull Button nextButton, @NonNull ViewPager2 onBoardingViewPager, @NonNull ScrollingImageView scrollingBackground, @NonNull ScrollingImageView scrollingBackgroundWhite, @NonNull Button skipButton, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.blueBackground = blueBackground;
    this.nextButton = nextButton;
    this.onBoardingViewPager = onBoardingViewPager;
    this.scrollingBackground = scrollingBackground;
    this.scrollingBackgroundWhite = scrollingBackgroundWhite;
    this.skipButton = skipButton;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOnboardingBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not turned into layout parameters until
    // the view is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false and adds the view by hand, because inflate with attach true
    // returns the parent rather than the inflated root that bind needs.
    View root = inflater.inflate(R.layout.activity_onboarding, parent, false);
    if (attachToParent) {
      // A caller passing attachToParent true must also pass a parent; a null one fails here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOnboardingBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    missingId: {
      // id is set before each lookup so that, after a break, it still names the view that was not
      // found.
      id = R.id.blueBackground;
      // findChildViewById searches rootView's descendants and yields null when none has this id.
      ImageView blueBackground = ViewBindings.findChildViewById(rootView, id);
      if (blueBackground == null) {
        break missingId;
      }

      id = R.id.nextButton;
      Button nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.onBoardingViewPager;
      ViewPager2 onBoardingViewPager = ViewBindings.findChildViewById(rootView, id);
      if (onBoardingViewPager == null) {
        break missingId;
      }

      id = R.id.scrolling_background;
      ScrollingImageView scrollingBackground = ViewBindings.findChildViewById(rootView, id);
      if (scrollingBackground == null) {
        break missingId;
      }

      id = R.id.scrolling_background_white;
      ScrollingImageView scrollingBackgroundWhite = ViewBindings.findChildViewById(rootView, id);
      if (scrollingBackgroundWhite == null) {
        break missingId;
      }

      id = R.id.skipButton;
      Button skipButton = ViewBindings.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new ActivityOnboardingBinding((ConstraintLayout) rootView, blueBackground, nextButton, onBoardingViewPager, scrollingBackground, scrollingBackgroundWhite, skipButton, toolbar);
    }
    // Reached only by a break: the id becomes its full resource name, such as
    // com.ralnetor.christianpepino.ralnetor:id/toolbar, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
