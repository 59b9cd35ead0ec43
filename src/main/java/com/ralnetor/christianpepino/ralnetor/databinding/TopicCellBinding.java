/*
 * Binds the topic_cell layout, a CardView holding two images, two TextViews, a LinearLayout and a
 * plain View, into typed fields. inflate builds the view and passes it to bind. bind looks up all
 * six children in order and either returns a new instance holding them or throws, naming the first
 * missing id. getRoot returns the CardView root that bind cast the view to.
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
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralnetor.christianpepino.ralnetor.R;

public final class TopicCellBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final LinearLayout linearLayout3;

  /**
   * Held as a plain View, so callers get only the View API for it.
   */
  @NonNull
  public final View progressCoverView;

  @NonNull
  public final TextView questionTextView;

  @NonNull
  public final TextView subtitleTextView;

  @NonNull
  public final ImageView topicImageView;

  private TopicCellBinding(@NonNull CardView rootView, @NonNull ImageView imageView,
      @NonNull LinearLayout linearLayout3, @NonNull View progressCoverView,
      @NonNull TextView questionTextView, @NonNull TextView subtitleTextView,
      @NonNull ImageView topicImageView) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.linearLayout3 = linearLayout3;
    this.progressCoverView = progressCoverView;
    this.questionTextView = questionTextView;
    this.subtitleTextView = subtitleTextView;
    this.topicImageView = topicImageView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static TopicCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TopicCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the card itself, with the parent only lending layout params.
    // addView attaches it afterwards and throws NullPointerException on a null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.topic_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TopicCellBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its id.
    int id;
    missingId: {
      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.linearLayout3;
      LinearLayout linearLayout3 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout3 == null) {
        break missingId;
      }

      // This id is read from the R class of com.konsonant.ralnetor.gramatico rather than this
      // package's R. It must match the id the topic_cell layout gives this view, or the lookup
      // returns null and bind throws.
      id = com.konsonant.ralnetor.gramatico.R.id.progressCoverView;
      View progressCoverView = ViewBindings.findChildViewById(rootView, id);
      if (progressCoverView == null) {
        break missingId;
      }

      id = R.id.questionTextView;
      TextView questionTextView = ViewBindings.findChildViewById(rootView, id);
      if (questionTextView == null) {
        break missingId;
      }

      // The field is named subtitleTextView but the layout id is subtitle_textView, so renaming
      // one does not rename the other.
      id = R.id.subtitle_textView;
      TextView subtitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleTextView == null) {
        break missingId;
      }

      id = R.id.topicImageView;
      ImageView topicImageView = ViewBindings.findChildViewById(rootView, id);
      if (topicImageView == null) {
        break missingId;
      }

      // The cast to CardView throws ClassCastException if the root passed in is some other view
      // type.
      return new TopicCellBinding((CardView) rootView, imageView, linearLayout3, progressCoverView,
          questionTextView, subtitleTextView, topicImageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
