/*
 * Connects GeneralSettingsSetActivity to its layout for ButterKnife. The constructor finds each
 * required view, casts it into the activity's fields, and attaches debounced click listeners that
 * call the activity's handler methods. It then loads the two string arrays from resources. The
 * clickable views are also kept in fields here, so that unbind can remove their listeners after
 * clearing the activity's references. Calling unbind a second time fails.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.f001;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyreria.operation.R;
import com.cyreria.operation.ui.bluetooth.peripheral.view.GeneralItemView;

public class GeneralSettingsSetActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private GeneralSettingsSetActivity target;

  /**
   * The clickable views are kept only so that unbind can detach their listeners.
   */
  private View selectFunction1View;

  private View peripheralAddressView;

  private View peripheralTypeView;

  private View securityVersionDateView;

  private View securityVersionView;

  private View securityLevelView;

  private View detectionView;

  public GeneralSettingsSetActivity_ViewBinding(GeneralSettingsSetActivity target) {
    // With the activity constructor, the view search starts from the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public GeneralSettingsSetActivity_ViewBinding(GeneralSettingsSetActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the given description if the layout lacks this id. A layout
    // change therefore shows up at bind time rather than as a later null.
    view = Utils.findRequiredView(source, R.id.giv_set_general_function1, "field 'mSelectFunction1' and method 'chooseFunction1'");
    target.mSelectFunction1 = Utils.castView(view, R.id.giv_set_general_function1, "field 'mSelectFunction1'", GeneralItemView.class);
    selectFunction1View = view;
    // ButterKnife's DebouncingOnClickListener drops further clicks until it re-enables itself.
    // This adds to the isFastDoubleClick checks inside the activity's handlers.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseFunction1();
      }
    });
    // The layouts only change visibility and take no clicks, so each is found and cast in one
    // call.
    target.mSetAddressLayout = Utils.findRequiredViewAsType(source, R.id.ll_set_general_peripheral_address_layout, "field 'mSetAddressLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.giv_set_general_peripheral_address, "field 'mPeripheralAddress' and method 'inputPeripheralAddress'");
    target.mPeripheralAddress = Utils.castView(view, R.id.giv_set_general_peripheral_address, "field 'mPeripheralAddress'", GeneralItemView.class);
    peripheralAddressView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.inputPeripheralAddress();
      }
    });
    target.mSetSecurityLayout = Utils.findRequiredViewAsType(source, R.id.ll_set_general_security_config_layout, "field 'mSetSecurityLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.giv_set_general_peripheral_type, "field 'mPeripheralType' and method 'choosePeripheralType'");
    target.mPeripheralType = Utils.castView(view, R.id.giv_set_general_peripheral_type, "field 'mPeripheralType'", GeneralItemView.class);
    peripheralTypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.choosePeripheralType();
      }
    });
    view = Utils.findRequiredView(source, R.id.giv_set_general_security_version_date, "field 'mSecurityConfigVersionDate' and method 'inputSecurityConfigVersionDate'");
    target.mSecurityConfigVersionDate = Utils.castView(view, R.id.giv_set_general_security_version_date, "field 'mSecurityConfigVersionDate'", GeneralItemView.class);
    securityVersionDateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.inputSecurityConfigVersionDate();
      }
    });
    view = Utils.findRequiredView(source, R.id.giv_set_general_security_version, "field 'mSecurityConfigVersion' and method 'inputSecurityConfigVersion'");
    target.mSecurityConfigVersion = Utils.castView(view, R.id.giv_set_general_security_version, "field 'mSecurityConfigVersion'", GeneralItemView.class);
    securityVersionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.inputSecurityConfigVersion();
      }
    });
    view = Utils.findRequiredView(source, R.id.giv_set_general_security_level, "field 'mSecurityConfigLevel' and method 'chooseSecurityLevel'");
    target.mSecurityConfigLevel = Utils.castView(view, R.id.giv_set_general_security_level, "field 'mSecurityConfigLevel'", GeneralItemView.class);
    securityLevelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseSecurityLevel();
      }
    });
    target.mSetResult = Utils.findRequiredViewAsType(source, R.id.giv_set_general_result, "field 'mSetResult'", GeneralItemView.class);
    // The detection button only triggers generalSettingsSet; the activity keeps no field for it.
    view = Utils.findRequiredView(source, R.id.tv_set_general_detection, "method 'generalSettingsSet'");
    detectionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.generalSettingsSet();
      }
    });

    Context context = source.getContext();
    Resources res = context.getResources();
    // The arrays come from the source view's context, so they follow that context's resources.
    target.mPeripheralTypeArray = res.getStringArray(R.array.peripheral_type);
    target.mPeripheralSecurityLevelArray = res.getStringArray(R.array.peripheral_security_level);
  }

  @Override
  public void unbind() {
    GeneralSettingsSetActivity target = this.target;
    // A second call throws, because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The activity's view fields are nulled, so code running after unbind sees null instead of
    // views that are no longer current.
    target.mSelectFunction1 = null;
    target.mSetAddressLayout = null;
    target.mPeripheralAddress = null;
    target.mSetSecurityLayout = null;
    target.mPeripheralType = null;
    target.mSecurityConfigVersionDate = null;
    target.mSecurityConfigVersion = null;
    target.mSecurityConfigLevel = null;
    target.mSetResult = null;

    // Each listener is removed before its view reference is dropped, so the views no longer call
    // into the activity.
    selectFunction1View.setOnClickListener(null);
    selectFunction1View = null;
    peripheralAddressView.setOnClickListener(null);
    peripheralAddressView = null;
    peripheralTypeView.setOnClickListener(null);
    peripheralTypeView = null;
    securityVersionDateView.setOnClickListener(null);
    securityVersionDateView = null;
    securityVersionView.setOnClickListener(null);
    securityVersionView = null;
    securityLevelView.setOnClickListener(null);
    securityLevelView = null;
    detectionView.setOnClickListener(null);
    detectionView = null;
  }
}
