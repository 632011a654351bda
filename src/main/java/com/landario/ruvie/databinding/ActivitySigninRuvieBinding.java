/*
 * Declares the typed binding for the sign-in form. It exposes the id and password fields, the
 * sign-in button and the progress bar as final fields. Every inflate overload ends in
 * inflateInternal with R.layout.activity_signin_ruvie, and bind() wraps a view that is already
 * inflated. ActivitySigninRuvieBindingImpl looks the views up and passes them to the constructor.
 */
package com.landario.ruvie.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.landario.ruvie.R;

/**
 * Typed view references for R.layout.activity_signin_ruvie (btn_sign_in, et_id, et_pw, progressBar).
 */
public abstract class ActivitySigninRuvieBinding extends ViewDataBinding {
  /**
   * This is the view with id btn_sign_in. Like the other fields, it is assigned only in the
   * constructor.
   */
  @NonNull
  public final AppCompatButton btnSignIn;

  /**
   * et_id, the id input.
   */
  @NonNull
  public final AppCompatEditText etId;

  /**
   * et_pw, the password input.
   */
  @NonNull
  public final AppCompatEditText etPw;

  /**
   * progressBar. The Impl passes it last, from slot 4.
   */
  @NonNull
  public final ProgressBar progressBar;

  /**
   * The parameter order is fixed. The Impl passes slots 3, 1, 2 and 4 in this order, so reordering
   * the parameters would hand a view to the wrong field.
   */
  protected ActivitySigninRuvieBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatButton btnSignIn,
      AppCompatEditText etId,
      AppCompatEditText etPw,
      ProgressBar progressBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnSignIn = btnSignIn;
    this.etId = etId;
    this.etPw = etPw;
    this.progressBar = progressBar;
  }

  @NonNull
  public static ActivitySigninRuvieBinding inflate(@NonNull LayoutInflater inflater) {
    // Fills in the default binding component and uses the overload that inflates without a parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivitySigninRuvieBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySigninRuvieBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates into root, attaching only when attachToRoot is true.
    return ViewDataBinding.<ActivitySigninRuvieBinding>inflateInternal(inflater, R.layout.activity_signin_ruvie, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ActivitySigninRuvieBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root with attachToRoot false gives a detached view whose layout parameters no parent
    // sets.
    return ViewDataBinding.<ActivitySigninRuvieBinding>inflateInternal(inflater, R.layout.activity_signin_ruvie, null, false, component);
  }

  public static ActivitySigninRuvieBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitySigninRuvieBinding bind(@NonNull View view, @Nullable Object component) {
    // Gives the binding of a view that came from R.layout.activity_signin_ruvie.
    return (ActivitySigninRuvieBinding)bind(component, view, R.layout.activity_signin_ruvie);
  }
}
