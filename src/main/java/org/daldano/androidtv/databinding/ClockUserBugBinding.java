/*
 * Binds the clock_user_bug layout: it inflates a LinearLayout root or takes an existing one, finds
 * a TextClock, an AsyncImageView and an ImageButton under it by id, and keeps them in final fields
 * for callers. Both inflate methods end in bind, so the lookup and its failure rule are the same
 * whichever entry point is used.
 */
package org.daldano.androidtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.daldano.androidtv.R;
import org.daldano.androidtv.ui.AsyncImageView;

public final class ClockUserBugBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextClock clock;

  @NonNull
  public final AsyncImageView clockUserImage;

  @NonNull
  public final ImageButton home;

  /**
   * Private, so instances come only from bind, which has already checked that every view is
   * non-null.
   */
  private ClockUserBugBinding(@NonNull LinearLayout rootView, @NonNull TextClock clock,
      @NonNull AsyncImageView clockUserImage, @NonNull ImageButton home) {
    this.rootView = rootView;
    this.clock = clock;
    this.clockUserImage = clockUserImage;
    this.home = home;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ClockUserBugBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ClockUserBugBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root can take layout params from it, but attaching is left to
    // the next lines; if attachToParent is true the parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.clock_user_bug, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ClockUserBugBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block with its id, reported below.
    int id;
    missingId: {
      id = R.id.clock;
      TextClock clock = ViewBindings.findChildViewById(rootView, id);
      if (clock == null) {
        break missingId;
      }

      id = R.id.clock_user_image;
      AsyncImageView clockUserImage = ViewBindings.findChildViewById(rootView, id);
      if (clockUserImage == null) {
        break missingId;
      }

      id = R.id.home;
      ImageButton home = ViewBindings.findChildViewById(rootView, id);
      if (home == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root given to bind is not a LinearLayout.
      return new ClockUserBugBinding((LinearLayout) rootView, clock, clockUserImage, home);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
