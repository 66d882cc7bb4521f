/*
 * Fills item_topology_structure rows for a list of parent nodes with only the role number, address
 * and "TEI:id" label. It shows no descendant count and leaves the arrow view untouched.
 */
package com.cyreria.operation.ui.debug.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.cyreria.operation.R;
import com.cyreria.operation.protocol.gdw3762.NodeInformation;

import java.util.List;

/**
 * 父节点集Adapter
 */
public class TopologyParentNodeAdapter extends BaseQuickAdapter<NodeInformation, BaseViewHolder> {

    public TopologyParentNodeAdapter(List<NodeInformation> data) {
        super(R.layout.item_topology_structure, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, NodeInformation item) {
        helper.setText(R.id.tv_item_topology_structure_role, String.valueOf(item.getNodeRole()));
        helper.setText(R.id.tv_item_topology_structure_address, item.getAddress());
        helper.setText(R.id.tv_item_topology_structure_tei, "TEI:".concat(String.valueOf(item.getNodeId())));
    }
}
