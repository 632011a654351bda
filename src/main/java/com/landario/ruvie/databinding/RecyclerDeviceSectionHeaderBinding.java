/*
 * Exposes the recycler_device_section_header layout as a typed binding. Every inflate overload
 * ends in ViewDataBinding.inflateInternal with that layout id, and every bind overload wraps a
 * view that is already inflated. The short forms fill in DataBindingUtil's default component, and
 * tvHeader is set once by the subclass constructor.
 */
package com.landario.ruvie.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.landario.ruvie.R;

/**
 * Typed view references for R.layout.recycler_device_section_header (tv_header).
 */
public abstract class RecyclerDeviceSectionHeaderBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatTextView tvHeader;

  protected RecyclerDeviceSectionHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatTextView tvHeader) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvHeader = tvHeader;
  }

  @NonNull
  public static RecyclerDeviceSectionHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Chains to the two-argument form, which inflates with no parent and attachToRoot false.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static RecyclerDeviceSectionHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false the parent only supplies layout parameters; the inflated view is not
    // added to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RecyclerDeviceSectionHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<RecyclerDeviceSectionHeaderBinding>inflateInternal(inflater, R.layout.recycler_device_section_header, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static RecyclerDeviceSectionHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<RecyclerDeviceSectionHeaderBinding>inflateInternal(inflater, R.layout.recycler_device_section_header, null, false, component);
  }

  public static RecyclerDeviceSectionHeaderBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RecyclerDeviceSectionHeaderBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells data binding which binding class to build for the view; the result is
    // cast to this type.
    return (RecyclerDeviceSectionHeaderBinding)bind(component, view, R.layout.recycler_device_section_header);
  }
}
