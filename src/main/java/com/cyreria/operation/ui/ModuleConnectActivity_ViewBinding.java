/*
 * Binds ModuleConnectActivity's annotated fields and click handlers to views in its layout, and
 * clears them again in unbind. The one-argument constructor searches from the window's decor view,
 * so the content view must already be set. Each lookup throws, naming the field or method, if the
 * id is missing or the view has the wrong type.
 */
package com.cyreria.operation.ui;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyreria.operation.R;

public class ModuleConnectActivity_ViewBinding implements Unbinder {
    private ModuleConnectActivity target;

    private View mDetectionView;
    private View mStateView;

    @UiThread
    public ModuleConnectActivity_ViewBinding(ModuleConnectActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ModuleConnectActivity_ViewBinding(final ModuleConnectActivity target, View source) {
        this.target = target;
        target.mModuleName = Utils.findRequiredViewAsType(source, R.id.tv_module_connect_name, "field 'mModuleName'", TextView.class);
        target.mModuleMac = Utils.findRequiredViewAsType(source, R.id.tv_module_connect_mac, "field 'mModuleMac'", TextView.class);
        target.mModuleState = Utils.findRequiredViewAsType(source, R.id.tv_module_connect_state, "field 'mModuleState'", TextView.class);
        target.mModuleSignal = Utils.findRequiredViewAsType(source, R.id.tv_module_connect_signal, "field 'mModuleSignal'", TextView.class);
        target.mModuleItemView = Utils.findRequiredViewAsType(source, R.id.rv_module_connect_item, "field 'mModuleItemView'", RecyclerView.class);
        target.mModuleInformationWrapper = Utils.findRequiredViewAsType(source, R.id.rl_module_connect_information, "field 'mModuleInformationWrapper'", RelativeLayout.class);
        View view;
        // This view is both the mDetection field and the toDetection click target, so it is looked
        // up once and then cast.
        view = Utils.findRequiredView(source, R.id.tv_module_connect_to_detection, "field 'mDetection' and method 'toDetection'");
        target.mDetection = Utils.castView(view, R.id.tv_module_connect_to_detection, "field 'mDetection'", TextView.class);
        mDetectionView = view;
        // The debouncing listener ignores a click that follows another too quickly, so rapid taps
        // run the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.toDetection();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_module_connect_state, "method 'showSearchDialog'");
        mStateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showSearchDialog();
            }
        });
    }

    @Override
    public void unbind() {
        ModuleConnectActivity target = this.target;
        // A second unbind throws, because the first one cleared target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mModuleName = null;
        target.mModuleMac = null;
        target.mModuleState = null;
        target.mModuleSignal = null;
        target.mModuleItemView = null;
        target.mModuleInformationWrapper = null;
        target.mDetection = null;

        // The listeners are detached so the views no longer hold references back to the activity.
        mDetectionView.setOnClickListener(null);
        mDetectionView = null;
        mStateView.setOnClickListener(null);
        mStateView = null;
    }
}
