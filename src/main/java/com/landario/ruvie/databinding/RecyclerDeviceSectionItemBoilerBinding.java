/*
 * Exposes the recycler_device_section_item_boiler layout as a typed binding with six final view
 * fields: a switch, a progress bar, two text views and two LinearLayout groups. All six are set
 * once by the protected constructor. Inflating goes through ViewDataBinding.inflateInternal with
 * this layout id, and binding an existing view goes through ViewDataBinding.bind. Each shorter
 * overload fills in DataBindingUtil's default component.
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
 * Typed view references for R.layout.recycler_device_section_item_boiler (btn_power_switch, ll_power, ll_temperature, progress_power, tv_power_state, tv_temperature_state).
 */
public abstract class RecyclerDeviceSectionItemBoilerBinding extends ViewDataBinding {
  @NonNull
  public final SwitchCompat btnPowerSwitch;

  /**
   * A child group from slot 1 in the subclass; the root view is kept separately there.
   */
  @NonNull
  public final LinearLayout llPower;

  /**
   * Likewise a child group, from slot 5.
   */
  @NonNull
  public final LinearLayout llTemperature;

  @NonNull
  public final ProgressBar progressPower;

  @NonNull
  public final AppCompatTextView tvPowerState;

  @NonNull
  public final AppCompatTextView tvTemperatureState;

  /**
   * Parameters come in field-name order. The two LinearLayout and the two AppCompatTextView
   * parameters share types, so swapping them in a caller still compiles but binds the wrong views.
   */
  protected RecyclerDeviceSectionItemBoilerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SwitchCompat btnPowerSwitch,
      LinearLayout llPower,
      LinearLayout llTemperature,
      ProgressBar progressPower,
      AppCompatTextView tvPowerState,
      AppCompatTextView tvTemperatureState) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnPowerSwitch = btnPowerSwitch;
    this.llPower = llPower;
    this.llTemperature = llTemperature;
    this.progressPower = progressPower;
    this.tvPowerState = tvPowerState;
    this.tvTemperatureState = tvTemperatureState;
  }

  @NonNull
  public static RecyclerDeviceSectionItemBoilerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static RecyclerDeviceSectionItemBoilerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot false leaves the view unattached, with the parent only supplying layout
    // parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RecyclerDeviceSectionItemBoilerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<RecyclerDeviceSectionItemBoilerBinding>inflateInternal(inflater, R.layout.recycler_device_section_item_boiler, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static RecyclerDeviceSectionItemBoilerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent means the root's XML layout parameters are not applied.
    return ViewDataBinding.<RecyclerDeviceSectionItemBoilerBinding>inflateInternal(inflater, R.layout.recycler_device_section_item_boiler, null, false, component);
  }

  public static RecyclerDeviceSectionItemBoilerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RecyclerDeviceSectionItemBoilerBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id lets data binding pick the binding class for the view before the cast.
    return (RecyclerDeviceSectionItemBoilerBinding)bind(component, view, R.layout.recycler_device_section_item_boiler);
  }
}
