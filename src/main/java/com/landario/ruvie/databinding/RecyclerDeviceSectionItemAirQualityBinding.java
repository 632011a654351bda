/*
 * Exposes the recycler_device_section_item_air_quality layout as a typed binding with four final
 * view fields, set once through the protected constructor. The inflate overloads all finish in
 * ViewDataBinding.inflateInternal with this layout id, and the bind overloads wrap a view that is
 * already inflated. Each shorter overload passes DataBindingUtil's default component to a longer
 * one.
 */
package com.landario.ruvie.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.landario.ruvie.R;

/**
 * Typed view references for R.layout.recycler_device_section_item_air_quality (ll_data, tv_item, tv_state, tv_value).
 */
public abstract class RecyclerDeviceSectionItemAirQualityBinding extends ViewDataBinding {
  /**
   * The subclass fills this from slot 0, so it is the layout's root view rather than a child.
   */
  @NonNull
  public final LinearLayout llData;

  @NonNull
  public final AppCompatTextView tvItem;

  @NonNull
  public final AppCompatTextView tvState;

  @NonNull
  public final AppCompatTextView tvValue;

  /**
   * _localFieldCount is forwarded to ViewDataBinding unchanged; the subclass passes 0.
   */
  protected RecyclerDeviceSectionItemAirQualityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout llData,
      AppCompatTextView tvItem,
      AppCompatTextView tvState,
      AppCompatTextView tvValue) {
    super(_bindingComponent, _root, _localFieldCount);
    this.llData = llData;
    this.tvItem = tvItem;
    this.tvState = tvState;
    this.tvValue = tvValue;
  }

  @NonNull
  public static RecyclerDeviceSectionItemAirQualityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static RecyclerDeviceSectionItemAirQualityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false the parent only lends layout parameters; the inflated view is not
    // added to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RecyclerDeviceSectionItemAirQualityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<RecyclerDeviceSectionItemAirQualityBinding>inflateInternal(inflater, R.layout.recycler_device_section_item_air_quality, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static RecyclerDeviceSectionItemAirQualityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent the root view's layout parameters from the XML are not applied.
    return ViewDataBinding.<RecyclerDeviceSectionItemAirQualityBinding>inflateInternal(inflater, R.layout.recycler_device_section_item_air_quality, null, false, component);
  }

  public static RecyclerDeviceSectionItemAirQualityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RecyclerDeviceSectionItemAirQualityBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the layout id mapping to this binding type.
    return (RecyclerDeviceSectionItemAirQualityBinding)bind(component, view, R.layout.recycler_device_section_item_air_quality);
  }
}
