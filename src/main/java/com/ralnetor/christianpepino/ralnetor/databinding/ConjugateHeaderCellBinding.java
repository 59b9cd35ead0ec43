/*
 * Gives typed access to two text views inside the conjugate_header_cell layout, whose root is a
 * ConstraintLayout. inflate builds the layout and passes its root to bind. bind looks up both
 * children by id, in order, and throws a NullPointerException naming the first one that is absent.
 * Unlike bindings that keep the root as a separate field, this one casts the root only when
 * constructing.
 */
package com.ralnetor.christianpepino.ralnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralnetor.christianpepino.ralnetor.R;

public final class ConjugateHeaderCellBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView conjugateContent;

  @NonNull
  public final TextView wordingTextView;

  private ConjugateHeaderCellBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView conjugateContent, @NonNull TextView wordingTextView) {
    this.rootView = rootView;
    this.conjugateContent = conjugateContent;
    this.wordingTextView = wordingTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConjugateHeaderCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConjugateHeaderCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned view as the layout root. Attaching is a
    // separate step.
    View root = inflater.inflate(R.layout.conjugate_header_cell, parent, false);
    // When attachToParent is true, parent has to be non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConjugateHeaderCellBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // The break jumps past the return with id set to the failed lookup. For example, if
    // conjugateContent is absent, wordingTextView is never checked.
    missingId: {
      id = R.id.conjugateContent;
      TextView conjugateContent = ViewBindings.findChildViewById(rootView, id);
      if (conjugateContent == null) {
        break missingId;
      }

      id = R.id.wordingTextView;
      TextView wordingTextView = ViewBindings.findChildViewById(rootView, id);
      if (wordingTextView == null) {
        break missingId;
      }

      // The ConstraintLayout cast happens only after both lookups succeed. A root of another type
      // then fails here with ClassCastException.
      return new ConjugateHeaderCellBinding((ConstraintLayout) rootView, conjugateContent,
          wordingTextView);
    }
    // Converts the failing int id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
