/*
 * Exposes the recycler_device_section_item_fan layout as a typed binding with five final view
 * fields, set once by the protected constructor. The inflate overloads finish in
 * ViewDataBinding.inflateInternal with this layout id, and the bind overloads wrap a view already
 * inflated. Each shorter overload passes DataBindingUtil's default component on to a longer one.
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
 * Typed view references for R.layout.recycler_device_section_item_fan (btn_switch, ll_main, progress_power, tv_item, tv_state).
 */
public abstract class RecyclerDeviceSectionItemFanBinding extends ViewDataBinding {
  @NonNull
  public final SwitchCompat btnSwitch;

  /**
   * Filled from slot 0 by the subclass, so this is the layout's root view.
   */
  @NonNull
  public final LinearLayout llMain;

  @NonNull
  public final ProgressBar progressPower;

  @NonNull
  public final AppCompatTextView tvItem;

  @NonNull
  public final AppCompatTextView tvState;

  /**
   * tvItem and tvState share a type, so passing them swapped still compiles but puts each text on
   * the other view.
   */
  protected RecyclerDeviceSectionItemFanBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SwitchCompat btnSwitch,
      LinearLayout llMain,
      ProgressBar progressPower,
      AppCompatTextView tvItem,
      AppCompatTextView tvState) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnSwitch = btnSwitch;
    this.llMain = llMain;
    this.progressPower = progressPower;
    this.tvItem = tvItem;
    this.tvState = tvState;
  }

  @NonNull
  public static RecyclerDeviceSectionItemFanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static RecyclerDeviceSectionItemFanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false the view is not added to root; root only supplies layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RecyclerDeviceSectionItemFanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<RecyclerDeviceSectionItemFanBinding>inflateInternal(inflater, R.layout.recycler_device_section_item_fan, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static RecyclerDeviceSectionItemFanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the root's XML layout parameters are not applied.
    return ViewDataBinding.<RecyclerDeviceSectionItemFanBinding>inflateInternal(inflater, R.layout.recycler_device_section_item_fan, null, false, component);
  }

  public static RecyclerDeviceSectionItemFanBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RecyclerDeviceSectionItemFanBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id lets data binding choose the binding class for the view; the result is cast to
    // this type.
    return (RecyclerDeviceSectionItemFanBinding)bind(component, view, R.layout.recycler_device_section_item_fan);
  }
}
