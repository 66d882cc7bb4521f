/*
 * Binds a list of BluetoothDevice objects to two-line rows of the item_icon_text2line layout. The
 * device name goes on the first line and its hardware address on the second.
 */
package com.cyreria.operation.ui.connect.adapter;

import android.bluetooth.BluetoothDevice;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.cyreria.operation.R;

import java.util.List;

public class BluetoothSearchAdapter extends BaseQuickAdapter<BluetoothDevice, BaseViewHolder> {

    public BluetoothSearchAdapter(List<BluetoothDevice> data) {
        super(R.layout.item_icon_text2line, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, BluetoothDevice item) {
        // Both lines are rewritten on each bind, so a recycled row shows only the current device.
        helper.setText(R.id.tv_icon_text2line_1, item.getName());
        helper.setText(R.id.tv_icon_text2line_2, item.getAddress());
    }
}
