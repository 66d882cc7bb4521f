/*
 * Connects SubNodeAddActivity to its layout. It looks up the RecyclerView field and wires the add
 * and commit buttons to their handlers through debouncing click listeners. unbind releases all of
 * these references.
 */
package com.cyreria.operation.ui.debug.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyreria.operation.R;

public class SubNodeAddActivity_ViewBinding implements Unbinder {

  private SubNodeAddActivity target;

  private View addSubNodeView;

  private View commitSubNodeView;

  public SubNodeAddActivity_ViewBinding(SubNodeAddActivity target) {
    // With no root view given, lookups search the activity window's decor view, so setContentView
    // must already have run.
    this(target, target.getWindow().getDecorView());
  }

  public SubNodeAddActivity_ViewBinding(final SubNodeAddActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is missing or the view has another type. The quoted
    // text names the member in that error.
    target.mSubnodeContent = Utils
        .findRequiredViewAsType(source, R.id.rv_subnode_add_content,
            "field 'mSubnodeContent'", RecyclerView.class);

    addSubNodeView = Utils.findRequiredView(source, R.id.fab_subnode_addition,
        "method 'addSubNode'");
    // DebouncingOnClickListener ignores rapid repeat taps, which keeps the add dialog from being
    // shown twice.
    addSubNodeView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addSubNode();
      }
    });

    commitSubNodeView = Utils.findRequiredView(source, R.id.tv_subnode_add_commit,
        "method 'commitSubNodeAddition'");
    commitSubNodeView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.commitSubNodeAddition();
      }
    });
  }

  @Override
  public void unbind() {
    SubNodeAddActivity target = this.target;
    // A second unbind call throws, because target is set to null on the first call.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mSubnodeContent = null;

    addSubNodeView.setOnClickListener(null);
    addSubNodeView = null;
    commitSubNodeView.setOnClickListener(null);
    commitSubNodeView = null;
  }
}
