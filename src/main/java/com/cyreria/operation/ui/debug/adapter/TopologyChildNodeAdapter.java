/*
 * Binds each topology node to a row of item_topology_structure. The row shows the role number, the
 * address, a "TEI:id" label, a "STA:direct/total" count of the node's descendants and an arrow
 * that marks whether the node has children. convert fills the row and calls the recursive
 * calculateAllChildSize to count every level below the node.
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

public class TopologyChildNodeAdapter extends BaseQuickAdapter<NodeInformation, BaseViewHolder> {

    public TopologyChildNodeAdapter(List<NodeInformation> data) {
        super(R.layout.item_topology_structure, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, NodeInformation item) {
        helper.setText(R.id.tv_item_topology_structure_role, String.valueOf(item.getNodeRole()));
        helper.setText(R.id.tv_item_topology_structure_address, item.getAddress());
        helper.setText(R.id.tv_item_topology_structure_tei, "TEI:".concat(String.valueOf(item.getNodeId())));

        List<NodeInformation> childList = item.getChildList();
        int topologySize = 0;
        int allChildSize = 0;
        // Both counts stay 0 when FrameUtil.isEmpty reports no child list, so a leaf row reads
        // "STA:0/0".
        if (!FrameUtil.isEmpty(childList)) {
            topologySize = childList.size();
            allChildSize = calculateAllChildSize(topologySize, childList);
        }
        helper.setText(R.id.tv_item_topology_structure_child, "STA:" + topologySize + "/" + allChildSize);

        // 有子节点时显示箭头
        ImageView arrow = helper.getView(R.id.iv_item_topology_structure_child_flag);
        // INVISIBLE hides the arrow but keeps its space, so the row layout does not shift between
        // nodes with and without children.
        if (item.getChildList() != null && item.getChildList().size() > 0) {
            arrow.setVisibility(View.VISIBLE);
        } else {
            arrow.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Returns rootSize plus the size of every deeper child list, counted depth-first. Example:
     * children [A, B], where A has [C, D] and C has [E], gives 2 + (2 + 1) = 5, shown as
     * "STA:2/5". Recursion depth equals tree depth, and the child links must not loop back.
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
