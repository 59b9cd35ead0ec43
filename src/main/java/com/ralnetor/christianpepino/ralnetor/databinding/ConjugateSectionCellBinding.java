/*
 * Gives typed access to the conjugate_section_cell layout, with its ConstraintLayout root and one
 * required text view. inflate builds the layout and passes its root to bind. bind casts the root,
 * then looks up the text view. If the text view is absent, bind throws a NullPointerException
 * naming its id.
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

public final class ConjugateSectionCellBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout layout;

  @NonNull
  public final TextView sectionTextView;

  private ConjugateSectionCellBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout layout, @NonNull TextView sectionTextView) {
    this.rootView = rootView;
    this.layout = layout;
    this.sectionTextView = sectionTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConjugateSectionCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConjugateSectionCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the layout root is returned and attaching is done below only when
    // asked.
    View root = inflater.inflate(R.layout.conjugate_section_cell, parent, false);
    // parent must not be null if attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConjugateSectionCellBinding bind(@NonNull View rootView) {
    // The cast comes before the lookup, so a wrong root type gives ClassCastException rather than
    // the missing-view message. layout and rootView are the same object.
    ConstraintLayout layout = (ConstraintLayout) rootView;

    int id;
    // There is only one lookup, so reaching the error path always means sectionTextView was not
    // found.
    missingId: {
      id = R.id.sectionTextView;
      TextView sectionTextView = ViewBindings.findChildViewById(rootView, id);
      if (sectionTextView == null) {
        break missingId;
      }

      return new ConjugateSectionCellBinding((ConstraintLayout) rootView, layout, sectionTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
