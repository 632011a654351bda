/*
 * Declares the typed binding for the light layout, which exposes its one id-bearing view,
 * recycler_view, as a CmxRecyclerView. Every inflate overload ends in inflateInternal with
 * R.layout.activity_light, and bind() wraps a view that is already inflated.
 * ActivityLightBindingImpl finds the view and passes it to the constructor here.
 */
package com.landario.ruvie.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.landario.custom.recyclerview.CmxRecyclerView;
import com.landario.ruvie.R;

/**
 * Typed view references for R.layout.activity_light (recycler_view).
 */
public abstract class ActivityLightBinding extends ViewDataBinding {
  /**
   * Set once in the constructor, so it refers to the view for the whole life of the binding.
   */
  @NonNull
  public final CmxRecyclerView recyclerView;

  /**
   * The Impl passes the view it mapped from slot 1.
   */
  protected ActivityLightBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CmxRecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
  }

  @NonNull
  public static ActivityLightBinding inflate(@NonNull LayoutInflater inflater) {
    // Fills in the default binding component and uses the overload that inflates without a parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityLightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityLightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates into root, attaching only when attachToRoot is true.
    return ViewDataBinding.<ActivityLightBinding>inflateInternal(inflater, R.layout.activity_light, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ActivityLightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root with attachToRoot false gives a detached view whose layout parameters no parent
    // sets.
    return ViewDataBinding.<ActivityLightBinding>inflateInternal(inflater, R.layout.activity_light, null, false, component);
  }

  public static ActivityLightBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityLightBinding bind(@NonNull View view, @Nullable Object component) {
    // Gives the binding of a view that came from R.layout.activity_light.
    return (ActivityLightBinding)bind(component, view, R.layout.activity_light);
  }
}
