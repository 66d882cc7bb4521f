/*
 * Fills cld_node_info rows for the nodes of one sub level of the topology. Each row shows the
 * simple role, the address, a "TEI:id" label, a "STA:direct/total" descendant count from the
 * recursive calculateAllChildSize, and an arrow that is shown only when the node has children.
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

/**
 * 父节点集Adapter
 */
public class TopologyNodeSubAdapter extends BaseQuickAdapter<NodeInformation, BaseViewHolder> {

    public TopologyNodeSubAdapter(List<NodeInformation> data) {
        super(R.layout.cld_node_info, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, NodeInformation item) {
        // The "" prefix makes a null role or address render as "null" instead of passing null to
        // setText.
        helper.setText(R.id.tvMeterid, "" + item.getSimpleNodeRole());
        helper.setText(R.id.tvUserNo, "" + item.getAddress());
        helper.setText(R.id.tvMeterids, "TEI:".concat(String.valueOf(item.getNodeId())));

        List<NodeInformation> childList = item.getChildList();
        int topologySize = 0;
        int allChildSize = 0;
        // Counts stay 0 for a node whose child list FrameUtil.isEmpty reports empty.
        if (!FrameUtil.isEmpty(childList)) {
            topologySize = childList.size();
            allChildSize = calculateAllChildSize(topologySize, childList);
        }
        helper.setText(R.id.tvUserNos, "STA:" + topologySize + "/" + allChildSize);

        // 有子节点时显示箭头
        ImageView arrow = helper.getView(R.id.ivFlag);
        if (item.getChildList() != null && item.getChildList().size() > 0) {
            arrow.setVisibility(View.VISIBLE);
        } else {
            // GONE removes the arrow and its space for leaf nodes.
            arrow.setVisibility(View.GONE);
        }
    }


    /**
     * Result is the direct count plus every nested child list size. Example: one child with two
     * children of its own, each a leaf, gives 1 + 2 = 3, shown as "STA:1/3". Each level adds a
     * stack frame.
     */
    private int calculateAllChildSize(int rootSize, List<NodeInformation> childList) {
        int result = rootSize;
        for (NodeInformation nodeInformation : childList) {
            List<NodeInformation> childInformation = nodeInformation.getChildList();
            if ( ! FrameUtil.isEmpty(childInformation)) {
                result += calculateAllChildSize(childInformation.size(), childInformation);
            }
        }

        return result;
    }
}
