/*
 * Binds the views of an SxNetworkModeActivity layout to the activity's fields and sends clicks on
 * six of those views to the activity's handler methods. The two-argument constructor does every
 * lookup at once against the given root view, and Utils throws if a required view is missing. Each
 * clickable view is kept so that unbind can later remove its listener. unbind may run only once:
 * it clears the target's fields and the listeners, and a second call throws.
 */
package com.cyreria.operation.ui.sx;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyreria.operation.R;

public class SxNetworkModeActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null here means the bindings were already
   * released.
   */
  private SxNetworkModeActivity target;

  /**
   * Each of these six fields holds one clickable view only so that unbind can remove its listener
   * and then drop the reference.
   */
  private View view7f0a01d3;

  private View view7f0a0283;

  private View view7f0a010e;

  private View view7f0a0142;

  private View view7f0a01d1;

  private View view7f0a0105;

  /**
   * Uses the activity window's decor view as the root, so the activity's content must already be
   * set when this runs.
   */
  public SxNetworkModeActivity_ViewBinding(SxNetworkModeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SxNetworkModeActivity_ViewBinding(SxNetworkModeActivity target, View source) {
    this.target = target;

    View view;
    // A field binding with no click handler; findRequiredViewAsType fails if the view is absent or
    // has another type.
    target.mModeTranscriber = Utils.findRequiredViewAsType(source, R.id.tv_serial_mode_transcriber, "field 'mModeTranscriber'", CheckedTextView.class);
    // A view that has both a field and a handler is looked up once and then cast, so the same
    // instance is stored in the field, given the listener and kept for unbind.
    view = Utils.findRequiredView(source, R.id.tv_serial_mode_cco, "field 'mModeCco' and method 'modeCcoSelect'");
    target.mModeCco = Utils.castView(view, R.id.tv_serial_mode_cco, "field 'mModeCco'", CheckedTextView.class);
    view7f0a0283 = view;
    // DebouncingOnClickListener drops clicks that arrive too close together before it calls the
    // handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.modeCcoSelect();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_serial_mode_concentrator, "field 'mModeDirect' and method 'modeDirectSelect'");
    target.mModeDirect = Utils.castView(view, R.id.tv_serial_mode_concentrator, "field 'mModeDirect'", CheckedTextView.class);
    view7f0a010e = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.modeDirectSelect();
      }
    });
    target.mCcoLayout = Utils.findRequiredViewAsType(source, R.id.rl_serial_cco_layout, "field 'mCcoLayout'", RelativeLayout.class);
    target.mCcoHintImage = Utils.findRequiredViewAsType(source, R.id.iv_serial_mode_cco_hint, "field 'mCcoHintImage'", ImageView.class);
    target.mDirectLayout = Utils.findRequiredViewAsType(source, R.id.ll_serial_concentrator_layout, "field 'mDirectLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.ctv_protocol_select_698, "field 'mProtocol698' and method 'selectDirect698'");
    target.mProtocol698 = Utils.castView(view, R.id.ctv_protocol_select_698, "field 'mProtocol698'", CheckedTextView.class);
    view7f0a01d3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectDirect698();
      }
    });
    view = Utils.findRequiredView(source, R.id.ctv_protocol_select_3761, "field 'mProtocol3761' and method 'selectDirect3761'");
    target.mProtocol3761 = Utils.castView(view, R.id.ctv_protocol_select_3761, "field 'mProtocol3761'", CheckedTextView.class);
    view7f0a0142 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectDirect3761();
      }
    });
    target.mDirectHintImage = Utils.findRequiredViewAsType(source, R.id.iv_serial_mode_direct_hint, "field 'mDirectHintImage'", ImageView.class);
    // This view is bound only for its click handler, so the target gets no field for it.
    view = Utils.findRequiredView(source, R.id.tv_serial_cco_mode_connect, "method 'modeCcoConnect'");
    view7f0a01d1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.modeCcoConnect();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_serial_direct_connect, "method 'modeDirectConnect'");
    view7f0a0105 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.modeDirectConnect();
      }
    });
  }

  @Override
  public void unbind() {
    SxNetworkModeActivity target = this.target;
    // A second unbind finds target already null and throws instead of clearing things twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mModeTranscriber = null;
    target.mModeCco = null;
    target.mModeDirect = null;
    target.mCcoLayout = null;
    target.mCcoHintImage = null;
    target.mDirectLayout = null;
    target.mProtocol698 = null;
    target.mProtocol3761 = null;
    target.mDirectHintImage = null;

    // Listeners are removed before the references are dropped, so these views no longer call back
    // into the activity.
    view7f0a0283.setOnClickListener(null);
    view7f0a0283 = null;
    view7f0a010e.setOnClickListener(null);
    view7f0a010e = null;
    view7f0a01d3.setOnClickListener(null);
    view7f0a01d3 = null;
    view7f0a0142.setOnClickListener(null);
    view7f0a0142 = null;
    view7f0a01d1.setOnClickListener(null);
    view7f0a01d1 = null;
    view7f0a0105.setOnClickListener(null);
    view7f0a0105 = null;
  }
}
