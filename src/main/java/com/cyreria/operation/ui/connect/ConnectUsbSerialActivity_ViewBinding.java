/*
 * Binds ConnectUsbSerialActivity to its views using ButterKnife. The constructor looks up the five
 * required text views under the source view, writes them into the activity's fields, and routes
 * taps on the submit view through a DebouncingOnClickListener to toSelectUsbSerialMode. unbind
 * undoes this and can run only once.
 */
package com.cyreria.operation.ui.connect;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyreria.operation.R;

public class ConnectUsbSerialActivity_ViewBinding implements Unbinder {
    private ConnectUsbSerialActivity target;

    private View view7f0801c9;

    public ConnectUsbSerialActivity_ViewBinding(ConnectUsbSerialActivity target) {
        // Uses the window's decor view as the root for every view lookup.
        this(target, target.getWindow().getDecorView());
    }

    public ConnectUsbSerialActivity_ViewBinding(final ConnectUsbSerialActivity target, View source) {
        this.target = target;

        View view;
        // If a view is missing, the description string is used in the error that ButterKnife
        // raises.
        target.mConnectState = Utils.findRequiredViewAsType(source, R.id.tv_serial_connect_state, "field 'mConnectState'", TextView.class);
        target.mBaudRateText = Utils.findRequiredViewAsType(source, R.id.tv_serial_connect_baud_rate, "field 'mBaudRateText'", TextView.class);
        target.mDataBitText = Utils.findRequiredViewAsType(source, R.id.tv_serial_connect_data_bit, "field 'mDataBitText'", TextView.class);
        target.mCheckBitText = Utils.findRequiredViewAsType(source, R.id.tv_serial_connect_check_bit, "field 'mCheckBitText'", TextView.class);
        target.mStopBitText = Utils.findRequiredViewAsType(source, R.id.tv_serial_connect_stop_bit, "field 'mStopBitText'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_serial_connect_submit, "method 'toSelectUsbSerialMode'");
        // Keeps the button so that unbind can remove its listener later.
        view7f0801c9 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.toSelectUsbSerialMode();
            }
        });
    }

    @Override
    public void unbind() {
        ConnectUsbSerialActivity target = this.target;
        // A second unbind throws, because the first call clears target before it clears anything
        // else.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mConnectState = null;
        target.mBaudRateText = null;
        target.mDataBitText = null;
        target.mCheckBitText = null;
        target.mStopBitText = null;

        // Removing the listener drops the anonymous class's reference to the activity.
        view7f0801c9.setOnClickListener(null);
        view7f0801c9 = null;
    }
}
