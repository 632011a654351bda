/*
 * Data binding class for the activity_fan_system layout, whose only view with an id is a
 * CmxRecyclerView exposed as recyclerView. ActivityFanSystemBindingImpl fills that field. Every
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

public abstract class ActivityFanSystemBinding extends ViewDataBinding {
  @NonNull
  public final CmxRecyclerView recyclerView;

  /**
   * recyclerView arrives from slot 1 of the subclass's bindings array.
   */
  protected ActivityFanSystemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CmxRecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
  }

  @NonNull
  public static ActivityFanSystemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent by way of the component overload.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityFanSystemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot decides whether root receives the inflated layout or only supplies layout
    // parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityFanSystemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.activity_fan_system and builds the binding for it.
    return ViewDataBinding.<ActivityFanSystemBinding>inflateInternal(inflater, R.layout.activity_fan_system, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ActivityFanSystemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Without a root, the layout_ attributes on the layout's root element are ignored.
    return ViewDataBinding.<ActivityFanSystemBinding>inflateInternal(inflater, R.layout.activity_fan_system, null, false, component);
  }

  public static ActivityFanSystemBinding bind(@NonNull View view) {
    // For a view already inflated from activity_fan_system.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityFanSystemBinding bind(@NonNull View view, @Nullable Object component) {
    // The shared bind returns a plain ViewDataBinding, hence the cast.
    return (ActivityFanSystemBinding)bind(component, view, R.layout.activity_fan_system);
  }
}
