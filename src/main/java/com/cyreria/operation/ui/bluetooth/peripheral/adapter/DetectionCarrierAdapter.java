/*
 * Binds each PeripheralFunctionMenu item into the item_ic_name row, showing only its function name
 * in gray, with the color marker shown in place of the icon.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.adapter;

import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.cyreria.operation.R;
import com.cyreria.operation.ui.bluetooth.peripheral.model.PeripheralFunctionMenu;

import java.util.List;

/**
 * 检测载波adapter
 */

public class DetectionCarrierAdapter extends BaseQuickAdapter<PeripheralFunctionMenu, BaseViewHolder> {

    public DetectionCarrierAdapter(List<PeripheralFunctionMenu> data) {
        super(R.layout.item_ic_name, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PeripheralFunctionMenu item) {
        // Every row gets the same fixed styling and only the text depends on the item; the icon is
        // removed with setGone, while the divider is only hidden through setVisible.
        helper.setTextColor(R.id.tv_item_ic_name_name, Color.GRAY);
        helper.setText(R.id.tv_item_ic_name_name, item.functionName());
        helper.setGone(R.id.iv_item_ic_name_ic, true);
        helper.setVisible(R.id.v_item_ic_name_color_ic, true);
        helper.setVisible(R.id.view_item_ic_name_divider, false);
    }

}
