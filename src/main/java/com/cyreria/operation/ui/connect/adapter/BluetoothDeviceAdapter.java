/*
 * Binds a list of BluetoothDevice objects to rows of the item_text_2 layout. Each row shows the
 * device's name in the prefix text view and its hardware address in the tail text view.
 */
package com.cyreria.operation.ui.connect.adapter;

import android.bluetooth.BluetoothDevice;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.cyreria.operation.R;

import java.util.List;

public class BluetoothDeviceAdapter extends BaseQuickAdapter<BluetoothDevice, BaseViewHolder> {

    public BluetoothDeviceAdapter(List<BluetoothDevice> deviceList) {
        super(R.layout.item_text_2, deviceList);
    }

    @Override
    protected void convert(BaseViewHolder helper, BluetoothDevice item) {
        // The name and the address are set on every bind, so a recycled row never keeps values
        // from the device it showed before.
        helper.setText(R.id.tv_item_text_2_prefix, item.getName());
        helper.setText(R.id.tv_item_text_2_tail, item.getAddress());
    }
}
