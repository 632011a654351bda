/*
 * Picks and constructs the data binding class for a layout when the binding library hands over a
 * root view and a layout resource id. A static SparseIntArray turns each R.layout id into a local
 * constant from 1 to 13. The single-view getDataBinder switches on that constant and checks the
 * view's tag string before constructing the matching binding. getLayoutId runs the reverse path,
 * from tag string back to an R.layout id, and convertBrIdToString names binding variable ids.
 * collectDependencies returns the base adapters mapper as this mapper's one dependency.
 */
package com.landario.ruvie;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.landario.ruvie.databinding.ActivityBoilerBindingImpl;
import com.landario.ruvie.databinding.ActivityEnvSensorBindingImpl;
import com.landario.ruvie.databinding.ActivityFanSystemBindingImpl;
import com.landario.ruvie.databinding.ActivityIntroBindingImpl;
import com.landario.ruvie.databinding.ActivityLightBindingImpl;
import com.landario.ruvie.databinding.ActivitySigninRuvieBindingImpl;
import com.landario.ruvie.databinding.ActivitySigninTypeBindingImpl;
import com.landario.ruvie.databinding.RecyclerDeviceSectionHeaderBindingImpl;
import com.landario.ruvie.databinding.RecyclerDeviceSectionItemAirQualityBindingImpl;
import com.landario.ruvie.databinding.RecyclerDeviceSectionItemBoilerBindingImpl;
import com.landario.ruvie.databinding.RecyclerDeviceSectionItemFanBindingImpl;
import com.landario.ruvie.databinding.RecyclerDeviceSectionItemLightBindingImpl;
import com.landario.ruvie.databinding.RecyclerDeviceSectionLoadingBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * The local constants start at 1 because SparseIntArray.get returns 0 for a missing key, so 0
   * can only mean a layout not listed here.
   */
  private static final int LAYOUT_ACTIVITYBOILER = 1;

  private static final int LAYOUT_ACTIVITYENVSENSOR = 2;

  private static final int LAYOUT_ACTIVITYFANSYSTEM = 3;

  private static final int LAYOUT_ACTIVITYINTRO = 4;

  private static final int LAYOUT_ACTIVITYLIGHT = 5;

  private static final int LAYOUT_ACTIVITYSIGNINRUVIE = 6;

  private static final int LAYOUT_ACTIVITYSIGNINTYPE = 7;

  private static final int LAYOUT_RECYCLERDEVICESECTIONHEADER = 8;

  private static final int LAYOUT_RECYCLERDEVICESECTIONITEMAIRQUALITY = 9;

  private static final int LAYOUT_RECYCLERDEVICESECTIONITEMBOILER = 10;

  private static final int LAYOUT_RECYCLERDEVICESECTIONITEMFAN = 11;

  private static final int LAYOUT_RECYCLERDEVICESECTIONITEMLIGHT = 12;

  private static final int LAYOUT_RECYCLERDEVICESECTIONLOADING = 13;

  /**
   * Keys are R.layout ids and values are the local constants above. Its capacity of 13 equals the
   * number of put calls in the static block.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(13);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.landario.ruvie.R.layout.activity_boiler, LAYOUT_ACTIVITYBOILER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.landario.ruvie.R.layout.activity_env_sensor, LAYOUT_ACTIVITYENVSENSOR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.landario.ruvie.R.layout.activity_fan_system, LAYOUT_ACTIVITYFANSYSTEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.landario.ruvie.R.layout.activity_intro, LAYOUT_ACTIVITYINTRO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.landario.ruvie.R.layout.activity_light, LAYOUT_ACTIVITYLIGHT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.landario.ruvie.R.layout.activity_signin_ruvie, LAYOUT_ACTIVITYSIGNINRUVIE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.landario.ruvie.R.layout.activity_signin_type, LAYOUT_ACTIVITYSIGNINTYPE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.landario.ruvie.R.layout.recycler_device_section_header, LAYOUT_RECYCLERDEVICESECTIONHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.landario.ruvie.R.layout.recycler_device_section_item_air_quality, LAYOUT_RECYCLERDEVICESECTIONITEMAIRQUALITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.landario.ruvie.R.layout.recycler_device_section_item_boiler, LAYOUT_RECYCLERDEVICESECTIONITEMBOILER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.landario.ruvie.R.layout.recycler_device_section_item_fan, LAYOUT_RECYCLERDEVICESECTIONITEMFAN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.landario.ruvie.R.layout.recycler_device_section_item_light, LAYOUT_RECYCLERDEVICESECTIONITEMLIGHT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.landario.ruvie.R.layout.recycler_device_section_loading, LAYOUT_RECYCLERDEVICESECTIONLOADING);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An id not put into the table reads back as 0, fails the check below, and ends at the final
    // return null without touching the view.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // The tag is the only thing that tells a valid inflation from an invalid one, so a known
      // layout whose view has no tag throws instead of returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        // Every case accepts only the exact tag "layout/<layout name>_0". For example, an
        // activity_boiler view carrying any other tag throws IllegalArgumentException with the
        // received tag in its message.
        case  LAYOUT_ACTIVITYBOILER: {
          if ("layout/activity_boiler_0".equals(tag)) {
            return new ActivityBoilerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_boiler is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYENVSENSOR: {
          if ("layout/activity_env_sensor_0".equals(tag)) {
            return new ActivityEnvSensorBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_env_sensor is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYFANSYSTEM: {
          if ("layout/activity_fan_system_0".equals(tag)) {
            return new ActivityFanSystemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_fan_system is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYINTRO: {
          if ("layout/activity_intro_0".equals(tag)) {
            return new ActivityIntroBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_intro is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLIGHT: {
          if ("layout/activity_light_0".equals(tag)) {
            return new ActivityLightBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_light is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSIGNINRUVIE: {
          if ("layout/activity_signin_ruvie_0".equals(tag)) {
            return new ActivitySigninRuvieBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_signin_ruvie is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSIGNINTYPE: {
          if ("layout/activity_signin_type_0".equals(tag)) {
            return new ActivitySigninTypeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_signin_type is invalid. Received: " + tag);
        }
        case  LAYOUT_RECYCLERDEVICESECTIONHEADER: {
          if ("layout/recycler_device_section_header_0".equals(tag)) {
            return new RecyclerDeviceSectionHeaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for recycler_device_section_header is invalid. Received: " + tag);
        }
        case  LAYOUT_RECYCLERDEVICESECTIONITEMAIRQUALITY: {
          if ("layout/recycler_device_section_item_air_quality_0".equals(tag)) {
            return new RecyclerDeviceSectionItemAirQualityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for recycler_device_section_item_air_quality is invalid. Received: " + tag);
        }
        case  LAYOUT_RECYCLERDEVICESECTIONITEMBOILER: {
          if ("layout/recycler_device_section_item_boiler_0".equals(tag)) {
            return new RecyclerDeviceSectionItemBoilerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for recycler_device_section_item_boiler is invalid. Received: " + tag);
        }
        case  LAYOUT_RECYCLERDEVICESECTIONITEMFAN: {
          if ("layout/recycler_device_section_item_fan_0".equals(tag)) {
            return new RecyclerDeviceSectionItemFanBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for recycler_device_section_item_fan is invalid. Received: " + tag);
        }
        case  LAYOUT_RECYCLERDEVICESECTIONITEMLIGHT: {
          if ("layout/recycler_device_section_item_light_0".equals(tag)) {
            return new RecyclerDeviceSectionItemLightBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for recycler_device_section_item_light is invalid. Received: " + tag);
        }
        case  LAYOUT_RECYCLERDEVICESECTIONLOADING: {
          if ("layout/recycler_device_section_loading_0".equals(tag)) {
            return new RecyclerDeviceSectionLoadingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for recycler_device_section_loading is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout id is not one of the thirteen in the table.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before views[0] could be read.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // After this tag check, every path in this method returns null, so it constructs no binding
      // for any layout.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag yields 0, the same result as a tag missing from the map.
    if (tag == null) {
      return 0;
    }
    // Reading InnerLayoutIdLookup here first initializes that nested class, so its map is built
    // only when a tag lookup is first needed.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The null check comes before unboxing, because unboxing a missing key's null would throw
    // NullPointerException.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only key 0 exists, mapping to "_all"; SparseArray.get returns null for every other id.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The list is sized for the single mapper it holds.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    /**
     * Maps binding variable ids to names, with one entry: 0 to "_all".
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * The reverse of INTERNAL_LAYOUT_ID_LOOKUP, keyed by the same tag strings that getDataBinder
     * compares. A tag changed in one place must be changed in the other, or lookups and tag checks
     * will disagree.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(13);

    static {
      sKeys.put("layout/activity_boiler_0", com.landario.ruvie.R.layout.activity_boiler);
      sKeys.put("layout/activity_env_sensor_0", com.landario.ruvie.R.layout.activity_env_sensor);
      sKeys.put("layout/activity_fan_system_0", com.landario.ruvie.R.layout.activity_fan_system);
      sKeys.put("layout/activity_intro_0", com.landario.ruvie.R.layout.activity_intro);
      sKeys.put("layout/activity_light_0", com.landario.ruvie.R.layout.activity_light);
      sKeys.put("layout/activity_signin_ruvie_0", com.landario.ruvie.R.layout.activity_signin_ruvie);
      sKeys.put("layout/activity_signin_type_0", com.landario.ruvie.R.layout.activity_signin_type);
      sKeys.put("layout/recycler_device_section_header_0", com.landario.ruvie.R.layout.recycler_device_section_header);
      sKeys.put("layout/recycler_device_section_item_air_quality_0", com.landario.ruvie.R.layout.recycler_device_section_item_air_quality);
      sKeys.put("layout/recycler_device_section_item_boiler_0", com.landario.ruvie.R.layout.recycler_device_section_item_boiler);
      sKeys.put("layout/recycler_device_section_item_fan_0", com.landario.ruvie.R.layout.recycler_device_section_item_fan);
      sKeys.put("layout/recycler_device_section_item_light_0", com.landario.ruvie.R.layout.recycler_device_section_item_light);
      sKeys.put("layout/recycler_device_section_loading_0", com.landario.ruvie.R.layout.recycler_device_section_loading);
    }
  }
}
