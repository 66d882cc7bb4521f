/*
 * Wires SelectModeUsbActivity's annotated fields and click methods to views found under a root
 * view, and undoes that wiring in unbind. The one-argument constructor uses the activity window's
 * decor view as the root. Each required lookup fails if the id is missing or the view has the
 * wrong type, and the quoted field or method text names what was being bound. Views with click
 * handlers are kept in fields so unbind can detach them; unbind may run only once.
 */
package com.cyreria.operation.ui.connect;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyreria.operation.R;
import com.cyreria.operation.ui.widget.EditTextSPL;

public class SelectModeUsbActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind sets it to null, and a second unbind call then throws.
   */
  private SelectModeUsbActivity target;

  /**
   * The fields from here on hold the clickable views only so unbind can remove their listeners.
   */
  private View view7f090591;

  private View view7f09058d;

  private View view7f09058f;

  private View view7f0904b8;

  private View view7f0904b9;

  private View view7f090583;

  private View view7f09058a;

  private View view7f09058b;

  private View view7f09058c;

  private View view7f0900d8;

  private View view7f0900d6;

  public SelectModeUsbActivity_ViewBinding(SelectModeUsbActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * For each id the view is found, cast and stored on the activity where needed, then given a
   * DebouncingOnClickListener that forwards to the matching activity method.
   */
  public SelectModeUsbActivity_ViewBinding(final SelectModeUsbActivity target, View source) {
    this.target = target;

    View view;
    target.mCourtsIdText = Utils.findRequiredViewAsType(source, R.id.tv_serial_mode_network_id, "field 'mCourtsIdText'", TextView.class);
    // This view is both a field and a click target, so it is found once, cast for the field and
    // then given its listener.
    view = Utils.findRequiredView(source, R.id.tv_serial_mode_transcriber, "field 'mModeTranscriberText' and method 'transcriberModeChecked'");
    target.mModeTranscriberText = Utils.castView(view, R.id.tv_serial_mode_transcriber, "field 'mModeTranscriberText'", CheckedTextView.class);
    view7f090591 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.transcriberModeChecked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_serial_mode_cco, "field 'mModeCcoText' and method 'ccoModeChecked'");
    target.mModeCcoText = Utils.castView(view, R.id.tv_serial_mode_cco, "field 'mModeCcoText'", CheckedTextView.class);
    view7f09058d = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ccoModeChecked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_serial_mode_concentrator, "field 'mModeConcentratorText' and method 'directModeChecked'");
    target.mModeConcentratorText = Utils.castView(view, R.id.tv_serial_mode_concentrator, "field 'mModeConcentratorText'", CheckedTextView.class);
    view7f09058f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.directModeChecked();
      }
    });
    target.mInitTranscriberLayout = Utils.findRequiredViewAsType(source, R.id.ll_serial_init_wrapper, "field 'mInitTranscriberLayout'", LinearLayout.class);
    // Bound as a plain View with no cast; the activity's initView looks up the button texts inside
    // it.
    target.mSearchView = Utils.findRequiredView(source, R.id.include_serial_concentrator_button, "field 'mSearchView'");
    target.mFrequencyBaudEdit = Utils.findRequiredViewAsType(source, R.id.et_serial_frequency_baud, "field 'mFrequencyBaudEdit'", EditTextSPL.class);
    target.mCcoModeLayout = Utils.findRequiredViewAsType(source, R.id.rl_serial_cco_layout, "field 'mCcoModeLayout'", RelativeLayout.class);
    target.mConcentratorModeLayout = Utils.findRequiredViewAsType(source, R.id.ll_serial_concentrator_layout, "field 'mConcentratorModeLayout'", RelativeLayout.class);
    // Also a plain View; initView finds the 698 and 3761 check boxes within it.
    target.mProtocolView = Utils.findRequiredView(source, R.id.include_serial_direct_protocol, "field 'mProtocolView'");
    // The button is found from the root, not from mSearchView; initView reaches the same id
    // through mSearchView to relabel it.
    view = Utils.findRequiredView(source, R.id.tv_concentrator_get, "method 'searchNetwork'");
    view7f0904b8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.searchNetwork();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_concentrator_set, "method 'transcriberConnect'");
    view7f0904b9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.transcriberConnect();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_serial_cco_mode_connect, "method 'ccoConnect'");
    view7f090583 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ccoConnect();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_serial_direct_connect, "method 'directConnect'");
    view7f09058a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.directConnect();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_serial_frequency_get, "method 'frequencyGet'");
    view7f09058b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.frequencyGet();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_serial_frequency_set, "method 'frequencySet'");
    view7f09058c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.frequencySet();
      }
    });
    // The protocol boxes get only click handlers here; the activity keeps its own references, set
    // in initView.
    view = Utils.findRequiredView(source, R.id.ctv_protocol_select_698, "method 'checkProtocol698'");
    view7f0900d8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.checkProtocol698();
      }
    });
    view = Utils.findRequiredView(source, R.id.ctv_protocol_select_3761, "method 'checkProtocol3761'");
    view7f0900d6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.checkProtocol3761();
      }
    });
  }

  @Override
  public void unbind() {
    SelectModeUsbActivity target = this.target;
    // Guards against a second unbind after the target has been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The local copy lets the activity's fields be cleared after the binding has already dropped
    // its reference.
    this.target = null;

    // The activity's view fields are nulled so it keeps no references to the views once unbound.
    target.mCourtsIdText = null;
    target.mModeTranscriberText = null;
    target.mModeCcoText = null;
    target.mModeConcentratorText = null;
    target.mInitTranscriberLayout = null;
    target.mSearchView = null;
    target.mFrequencyBaudEdit = null;
    target.mCcoModeLayout = null;
    target.mConcentratorModeLayout = null;
    target.mProtocolView = null;

    // Each listener is removed before its field is cleared, since the listeners hold the activity
    // and would otherwise keep it reachable from the views.
    view7f090591.setOnClickListener(null);
    view7f090591 = null;
    view7f09058d.setOnClickListener(null);
    view7f09058d = null;
    view7f09058f.setOnClickListener(null);
    view7f09058f = null;
    view7f0904b8.setOnClickListener(null);
    view7f0904b8 = null;
    view7f0904b9.setOnClickListener(null);
    view7f0904b9 = null;
    view7f090583.setOnClickListener(null);
    view7f090583 = null;
    view7f09058a.setOnClickListener(null);
    view7f09058a = null;
    view7f09058b.setOnClickListener(null);
    view7f09058b = null;
    view7f09058c.setOnClickListener(null);
    view7f09058c = null;
    view7f0900d8.setOnClickListener(null);
    view7f0900d8 = null;
    view7f0900d6.setOnClickListener(null);
    view7f0900d6 = null;
  }
}
