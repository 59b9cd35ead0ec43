/*
 * Binds the result_score_cell layout, a ConstraintLayout root with two LinearLayouts and five
 * TextViews below it, into public fields. inflate creates the view from the layout and forwards it
 * to bind. bind checks every child in a fixed order and constructs an instance only once all seven
 * are found, so every field of a built instance is non-null. A view inflated elsewhere from the
 * same layout can be passed to bind directly.
 */
package com.ralnetor.christianpepino.ralnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralnetor.christianpepino.ralnetor.R;

public final class ResultScoreCellBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout circleLayout;

  @NonNull
  public final TextView correctItemsTextView;

  @NonNull
  public final TextView correctionsTextView;

  @NonNull
  public final LinearLayout linearLayout2;

  @NonNull
  public final TextView scoreMessageTextView;

  @NonNull
  public final TextView totalItemsTextView;

  @NonNull
  public final TextView yourScoreTextView;

  /**
   * Private; bind is its only caller and passes each child only after checking that it is not
   * null.
   */
  private ResultScoreCellBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout circleLayout, @NonNull TextView correctItemsTextView,
      @NonNull TextView correctionsTextView, @NonNull LinearLayout linearLayout2,
      @NonNull TextView scoreMessageTextView, @NonNull TextView totalItemsTextView,
      @NonNull TextView yourScoreTextView) {
    this.rootView = rootView;
    this.circleLayout = circleLayout;
    this.correctItemsTextView = correctItemsTextView;
    this.correctionsTextView = correctionsTextView;
    this.linearLayout2 = linearLayout2;
    this.scoreMessageTextView = scoreMessageTextView;
    this.totalItemsTextView = totalItemsTextView;
    this.yourScoreTextView = yourScoreTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ResultScoreCellBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root's layout params from the XML are not resolved against one and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ResultScoreCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the cell root rather than the parent, which is the view bind expects.
    // Attaching is then done by addView, which throws NullPointerException if attachToParent is
    // true and parent is null.
    View root = inflater.inflate(R.layout.result_score_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ResultScoreCellBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its id.
    int id;
    // Each break exits this block with id set to the child just looked up, so the remaining
    // lookups are skipped.
    missingId: {
      id = R.id.circleLayout;
      LinearLayout circleLayout = ViewBindings.findChildViewById(rootView, id);
      if (circleLayout == null) {
        break missingId;
      }

      id = R.id.correctItemsTextView;
      TextView correctItemsTextView = ViewBindings.findChildViewById(rootView, id);
      if (correctItemsTextView == null) {
        break missingId;
      }

      id = R.id.correctionsTextView;
      TextView correctionsTextView = ViewBindings.findChildViewById(rootView, id);
      if (correctionsTextView == null) {
        break missingId;
      }

      id = R.id.linearLayout2;
      LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout2 == null) {
        break missingId;
      }

      id = R.id.scoreMessageTextView;
      TextView scoreMessageTextView = ViewBindings.findChildViewById(rootView, id);
      if (scoreMessageTextView == null) {
        break missingId;
      }

      id = R.id.totalItemsTextView;
      TextView totalItemsTextView = ViewBindings.findChildViewById(rootView, id);
      if (totalItemsTextView == null) {
        break missingId;
      }

      id = R.id.yourScoreTextView;
      TextView yourScoreTextView = ViewBindings.findChildViewById(rootView, id);
      if (yourScoreTextView == null) {
        break missingId;
      }

      // Casting the root throws ClassCastException when the view passed in is not a
      // ConstraintLayout, even if all children were found.
      return new ResultScoreCellBinding((ConstraintLayout) rootView, circleLayout,
          correctItemsTextView, correctionsTextView, linearLayout2, scoreMessageTextView,
          totalItemsTextView, yourScoreTextView);
    }
    // Example: with circleLayout and correctItemsTextView present but correctionsTextView absent,
    // id is R.id.correctionsTextView here and its resource name is appended to the message.
    // getResourceName itself throws Resources.NotFoundException for an id unknown to these
    // resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
