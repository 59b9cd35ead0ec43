/*
 * Gives typed access to the views of the activity_topic layout, so callers do not have to look
 * each one up by id. inflate builds the view tree and hands its root to bind. bind checks each
 * required child by id in a fixed order and creates the holder only when every one is found. If a
 * child is missing, bind stops at it and throws a NullPointerException that names that id's
 * resource. The root must be a ConstraintLayout, and it is stored both as rootView and as
 * constraintLayout.
 */
package com.ralnetor.christianpepino.ralnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralnetor.christianpepino.ralnetor.R;

public final class ActivityTopicBinding implements ViewBinding {
  /**
   * getRoot returns this field, and it is the same object as constraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final ImageView imageView3;

  @NonNull
  public final Button learnButton;

  @NonNull
  public final TextView progressTextView;

  @NonNull
  public final TextView textView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ImageView topicBgImageView;

  @NonNull
  public final TextView topicDescriptionTextView;

  @NonNull
  public final TextView topicTextView;

  @NonNull
  public final ListView topicsListView;

  @NonNull
  public final View view3;

  /**
   * The constructor is private, so bind is the only way to create an instance, and every instance
   * has passed all of bind's lookups.
   */
  private ActivityTopicBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintLayout, @NonNull ImageView imageView3,
      @NonNull Button learnButton, @NonNull TextView progressTextView, @NonNull TextView textView,
      @NonNull Toolbar toolbar, @NonNull ImageView topicBgImageView,
      @NonNull TextView topicDescriptionTextView, @NonNull TextView topicTextView,
      @NonNull ListView topicsListView, @NonNull View view3) {
    this.rootView = rootView;
    this.constraintLayout = constraintLayout;
    this.imageView3 = imageView3;
    this.learnButton = learnButton;
    this.progressTextView = progressTextView;
    this.textView = textView;
    this.toolbar = toolbar;
    this.topicBgImageView = topicBgImageView;
    this.topicDescriptionTextView = topicDescriptionTextView;
    this.topicTextView = topicTextView;
    this.topicsListView = topicsListView;
    this.view3 = view3;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTopicBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent means the root gets no layout params from a parent and is not attached to
    // anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTopicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, so inflate returns the layout's own root rather
    // than parent. A non-null parent still supplies the root's layout params.
    View root = inflater.inflate(R.layout.activity_topic, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTopicBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // Each failed lookup breaks out of this labeled block and skips the return, so control falls
    // to the error path with id still holding the id that failed. For example, if learnButton is
    // absent, imageView3 has already been found, and the message names learnButton.
    missingId: {
      // This cast runs before any lookup, so a root of another type fails with ClassCastException,
      // not with the missing-view message.
      ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

      id = R.id.imageView3;
      ImageView imageView3 = ViewBindings.findChildViewById(rootView, id);
      if (imageView3 == null) {
        break missingId;
      }

      // The ids for learnButton, progressTextView, toolbar and topicsListView come from
      // com.konsonant.ralnetor.gramatico.R rather than this package's R. These lookups succeed
      // only if the inflated views carry those id values.
      id = com.konsonant.ralnetor.gramatico.R.id.learnButton;
      Button learnButton = ViewBindings.findChildViewById(rootView, id);
      if (learnButton == null) {
        break missingId;
      }

      id = com.konsonant.ralnetor.gramatico.R.id.progressTextView;
      TextView progressTextView = ViewBindings.findChildViewById(rootView, id);
      if (progressTextView == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = com.konsonant.ralnetor.gramatico.R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.topicBgImageView;
      ImageView topicBgImageView = ViewBindings.findChildViewById(rootView, id);
      if (topicBgImageView == null) {
        break missingId;
      }

      id = R.id.topicDescriptionTextView;
      TextView topicDescriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (topicDescriptionTextView == null) {
        break missingId;
      }

      id = R.id.topicTextView;
      TextView topicTextView = ViewBindings.findChildViewById(rootView, id);
      if (topicTextView == null) {
        break missingId;
      }

      id = com.konsonant.ralnetor.gramatico.R.id.topicsListView;
      ListView topicsListView = ViewBindings.findChildViewById(rootView, id);
      if (topicsListView == null) {
        break missingId;
      }

      id = R.id.view3;
      View view3 = ViewBindings.findChildViewById(rootView, id);
      if (view3 == null) {
        break missingId;
      }

      // The parameter is typed View, so it is cast again to match the constructor.
      return new ActivityTopicBinding((ConstraintLayout) rootView, constraintLayout, imageView3,
          learnButton, progressTextView, textView, toolbar, topicBgImageView,
          topicDescriptionTextView, topicTextView, topicsListView, view3);
    }
    // getResourceName turns the int id into its full package:type/entry name, which makes the
    // message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
