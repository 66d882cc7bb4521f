/*
 * Connects RS485ParameterActivity to its layout. Each item view is looked up in the source view,
 * cast into the matching activity field, and given a debouncing click listener that calls the
 * corresponding activity method; the query and set buttons get listeners but no fields. The three
 * string arrays are then read from the source view's resources. Every clicked view is also kept in
 * its own field so that unbind can detach its listener, and unbind may run only once.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.f028;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyreria.operation.R;
import com.cyreria.operation.ui.bluetooth.peripheral.view.GeneralItemView;

public class RS485ParameterActivity_ViewBinding implements Unbinder {
    /**
     * Held until unbind; it becomes null there, which is how a second unbind is detected.
     */
    private RS485ParameterActivity target;

    private View view7f090228;
    private View view7f090229;
    private View view7f09022a;
    private View view7f09022b;
    private View view7f09022c;
    private View view7f090576;
    private View view7f090577;

    public RS485ParameterActivity_ViewBinding(RS485ParameterActivity target) {
        // With no explicit source, the activity window's decor view is searched for every id.
        this(target, target.getWindow().getDecorView());
    }

    public RS485ParameterActivity_ViewBinding(final RS485ParameterActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails with the given description if the id is missing, so a layout
        // without one of these views stops binding at this point.
        view = Utils.findRequiredView(source, R.id.giv_rs485_baudrate, "field 'mBaudrateItem' and method 'inputBaudrate'");
        target.mBaudrateItem = Utils.castView(view, R.id.giv_rs485_baudrate, "field 'mBaudrateItem'", GeneralItemView.class);
        view7f090228 = view;
        // DebouncingOnClickListener drops a click that follows another too quickly, in addition to
        // the activity's own fast-double-click checks.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.inputBaudrate();
            }
        });
        view = Utils.findRequiredView(source, R.id.giv_rs485_check_bit, "field 'mCheckBitItem' and method 'choseCheckBit'");
        target.mCheckBitItem = Utils.castView(view, R.id.giv_rs485_check_bit, "field 'mCheckBitItem'", GeneralItemView.class);
        view7f090229 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.choseCheckBit();
            }
        });
        view = Utils.findRequiredView(source, R.id.giv_rs485_data_bit, "field 'mDataBitItem' and method 'choseDataBit'");
        target.mDataBitItem = Utils.castView(view, R.id.giv_rs485_data_bit, "field 'mDataBitItem'", GeneralItemView.class);
        view7f09022a = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.choseDataBit();
            }
        });
        view = Utils.findRequiredView(source, R.id.giv_rs485_stop_bit, "field 'mStopBitItem' and method 'choseStopBit'");
        target.mStopBitItem = Utils.castView(view, R.id.giv_rs485_stop_bit, "field 'mStopBitItem'", GeneralItemView.class);
        view7f09022b = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.choseStopBit();
            }
        });
        view = Utils.findRequiredView(source, R.id.giv_rs485_timeout, "field 'mTimeoutItem' and method 'inputTimeout'");
        target.mTimeoutItem = Utils.castView(view, R.id.giv_rs485_timeout, "field 'mTimeoutItem'", GeneralItemView.class);
        view7f09022c = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.inputTimeout();
            }
        });
        // The query button is only looked up for its click handler; the activity keeps no field
        // for it.
        view = Utils.findRequiredView(source, R.id.tv_rs485_query, "method 'queryRs485Parameter'");
        view7f090576 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.queryRs485Parameter();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_rs485_set, "method 'setRs485Parameter'");
        view7f090577 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.setRs485Parameter();
            }
        });

        // The arrays come from the source view's context, so they reflect that context's resource
        // configuration.
        target.mCheckArray = source.getContext().getResources().getStringArray(R.array.serial_check_bit);
        target.mDataArray = source.getContext().getResources().getStringArray(R.array.serial_data_bit);
        target.mStopArray = source.getContext().getResources().getStringArray(R.array.serial_stop_bit);
    }

    @Override
    public void unbind() {
        RS485ParameterActivity target = this.target;
        // A second call throws instead of silently clearing fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The item fields are nulled so the activity no longer references its views after
        // unbinding.
        target.mBaudrateItem = null;
        target.mCheckBitItem = null;
        target.mDataBitItem = null;
        target.mStopBitItem = null;
        target.mTimeoutItem = null;

        // Listeners are removed because each one captures the activity through target; clearing
        // them lets the views be released without keeping the activity alive.
        view7f090228.setOnClickListener(null);
        view7f090228 = null;
        view7f090229.setOnClickListener(null);
        view7f090229 = null;
        view7f09022a.setOnClickListener(null);
        view7f09022a = null;
        view7f09022b.setOnClickListener(null);
        view7f09022b = null;
        view7f09022c.setOnClickListener(null);
        view7f09022c = null;
        view7f090576.setOnClickListener(null);
        view7f090576 = null;
        view7f090577.setOnClickListener(null);
        view7f090577 = null;
    }
}
