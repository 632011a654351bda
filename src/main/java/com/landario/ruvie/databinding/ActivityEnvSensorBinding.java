/*
 * Data binding class for the activity_env_sensor layout, whose only view with an id is a
 * CmxRecyclerView exposed as recyclerView. ActivityEnvSensorBindingImpl fills that field. Every
 * static inflate and bind overload passes this layout id and a binding component to
 * ViewDataBinding, using DataBindingUtil's default component when none is given.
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

public abstract class ActivityEnvSensorBinding extends ViewDataBinding {
  @NonNull
  public final CmxRecyclerView recyclerView;

  /**
   * recyclerView arrives from slot 1 of the subclass's bindings array.
   */
  protected ActivityEnvSensorBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CmxRecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
  }

  @NonNull
  public static ActivityEnvSensorBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent by way of the component overload.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityEnvSensorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot decides whether root receives the inflated layout or only supplies layout
    // parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityEnvSensorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.activity_env_sensor and builds the binding for it.
    return ViewDataBinding.<ActivityEnvSensorBinding>inflateInternal(inflater, R.layout.activity_env_sensor, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ActivityEnvSensorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Without a root, the layout_ attributes on the layout's root element are ignored.
    return ViewDataBinding.<ActivityEnvSensorBinding>inflateInternal(inflater, R.layout.activity_env_sensor, null, false, component);
  }

  public static ActivityEnvSensorBinding bind(@NonNull View view) {
    // For a view already inflated from activity_env_sensor.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityEnvSensorBinding bind(@NonNull View view, @Nullable Object component) {
    // The shared bind returns a plain ViewDataBinding, hence the cast.
    return (ActivityEnvSensorBinding)bind(component, view, R.layout.activity_env_sensor);
  }
}
