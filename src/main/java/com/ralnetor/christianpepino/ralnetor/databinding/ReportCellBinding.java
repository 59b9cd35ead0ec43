/*
 * Binds the views of the report_cell layout into typed fields so callers reach them without their
 * own lookups. Both inflate overloads inflate the layout and hand the new view to bind. bind finds
 * the six required children and builds an instance around them, or throws if any is missing. bind
 * can also be called directly on a view already inflated from the same layout. The
 * ConstraintLayout root is kept privately and exposed through getRoot.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralnetor.christianpepino.ralnetor.R;

public final class ReportCellBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView answerTextView;

  @NonNull
  public final TextView correctAnswerTextView;

  @NonNull
  public final TextView itemTextView;

  @NonNull
  public final LinearLayout reportVerticalLayout;

  @NonNull
  public final ImageView smallMarkImageView;

  @NonNull
  public final View view;

  /**
   * Private, and bind is its only caller; bind passes each child only after checking that it is
   * not null.
   */
  private ReportCellBinding(@NonNull ConstraintLayout rootView, @NonNull TextView answerTextView,
      @NonNull TextView correctAnswerTextView, @NonNull TextView itemTextView,
      @NonNull LinearLayout reportVerticalLayout, @NonNull ImageView smallMarkImageView,
      @NonNull View view) {
    this.rootView = rootView;
    this.answerTextView = answerTextView;
    this.correctAnswerTextView = correctAnswerTextView;
    this.itemTextView = itemTextView;
    this.reportVerticalLayout = reportVerticalLayout;
    this.smallMarkImageView = smallMarkImageView;
    this.view = view;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout params from the XML are not resolved against a
   * parent and nothing is attached.
   */
  @NonNull
  public static ReportCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReportCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the cell itself rather than the parent, which is the view
    // bind needs; the parent still supplies layout params, and attaching is done by hand below.
    View root = inflater.inflate(R.layout.report_cell, parent, false);
    // With attachToParent true and a null parent, addView is called on null and throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReportCellBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its id.
    int id;
    // A break out of this labeled block skips the return and falls through to the error path, with
    // id still holding the id whose lookup failed.
    missingId: {
      id = R.id.answerTextView;
      TextView answerTextView = ViewBindings.findChildViewById(rootView, id);
      if (answerTextView == null) {
        break missingId;
      }

      id = R.id.correctAnswerTextView;
      TextView correctAnswerTextView = ViewBindings.findChildViewById(rootView, id);
      if (correctAnswerTextView == null) {
        break missingId;
      }

      id = R.id.itemTextView;
      TextView itemTextView = ViewBindings.findChildViewById(rootView, id);
      if (itemTextView == null) {
        break missingId;
      }

      id = R.id.reportVerticalLayout;
      LinearLayout reportVerticalLayout = ViewBindings.findChildViewById(rootView, id);
      if (reportVerticalLayout == null) {
        break missingId;
      }

      id = R.id.smallMarkImageView;
      ImageView smallMarkImageView = ViewBindings.findChildViewById(rootView, id);
      if (smallMarkImageView == null) {
        break missingId;
      }

      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given view is not a ConstraintLayout, even when
      // all six children were found.
      return new ReportCellBinding((ConstraintLayout) rootView, answerTextView,
          correctAnswerTextView, itemTextView, reportVerticalLayout, smallMarkImageView, view);
    }
    // For example, if itemTextView is absent, the first two lookups succeed, id is set to
    // R.id.itemTextView, the break lands here, and the message ends with that id's resource name
    // in package:id/itemTextView form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
