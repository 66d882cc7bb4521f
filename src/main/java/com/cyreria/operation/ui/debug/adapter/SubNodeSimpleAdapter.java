/*
 * Reuses the sub-node row layout for simple sub-node entries, showing only the address and
 * communication text. The belong and protocol columns are always hidden.
 */
package com.cyreria.operation.ui.debug.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.cyreria.operation.R;
import com.cyreria.operation.ui.debug.model.SubnodeAdditionSimple;

import java.util.List;

public class SubNodeSimpleAdapter extends BaseQuickAdapter<SubnodeAdditionSimple, BaseViewHolder> {

    public SubNodeSimpleAdapter(List<SubnodeAdditionSimple> data) {
        super(R.layout.item_sub_node, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SubnodeAdditionSimple item) {
        // These are hidden on every bind, so no branch is needed to restore them in recycled
        // holders.
        helper.setGone(R.id.tv_item_sub_node_belong, true);
        helper.setGone(R.id.tv_item_sub_node_protocol, true);
        helper.setText(R.id.tv_item_sub_node_phase, item.getAddress()).setText(R.id.tv_item_sub_node_address, item.getCommunicationString());
    }
}
