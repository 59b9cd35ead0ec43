/*
 * Binds the result_more_cell layout, whose ConstraintLayout root holds one required button.
 * inflate creates the view and passes it to bind. bind looks the button up and either wraps both
 * views in a new instance or throws, naming the missing id.
 */
package com.ralnetor.christianpepino.ralnetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralnetor.christianpepino.ralnetor.R;

public final class ResultMoreCellBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout layout;

  @NonNull
  public final Button moreExercisesButton;

  private ResultMoreCellBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout layout, @NonNull Button moreExercisesButton) {
    this.rootView = rootView;
    // layout and the value returned by getRoot are the same object, because bind passes the root
    // for both arguments.
    this.layout = layout;
    this.moreExercisesButton = moreExercisesButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ResultMoreCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ResultMoreCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view as the cell itself; the parent, if given, only contributes
    // layout params. Attaching is done below and throws NullPointerException when parent is null.
    View root = inflater.inflate(R.layout.result_more_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ResultMoreCellBinding bind(@NonNull View rootView) {
    // The root view itself is the layout; only the button has to be looked up.
    ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

    int id;
    missingId: {
      id = R.id.moreExercisesButton;
      Button moreExercisesButton = ViewBindings.findChildViewById(rootView, id);
      if (moreExercisesButton == null) {
        break missingId;
      }

      return new ResultMoreCellBinding((ConstraintLayout) rootView, constraintLayout,
          moreExercisesButton);
    }
    // This line is reached only through the break above, so id is always R.id.moreExercisesButton
    // here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
