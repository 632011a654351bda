/*
 * Declares the typed binding for the sign-in type screen. It exposes the next button, the id
 * field, the country code image and the progress bar as final fields. Every inflate overload ends
 * in inflateInternal with R.layout.activity_signin_type, and bind() wraps a view that is already
 * inflated. A concrete subclass maps the views and passes them to the constructor in its parameter
 * order.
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
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.landario.ruvie.R;

/**
 * Typed view references for R.layout.activity_signin_type (btn_next, et_id, iv_country_code, progressBar).
 */
public abstract class ActivitySigninTypeBinding extends ViewDataBinding {
  /**
   * This is the view with id btn_next. Like the other fields, it is assigned only in the
   * constructor.
   */
  @NonNull
  public final AppCompatButton btnNext;

  /**
   * et_id, the id input.
   */
  @NonNull
  public final AppCompatEditText etId;

  /**
   * iv_country_code, an image view.
   */
  @NonNull
  public final AppCompatImageView ivCountryCode;

  /**
   * progressBar, which is passed as the last argument.
   */
  @NonNull
  public final ProgressBar progressBar;

  /**
   * The four views arrive in this fixed order, so a subclass must pass its slots to match.
   */
  protected ActivitySigninTypeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatButton btnNext,
      AppCompatEditText etId,
      AppCompatImageView ivCountryCode,
      ProgressBar progressBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnNext = btnNext;
    this.etId = etId;
    this.ivCountryCode = ivCountryCode;
    this.progressBar = progressBar;
  }

  @NonNull
  public static ActivitySigninTypeBinding inflate(@NonNull LayoutInflater inflater) {
    // Fills in the default binding component and uses the overload that inflates without a parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivitySigninTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySigninTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates into root, attaching only when attachToRoot is true.
    return ViewDataBinding.<ActivitySigninTypeBinding>inflateInternal(inflater, R.layout.activity_signin_type, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ActivitySigninTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root with attachToRoot false gives a detached view whose layout parameters no parent
    // sets.
    return ViewDataBinding.<ActivitySigninTypeBinding>inflateInternal(inflater, R.layout.activity_signin_type, null, false, component);
  }

  public static ActivitySigninTypeBinding bind(@NonNull View view) {
    // Uses the default binding component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitySigninTypeBinding bind(@NonNull View view, @Nullable Object component) {
    // Gives the binding of a view that came from R.layout.activity_signin_type.
    return (ActivitySigninTypeBinding)bind(component, view, R.layout.activity_signin_type);
  }
}
