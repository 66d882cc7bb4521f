/*
 * Shows network nodes as rows with the node's short role, its address, and its TEI prefixed by the
 * text "TEI:".
 */
package com.cyreria.operation.ui.debug.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.cyreria.operation.R;
import com.cyreria.operation.protocol.gdw3762.NodeInformation;

import java.util.List;

public class NodeInfoAdapter extends BaseQuickAdapter<NodeInformation, BaseViewHolder> {

    public NodeInfoAdapter(List<NodeInformation> data) {
        super(R.layout.cld_node_info, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, NodeInformation item) {
        helper.setText(R.id.tvMeterid, item.getSimpleNodeRole())
                .setText(R.id.tvUserNo, item.getAddress())
                .setText(R.id.tvUserNos, "TEI:" + item.getNodeId());
    }
}
