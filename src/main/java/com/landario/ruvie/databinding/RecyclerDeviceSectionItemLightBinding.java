/*
 * Exposes the recycler_device_section_item_light layout as a typed binding with five final view
 * fields, set once by the protected constructor. The inflate overloads end in
 * ViewDataBinding.inflateInternal with this layout id, and the bind overloads wrap a view that is
 * already inflated. Each shorter overload hands DataBindingUtil's default component to a longer
 * one.
 */
package com.landario.ruvie.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.landario.ruvie.R;

/**
 * Typed view references for R.layout.recycler_device_section_item_light (btn_power_switch, ll_power, progress_power, tv_power_item, tv_power_state).
 */
public abstract class RecyclerDeviceSectionItemLightBinding extends ViewDataBinding {
  @NonNull
  public final SwitchCompat btnPowerSwitch;

  /**
   * Filled from slot 0 by the subclass, so this group is the layout's root view.
   */
  @NonNull
  public final LinearLayout llPower;

  @NonNull
  public final ProgressBar progressPower;

  @NonNull
  public final AppCompatTextView tvPowerItem;

  @NonNull
  public final AppCompatTextView tvPowerState;

  /**
   * tvPowerItem and tvPowerState share a type, so a caller that swaps them still compiles but
   * binds each to the other view.
   */
  protected RecyclerDeviceSectionItemLightBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SwitchCompat btnPowerSwitch,
      LinearLayout llPower,
      ProgressBar progressPower,
      AppCompatTextView tvPowerItem,
      AppCompatTextView tvPowerState) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnPowerSwitch = btnPowerSwitch;
    this.llPower = llPower;
    this.progressPower = progressPower;
    this.tvPowerItem = tvPowerItem;
    this.tvPowerState = tvPowerState;
  }

  @NonNull
  public static RecyclerDeviceSectionItemLightBinding inflate(@NonNull LayoutInflater inflater) {
    // Goes through the two-argument form, which inflates with no parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static RecyclerDeviceSectionItemLightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false the view is not added to root; root only lends layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RecyclerDeviceSectionItemLightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<RecyclerDeviceSectionItemLightBinding>inflateInternal(inflater, R.layout.recycler_device_section_item_light, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static RecyclerDeviceSectionItemLightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent means the root's XML layout parameters are not applied.
    return ViewDataBinding.<RecyclerDeviceSectionItemLightBinding>inflateInternal(inflater, R.layout.recycler_device_section_item_light, null, false, component);
  }

  public static RecyclerDeviceSectionItemLightBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RecyclerDeviceSectionItemLightBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id lets data binding choose the binding class for the view; the result is cast to
    // this type.
    return (RecyclerDeviceSectionItemLightBinding)bind(component, view, R.layout.recycler_device_section_item_light);
  }
}
