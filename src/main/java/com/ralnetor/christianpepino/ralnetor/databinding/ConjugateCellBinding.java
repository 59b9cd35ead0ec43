/*
 * Gives typed access to the conjugate_cell layout: its ConstraintLayout root, a text view and an
 * edit text. inflate builds the layout and passes its root to bind. bind casts the root, then
 * looks up the two children in order, and builds the holder only when both exist. If either is
 * missing, a NullPointerException names the first missing id.
 */
package com.ralnetor.christianpepino.ralnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralnetor.christianpepino.ralnetor.R;

public final class ConjugateCellBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout layout;

  @NonNull
  public final TextView leftTextView;

  @NonNull
  public final EditText verbEditText;

  private ConjugateCellBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout layout, @NonNull TextView leftTextView,
      @NonNull EditText verbEditText) {
    this.rootView = rootView;
    this.layout = layout;
    this.leftTextView = leftTextView;
    this.verbEditText = verbEditText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConjugateCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConjugateCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the layout's own root comes back. A non-null parent still decides
    // the root's layout params.
    View root = inflater.inflate(R.layout.conjugate_cell, parent, false);
    // With attachToParent true and a null parent, addView would be called on null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConjugateCellBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    missingId: {
      // The root is cast before any lookup, so a root of the wrong type fails with
      // ClassCastException. layout and rootView end up as the same object.
      ConstraintLayout layout = (ConstraintLayout) rootView;

      id = R.id.leftTextView;
      TextView leftTextView = ViewBindings.findChildViewById(rootView, id);
      if (leftTextView == null) {
        break missingId;
      }

      // This runs only after leftTextView was found. If both are absent, the message names
      // leftTextView.
      id = R.id.verbEditText;
      EditText verbEditText = ViewBindings.findChildViewById(rootView, id);
      if (verbEditText == null) {
        break missingId;
      }

      // The second cast repeats the first on the same object, because the parameter is typed View.
      return new ConjugateCellBinding((ConstraintLayout) rootView, layout, leftTextView,
          verbEditText);
    }
    // id still holds the value from the lookup that broke out of the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
