/*
 * Data binding class for the activity_boiler layout. It exposes a switch, a LinearLayout, a
 * progress bar, a text view and a CmxRecyclerView as final fields, which ActivityBoilerBindingImpl
 * fills. Every static inflate and bind overload ends in ViewDataBinding.inflateInternal or bind
 * with this layout id and a binding component. Where no component is given, DataBindingUtil's
 * default component is used.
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

import com.landario.custom.recyclerview.CmxRecyclerView;
import com.landario.ruvie.R;

public abstract class ActivityBoilerBinding extends ViewDataBinding {
  @NonNull
  public final SwitchCompat btnAwaySwitch;

  @NonNull
  public final LinearLayout llAway;

  @NonNull
  public final ProgressBar progressAway;

  @NonNull
  public final CmxRecyclerView recyclerView;

  @NonNull
  public final AppCompatTextView tvAwayState;

  /**
   * The view arguments are passed in by the subclass, taken from its bindings array in the slot
   * order set by its id table.
   */
  protected ActivityBoilerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SwitchCompat btnAwaySwitch, LinearLayout llAway, ProgressBar progressAway,
      CmxRecyclerView recyclerView, AppCompatTextView tvAwayState) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnAwaySwitch = btnAwaySwitch;
    this.llAway = llAway;
    this.progressAway = progressAway;
    this.recyclerView = recyclerView;
    this.tvAwayState = tvAwayState;
  }

  @NonNull
  public static ActivityBoilerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent by way of the component overload.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityBoilerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With a root and attachToRoot true, the inflated layout is added to root; with false, root
    // only supplies layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityBoilerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.activity_boiler and creates the binding object for the
    // inflated views.
    return ViewDataBinding.<ActivityBoilerBinding>inflateInternal(inflater, R.layout.activity_boiler, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ActivityBoilerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null root and no attaching, the layout_ attributes on the layout's root element are
    // not applied.
    return ViewDataBinding.<ActivityBoilerBinding>inflateInternal(inflater, R.layout.activity_boiler, null, false, component);
  }

  public static ActivityBoilerBinding bind(@NonNull View view) {
    // For a view that was already inflated from activity_boiler.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityBoilerBinding bind(@NonNull View view, @Nullable Object component) {
    // The shared bind returns a plain ViewDataBinding, so the result is cast to this type.
    return (ActivityBoilerBinding)bind(component, view, R.layout.activity_boiler);
  }
}
