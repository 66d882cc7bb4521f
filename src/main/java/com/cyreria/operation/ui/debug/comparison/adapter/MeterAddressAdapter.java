/*
 * Binds each RotationPoint's point address to the single text view of a compact list row, so a
 * list of meter points shows one address per row.
 */
package com.cyreria.operation.ui.debug.comparison.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.cyreria.operation.R;
import com.cyreria.operation.model.data.RotationPoint;

import java.util.List;

/**
 * 表地址 显示适配
 */
public class MeterAddressAdapter extends BaseQuickAdapter<RotationPoint, BaseViewHolder> {

    public MeterAddressAdapter(List<RotationPoint> list) {
        super(R.layout.item_meter_address_low_height, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, RotationPoint item) {
        String addr = item.getPointAddr();
        // A null or empty address is set as an empty string, so the row shows blank text.
        if(TextUtils.isEmpty(addr)) {
            addr = "";
        }
        helper.setText(R.id.tv_item_meter_address_low_height, addr);
    }
}
