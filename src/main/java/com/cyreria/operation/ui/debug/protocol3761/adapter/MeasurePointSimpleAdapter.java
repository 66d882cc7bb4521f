/*
 * Binds each MeasurePointSimple to the shared sub-node row layout, hiding the belong and protocol
 * columns and filling the two remaining text views.
 */
package com.cyreria.operation.ui.debug.protocol3761.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.cyreria.operation.R;
import com.cyreria.operation.ui.debug.model.MeasurePointSimple;

import java.util.List;

public class MeasurePointSimpleAdapter extends BaseQuickAdapter<MeasurePointSimple, BaseViewHolder> {

    public MeasurePointSimpleAdapter(List<MeasurePointSimple> data) {
        super(R.layout.item_sub_node, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MeasurePointSimple item) {
        helper.setGone(R.id.tv_item_sub_node_belong, true);
        helper.setGone(R.id.tv_item_sub_node_protocol, true);
        // The view named for phase receives the address, and the view named for address receives
        // the communication protocol.
        helper.setText(R.id.tv_item_sub_node_phase, item.getAddress());
        helper.setText(R.id.tv_item_sub_node_address, item.getCommProtocol());
    }
}
