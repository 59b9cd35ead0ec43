/*
 * Gives typed access to the views of the fragment_conjugation_exercise layout, whose root is a
 * ConstraintLayout. inflate builds the layout and passes its root to bind. bind looks up eight
 * required children in a fixed order and builds the holder only when all exist. The first child
 * that is absent ends the lookup with a NullPointerException naming its id. The root is stored
 * twice, as rootView and as constraintLayout.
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ralnetor.christianpepino.ralnetor.R;

public final class FragmentConjugationExerciseBinding implements ViewBinding {
  /**
   * getRoot returns this field, and it is the same object as constraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout conjugationLinearLayout;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final TextView contentTextView;

  /**
   * FloatingActionButton comes from the Material Components library, so the layout's view with
   * this id must be of that type or a subclass for the assignment to succeed.
   */
  @NonNull
  public final FloatingActionButton doneActionButton2;

  @NonNull
  public final ImageView markImageView;

  @NonNull
  public final LinearLayout markLayout;

  @NonNull
  public final TextView markTextView;

  @NonNull
  public final TextView scTextView;

  @NonNull
  public final TextView wordingTextView;

  /**
   * The constructor is private, so every instance comes from bind and holds views that were all
   * found.
   */
  private FragmentConjugationExerciseBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout conjugationLinearLayout, @NonNull ConstraintLayout constraintLayout,
      @NonNull TextView contentTextView, @NonNull FloatingActionButton doneActionButton2,
      @NonNull ImageView markImageView, @NonNull LinearLayout markLayout,
      @NonNull TextView markTextView, @NonNull TextView scTextView, @NonNull TextView wordingTextView) {
    this.rootView = rootView;
    this.conjugationLinearLayout = conjugationLinearLayout;
    this.constraintLayout = constraintLayout;
    this.contentTextView = contentTextView;
    this.doneActionButton2 = doneActionButton2;
    this.markImageView = markImageView;
    this.markLayout = markLayout;
    this.markTextView = markTextView;
    this.scTextView = scTextView;
    this.wordingTextView = wordingTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentConjugationExerciseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentConjugationExerciseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the layout root is returned. A non-null parent still decides its
    // layout params.
    View root = inflater.inflate(R.layout.fragment_conjugation_exercise, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentConjugationExerciseBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // A failed lookup breaks out of this block with id left at that lookup's value, skipping the
    // return. For example, if markImageView and wordingTextView are both absent, the message names
    // only markImageView, because it is checked first.
    missingId: {
      id = R.id.conjugationLinearLayout;
      LinearLayout conjugationLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (conjugationLinearLayout == null) {
        break missingId;
      }

      // This cast runs after the conjugationLinearLayout lookup. With a wrong root type, a missing
      // conjugationLinearLayout gives the missing-view message; otherwise the result is
      // ClassCastException.
      ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

      id = R.id.contentTextView;
      TextView contentTextView = ViewBindings.findChildViewById(rootView, id);
      if (contentTextView == null) {
        break missingId;
      }

      id = R.id.doneActionButton2;
      FloatingActionButton doneActionButton2 = ViewBindings.findChildViewById(rootView, id);
      if (doneActionButton2 == null) {
        break missingId;
      }

      id = R.id.markImageView;
      ImageView markImageView = ViewBindings.findChildViewById(rootView, id);
      if (markImageView == null) {
        break missingId;
      }

      id = R.id.markLayout;
      LinearLayout markLayout = ViewBindings.findChildViewById(rootView, id);
      if (markLayout == null) {
        break missingId;
      }

      id = R.id.markTextView;
      TextView markTextView = ViewBindings.findChildViewById(rootView, id);
      if (markTextView == null) {
        break missingId;
      }

      id = R.id.scTextView;
      TextView scTextView = ViewBindings.findChildViewById(rootView, id);
      if (scTextView == null) {
        break missingId;
      }

      id = R.id.wordingTextView;
      TextView wordingTextView = ViewBindings.findChildViewById(rootView, id);
      if (wordingTextView == null) {
        break missingId;
      }

      // The parameter is typed View, so it is cast again here. It is the same object as
      // constraintLayout.
      return new FragmentConjugationExerciseBinding((ConstraintLayout) rootView,
          conjugationLinearLayout, constraintLayout, contentTextView, doneActionButton2,
          markImageView, markLayout, markTextView, scTextView, wordingTextView);
    }
    // getResourceName gives the full package:type/entry name of the failing id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
