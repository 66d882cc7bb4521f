/*
 * Shows each monitor message string as one row of the shared two-text layout. The whole message
 * goes into the first text and the tail text is hidden.
 */
package com.cyreria.operation.ui.debug.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.cyreria.operation.R;

import java.util.List;

public class MonitorAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public MonitorAdapter(List<String> data) {
        super(R.layout.item_text_2, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_item_text_2_prefix, item);
        helper.setVisible(R.id.tv_item_text_2_tail, false);
    }
}
