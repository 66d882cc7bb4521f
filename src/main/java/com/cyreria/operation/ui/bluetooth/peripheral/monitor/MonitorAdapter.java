/*
 * Binds MonitorCsv rows into the item_text_2 layout for a list of monitor messages, showing each
 * row's display string in the prefix view.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.monitor;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.cyreria.operation.R;
import com.cyreria.operation.ui.debug.model.MonitorCsv;

import java.util.List;

/**
 * 监控报文适配器
 */
public class MonitorAdapter extends BaseQuickAdapter<MonitorCsv, BaseViewHolder> {

    public MonitorAdapter(List<MonitorCsv> data) {
        super(R.layout.item_text_2, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, MonitorCsv item) {
        // The tail view is hidden on every bind, so only the prefix text is shown.
        holder.getView(R.id.tv_item_text_2_tail).setVisibility(View.GONE);
        holder.setText(R.id.tv_item_text_2_prefix, item.toShowString());
    }
}
