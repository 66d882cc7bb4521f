/*
 * Wires MeasurePointSetActivity's views: it looks up the required RecyclerView and attaches
 * debouncing click listeners that call addSubNode and measureAdditionCommit. unbind reverses all
 * of this and may run only once.
 */
package com.cyreria.operation.ui.debug.protocol3761;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyreria.operation.R;

public class MeasurePointSetActivity_ViewBinding implements Unbinder {
  private MeasurePointSetActivity target;

  private View viewPointSetAddition;

  private View viewPointSetCommit;

  public MeasurePointSetActivity_ViewBinding(MeasurePointSetActivity target) {
    // When no root view is given, the activity window's decor view is searched for the bound ids.
    this(target, target.getWindow().getDecorView());
  }

  public MeasurePointSetActivity_ViewBinding(final MeasurePointSetActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView variants fail immediately if an id is absent from the layout, naming the
    // field or method in the message.
    target.mMeasureContent = Utils.findRequiredViewAsType(source, R.id.rv_point_set_content, "field 'mMeasureContent'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.fab_point_set_addition, "method 'addSubNode'");
    viewPointSetAddition = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addSubNode();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_point_set_commit, "method 'measureAdditionCommit'");
    viewPointSetCommit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.measureAdditionCommit();
      }
    });
  }

  @Override
  public void unbind() {
    MeasurePointSetActivity target = this.target;
    // A second unbind throws because target has already been nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMeasureContent = null;

    // Listeners are cleared before the view references are dropped, so the views no longer call
    // back into the activity.
    viewPointSetAddition.setOnClickListener(null);
    viewPointSetAddition = null;
    viewPointSetCommit.setOnClickListener(null);
    viewPointSetCommit = null;
  }
}
