/*
 * Shows network nodes as rows with the role, the address, the TEI, and a count of the stations
 * below each node. The count pairs the number of direct children with the total number of
 * descendants, found by walking the child lists. A flag icon is shown only for nodes that have
 * children.
 */
package com.cyreria.operation.ui.debug.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.cyreria.operation.R;
import com.cyreria.operation.protocol.gdw3762.NodeInformation;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.List;

public class NodeInfoAdapter2 extends BaseQuickAdapter<NodeInformation, BaseViewHolder> {

    public NodeInfoAdapter2(List<NodeInformation> data) {
        super(R.layout.cld_node_info, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, NodeInformation item) {
        helper.setText(R.id.tvMeterid, item.getSimpleNodeRole())
                .setText(R.id.tvUserNo, item.getAddress())
                .setText(R.id.tvMeterids, "TEI:" + item.getNodeId());

        // With no children both counts stay 0, so the row reads "STA:0/0".
        List<NodeInformation> nextNodes = item.getChildList();
        int staNode = 0;
        int staAll = 0;
        if (!FrameUtil.isEmpty(nextNodes)) {
            staNode = nextNodes.size();
            // For example, take two children where the first has three children and one of those
            // has one child. The direct count is 2, the total is 2 + 3 + 1 = 6, and the row shows
            // "STA:2/6".
            staAll = calculateAllChildSize(staNode, nextNodes);
        }
        helper.setText(R.id.tvUserNos, "STA:" + staNode + "/" + staAll);

        ImageView ivNode = helper.getView(R.id.ivFlag);
        // Visibility is set in both branches so a recycled row does not keep the icon of a node
        // that had children.
        if (item.getChildList() != null && item.getChildList().size() > 0) {
            ivNode.setVisibility(View.VISIBLE);
        } else {
            ivNode.setVisibility(View.GONE);
        }
    }

    // Adds the sizes of all descendant child lists to the given count
    private int calculateAllChildSize(int size, List<NodeInformation> childs) {
        // Each level adds its own list size to the running count and then recurses into any
        // non-empty child list. This counts every descendant at any depth, and a leaf adds
        // nothing.
        for (NodeInformation node : childs) {
            List<NodeInformation> nextNodes = node.getChildList();
            if (!FrameUtil.isEmpty(nextNodes)) {
                size += calculateAllChildSize(nextNodes.size(), nextNodes);
            }
        }
        return size;
    }
}
