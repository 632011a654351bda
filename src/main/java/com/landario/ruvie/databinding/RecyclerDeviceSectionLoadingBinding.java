/*
 * Abstract data binding for the recycler_device_section_loading layout, exposing its progress bar
 * and root RelativeLayout as final fields. Every inflate overload ends in
 * ViewDataBinding.inflateInternal with that layout id, and both bind overloads end in
 * ViewDataBinding.bind. Overloads without a component argument pass DataBindingUtil's default
 * component. The concrete subclass finds the views and hands them to the protected constructor.
 */
package com.landario.ruvie.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.landario.ruvie.R;

public abstract class RecyclerDeviceSectionLoadingBinding extends ViewDataBinding {
  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RelativeLayout rootView;

  /**
   * Subclasses pass views already located in the inflated hierarchy; _localFieldCount is passed
   * through to ViewDataBinding unchanged.
   */
  protected RecyclerDeviceSectionLoadingBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ProgressBar progressBar, RelativeLayout rootView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.progressBar = progressBar;
    this.rootView = rootView;
  }

  @NonNull
  public static RecyclerDeviceSectionLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component, then delegates to the four-argument form.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RecyclerDeviceSectionLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<RecyclerDeviceSectionLoadingBinding>inflateInternal(inflater, R.layout.recycler_device_section_loading, root, attachToRoot, component);
  }

  @NonNull
  public static RecyclerDeviceSectionLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RecyclerDeviceSectionLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and attachToRoot false, so the view is returned unattached and the
    // parent's layout params are not applied.
    return ViewDataBinding.<RecyclerDeviceSectionLoadingBinding>inflateInternal(inflater, R.layout.recycler_device_section_loading, null, false, component);
  }

  public static RecyclerDeviceSectionLoadingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RecyclerDeviceSectionLoadingBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Gets the binding for this view from ViewDataBinding.bind with this layout id and casts it to
    // this type.
    return (RecyclerDeviceSectionLoadingBinding)bind(component, view, R.layout.recycler_device_section_loading);
  }
}
