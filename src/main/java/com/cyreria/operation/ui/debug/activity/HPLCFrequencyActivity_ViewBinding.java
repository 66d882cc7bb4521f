/*
 * Connects the activity's fields to views in its layout by id. It routes clicks on the get and
 * enter buttons to the activity's onClick. unbind later clears the fields and the click listeners.
 */
package com.cyreria.operation.ui.debug.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyreria.operation.R;

public class HPLCFrequencyActivity_ViewBinding implements Unbinder {
  private HPLCFrequencyActivity target;

  private View viewHplcFrequencyGet;

  private View viewHplcFrequencyEnter;

  /**
   * Uses the window's decor view as the root for the id lookups.
   */
  public HPLCFrequencyActivity_ViewBinding(HPLCFrequencyActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public HPLCFrequencyActivity_ViewBinding(final HPLCFrequencyActivity target, View source) {
    this.target = target;

    View view;
    // The required lookups throw when a view is missing or has the wrong type, so a layout change
    // fails during binding rather than later.
    target.tvJzqConnectState = Utils.findRequiredViewAsType(source, R.id.tv_jzq_connect_state, "field 'tvJzqConnectState'", TextView.class);
    target.lvHplcFrequencyJzqid = Utils.findRequiredViewAsType(source, R.id.lv_hplc_frequency_jzqid, "field 'lvHplcFrequencyJzqid'", LinearLayout.class);
    target.rvJzqConnectHttp = Utils.findRequiredViewAsType(source, R.id.rv_jzq_connect_http, "field 'rvJzqConnectHttp'", RelativeLayout.class);
    target.tvHplcFrequencyCurrent = Utils.findRequiredViewAsType(source, R.id.tv_hplc_frequency_current, "field 'tvHplcFrequencyCurrent'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_hplc_frequency_get, "field 'btnHplcFrequencyGet' and method 'onClick'");
    target.btnHplcFrequencyGet = Utils.castView(view, R.id.btn_hplc_frequency_get, "field 'btnHplcFrequencyGet'", Button.class);
    // The button is stored so unbind can detach its listener after the target field has been set
    // to null.
    viewHplcFrequencyGet = view;
    // DebouncingOnClickListener ignores repeated clicks that arrive in quick succession, which
    // limits duplicate frames from double taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.lvHplcFrequencyGet = Utils.findRequiredViewAsType(source, R.id.lv_hplc_frequency_get, "field 'lvHplcFrequencyGet'", LinearLayout.class);
    target.cbHplcFrequencyBand0 = Utils.findRequiredViewAsType(source, R.id.cb_hplc_frequency_band0, "field 'cbHplcFrequencyBand0'", CheckBox.class);
    target.cbHplcFrequencyBand1 = Utils.findRequiredViewAsType(source, R.id.cb_hplc_frequency_band1, "field 'cbHplcFrequencyBand1'", CheckBox.class);
    target.cbHplcFrequencyBand2 = Utils.findRequiredViewAsType(source, R.id.cb_hplc_frequency_band2, "field 'cbHplcFrequencyBand2'", CheckBox.class);
    target.cbHplcFrequencyBand3 = Utils.findRequiredViewAsType(source, R.id.cb_hplc_frequency_band3, "field 'cbHplcFrequencyBand3'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.btn_hplc_frequency_enter, "field 'btnHplcFrequencyEnter' and method 'onClick'");
    target.btnHplcFrequencyEnter = Utils.castView(view, R.id.btn_hplc_frequency_enter, "field 'btnHplcFrequencyEnter'", Button.class);
    viewHplcFrequencyEnter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    HPLCFrequencyActivity target = this.target;
    // A second unbind call throws because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvJzqConnectState = null;
    target.lvHplcFrequencyJzqid = null;
    target.rvJzqConnectHttp = null;
    target.tvHplcFrequencyCurrent = null;
    target.btnHplcFrequencyGet = null;
    target.lvHplcFrequencyGet = null;
    target.cbHplcFrequencyBand0 = null;
    target.cbHplcFrequencyBand1 = null;
    target.cbHplcFrequencyBand2 = null;
    target.cbHplcFrequencyBand3 = null;
    target.btnHplcFrequencyEnter = null;

    // Removing the listeners drops the anonymous classes' references to the activity.
    viewHplcFrequencyGet.setOnClickListener(null);
    viewHplcFrequencyGet = null;
    viewHplcFrequencyEnter.setOnClickListener(null);
    viewHplcFrequencyEnter = null;
  }
}
