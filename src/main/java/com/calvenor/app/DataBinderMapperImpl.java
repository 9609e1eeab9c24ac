/*
 * Resolves Android data-binding requests for this module's layouts. getDataBinder turns a layout
 * resource id into a small internal constant through INTERNAL_LAYOUT_ID_LOOKUP. It then checks the
 * root view's tag and builds the matching generated binding class. getLayoutId does the reverse,
 * going from tag string to layout id through InnerLayoutIdLookup, and convertBrIdToString turns a
 * binding-variable id into its name. collectDependencies returns the mappers of the libraries this
 * module builds on. The layout table, the tag strings and the switch cases must stay in step, one
 * entry per layout.
 */
package com.calvenor.app;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calvenor.app.databinding.ActivityBindingPhoneBindingImpl;
import com.calvenor.app.databinding.ActivityCaptureBindingImpl;
import com.calvenor.app.databinding.ActivityLoginBindingImpl;
import com.calvenor.app.databinding.ActivityMain2BindingImpl;
import com.calvenor.app.databinding.ActivityMainBindingImpl;
import com.calvenor.app.databinding.ActivityReconnectPenBindingImpl;
import com.calvenor.app.databinding.ActivityScanGuideBindingImpl;
import com.calvenor.app.databinding.ActivityVideoBindingImpl;
import com.calvenor.app.databinding.ActivityWebBindingImpl;
import com.calvenor.app.databinding.ActivityWebTranslucentBindingImpl;
import com.calvenor.app.databinding.ActivityWechatLoginBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * The internal constants run from 1 to 11 with none at 0. SparseIntArray.get returns 0 for a
   * missing key, so 0 can only mean the layout does not belong to this mapper.
   */
  private static final int LAYOUT_ACTIVITYBINDINGPHONE = 1;

  private static final int LAYOUT_ACTIVITYCAPTURE = 2;

  private static final int LAYOUT_ACTIVITYLOGIN = 3;

  private static final int LAYOUT_ACTIVITYMAIN = 4;

  private static final int LAYOUT_ACTIVITYMAIN2 = 5;

  private static final int LAYOUT_ACTIVITYRECONNECTPEN = 6;

  private static final int LAYOUT_ACTIVITYSCANGUIDE = 7;

  private static final int LAYOUT_ACTIVITYVIDEO = 8;

  private static final int LAYOUT_ACTIVITYWEB = 9;

  private static final int LAYOUT_ACTIVITYWEBTRANSLUCENT = 10;

  private static final int LAYOUT_ACTIVITYWECHATLOGIN = 11;

  /**
   * The capacity of 11 matches the eleven entries put in the static block below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(11);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_binding_phone, LAYOUT_ACTIVITYBINDINGPHONE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_capture, LAYOUT_ACTIVITYCAPTURE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_login, LAYOUT_ACTIVITYLOGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main2, LAYOUT_ACTIVITYMAIN2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_reconnect_pen, LAYOUT_ACTIVITYRECONNECTPEN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_scan_guide, LAYOUT_ACTIVITYSCANGUIDE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_video, LAYOUT_ACTIVITYVIDEO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_web, LAYOUT_ACTIVITYWEB);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_web_translucent, LAYOUT_ACTIVITYWEBTRANSLUCENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_wechat_login, LAYOUT_ACTIVITYWECHATLOGIN);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: R.layout.activity_main maps to 4. A layout id from another module maps to 0, so the
    // method skips straight to returning null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Binding needs the root tag that the layout processing writes. A null tag fails hard with a
      // RuntimeException instead of returning null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only the "_0" tag of its own layout. For instance, case 4 with tag
      // "layout/activity_main_0" builds ActivityMainBindingImpl, while any other tag throws
      // IllegalArgumentException naming the tag received.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYBINDINGPHONE: {
          if ("layout/activity_binding_phone_0".equals(tag)) {
            return new ActivityBindingPhoneBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_binding_phone is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCAPTURE: {
          if ("layout/activity_capture_0".equals(tag)) {
            return new ActivityCaptureBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_capture is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLOGIN: {
          if ("layout/activity_login_0".equals(tag)) {
            return new ActivityLoginBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_login is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMAIN: {
          if ("layout/activity_main_0".equals(tag)) {
            return new ActivityMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMAIN2: {
          if ("layout/activity_main2_0".equals(tag)) {
            return new ActivityMain2BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main2 is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYRECONNECTPEN: {
          if ("layout/activity_reconnect_pen_0".equals(tag)) {
            return new ActivityReconnectPenBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_reconnect_pen is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSCANGUIDE: {
          if ("layout/activity_scan_guide_0".equals(tag)) {
            return new ActivityScanGuideBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_scan_guide is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYVIDEO: {
          if ("layout/activity_video_0".equals(tag)) {
            return new ActivityVideoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_video is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYWEB: {
          if ("layout/activity_web_0".equals(tag)) {
            return new ActivityWebBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_web is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYWEBTRANSLUCENT: {
          if ("layout/activity_web_translucent_0".equals(tag)) {
            return new ActivityWebTranslucentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_web_translucent is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYWECHATLOGIN: {
          if ("layout/activity_wechat_login_0".equals(tag)) {
            return new ActivityWechatLoginBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_wechat_login is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below is always present.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // This switch has no cases, so a layout found in the table still ends at null here. The
      // null-tag check above still throws first.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag gives 0, the same "unknown" value used for a tag that is not in the map.
    if (tag == null) {
      return 0;
    }
    // The keys are the same tag strings that getDataBinder checks. For example, "layout/video_0"
    // is not a key, so 0 is returned.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an id outside 0 to 9.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    // The list holds the androidx base-adapters mapper and then the basemvvm library's mapper, in
    // that order.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.calvenor.basemvvm.DataBinderMapperImpl());
    result.add(new com.calvenor.basemvvm.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    /**
     * The ids run from 0 to 9. Id 0 is the "_all" entry, and the others name the binding model
     * variables in alphabetical order.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(10);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "BindingPhoneNumberModel");
      sKeys.put(2, "CaptureModel");
      sKeys.put(3, "LoginModel");
      sKeys.put(4, "MainModel");
      sKeys.put(5, "ReconnectPenModel");
      sKeys.put(6, "ScanGuideModel");
      sKeys.put(7, "VideoModel");
      sKeys.put(8, "WeChatLoginModel");
      sKeys.put(9, "WebModel");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * Each key must equal, character for character, a tag literal in getDataBinder, or getLayoutId
     * and getDataBinder disagree.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(11);

    static {
      sKeys.put("layout/activity_binding_phone_0", com.calvenor.app.R.layout.activity_binding_phone);
      sKeys.put("layout/activity_capture_0", com.calvenor.app.R.layout.activity_capture);
      sKeys.put("layout/activity_login_0", com.calvenor.app.R.layout.activity_login);
      sKeys.put("layout/activity_main_0", com.calvenor.app.R.layout.activity_main);
      sKeys.put("layout/activity_main2_0", com.calvenor.app.R.layout.activity_main2);
      sKeys.put("layout/activity_reconnect_pen_0", com.calvenor.app.R.layout.activity_reconnect_pen);
      sKeys.put("layout/activity_scan_guide_0", com.calvenor.app.R.layout.activity_scan_guide);
      sKeys.put("layout/activity_video_0", com.calvenor.app.R.layout.activity_video);
      sKeys.put("layout/activity_web_0", com.calvenor.app.R.layout.activity_web);
      sKeys.put("layout/activity_web_translucent_0", com.calvenor.app.R.layout.activity_web_translucent);
      sKeys.put("layout/activity_wechat_login_0", com.calvenor.app.R.layout.activity_wechat_login);
    }
  }
}
