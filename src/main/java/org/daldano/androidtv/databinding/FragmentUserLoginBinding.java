/*
 * Binds the fragment_user_login layout, a ConstraintLayout holding title, subtitle and disclaimer
 * text, a Guideline, a FragmentContainerView for the login method, an actions row and three
 * buttons. Callers inflate a new tree or pass an existing root; bind resolves all nine child views
 * and the constructor stores them, so a returned binding never holds a null field. Any missing
 * view aborts binding with a NullPointerException rather than producing a partial object.
 */
package org.daldano.androidtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.daldano.androidtv.R;

public final class FragmentUserLoginBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout actions;

  @NonNull
  public final Button cancel;

  /**
   * A Guideline only anchors other views inside the ConstraintLayout, yet it is bound and must
   * exist like any visible view.
   */
  @NonNull
  public final Guideline center;

  @NonNull
  public final TextView loginDisclaimer;

  /**
   * Only the container view is held here; this binding does not manage what is shown inside it.
   */
  @NonNull
  public final FragmentContainerView loginMethod;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  @NonNull
  public final Button useCredentials;

  @NonNull
  public final Button useQuickconnect;

  private FragmentUserLoginBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout actions,
      @NonNull Button cancel, @NonNull Guideline center, @NonNull TextView loginDisclaimer,
      @NonNull FragmentContainerView loginMethod, @NonNull TextView subtitle,
      @NonNull TextView title, @NonNull Button useCredentials, @NonNull Button useQuickconnect) {
    this.rootView = rootView;
    this.actions = actions;
    this.cancel = cancel;
    this.center = center;
    this.loginDisclaimer = loginDisclaimer;
    this.loginMethod = loginMethod;
    this.subtitle = subtitle;
    this.title = title;
    this.useCredentials = useCredentials;
    this.useQuickconnect = useQuickconnect;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUserLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUserLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false and calling addView afterwards lets the root pick up
    // layout params from parent while bind still receives the inflated root itself rather than the
    // parent.
    View root = inflater.inflate(R.layout.fragment_user_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUserLoginBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block with its id, reported below.
    int id;
    // Nine lookups in declaration order; the label exits the block at the first null, skipping the
    // constructor call, and control falls to the throw below with id naming that view.
    missingId: {
      id = R.id.actions;
      LinearLayout actions = ViewBindings.findChildViewById(rootView, id);
      if (actions == null) {
        break missingId;
      }

      id = R.id.cancel;
      Button cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.center;
      Guideline center = ViewBindings.findChildViewById(rootView, id);
      if (center == null) {
        break missingId;
      }

      id = R.id.login_disclaimer;
      TextView loginDisclaimer = ViewBindings.findChildViewById(rootView, id);
      if (loginDisclaimer == null) {
        break missingId;
      }

      id = R.id.login_method;
      FragmentContainerView loginMethod = ViewBindings.findChildViewById(rootView, id);
      if (loginMethod == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.use_credentials;
      Button useCredentials = ViewBindings.findChildViewById(rootView, id);
      if (useCredentials == null) {
        break missingId;
      }

      id = R.id.use_quickconnect;
      Button useQuickconnect = ViewBindings.findChildViewById(rootView, id);
      if (useQuickconnect == null) {
        break missingId;
      }

      // Casting to ConstraintLayout requires the root passed to bind to be that type; a different
      // root type fails here with ClassCastException even after all lookups succeeded.
      return new FragmentUserLoginBinding((ConstraintLayout) rootView, actions, cancel, center,
          loginDisclaimer, loginMethod, subtitle, title, useCredentials, useQuickconnect);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
