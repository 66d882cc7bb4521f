/*
 * Binds top-level topology nodes to cld_node_info rows. Each row shows the simple role, the
 * address, a "TEI : id" label, a "STA:direct/total" descendant count computed by the recursive
 * calculateAllChildSize, and an arrow that is removed entirely for nodes without children.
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
public class TopologyNodeMainAdapter extends BaseQuickAdapter<NodeInformation, BaseViewHolder> {

    public TopologyNodeMainAdapter(List<NodeInformation> data) {
        super(R.layout.cld_node_info, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, NodeInformation item) {
        // Concatenating with "" turns a null role or address into the text "null" instead of
        // handing null to setText.
        helper.setText(R.id.tvMeterid, "" + item.getSimpleNodeRole());
        helper.setText(R.id.tvUserNo, "" + item.getAddress());
        helper.setText(R.id.tvMeterids, "TEI : " + item.getNodeId());

        List<NodeInformation> childList = item.getChildList();
        int topologySize = 0;
        int allChildSize = 0;
        // A missing or empty child list leaves both counts at 0, giving "STA:0/0".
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
            // GONE, unlike INVISIBLE, also frees the arrow's space in the row.
            arrow.setVisibility(View.GONE);
        }
    }


    /**
     * Adds rootSize to the size of each deeper child list, depth-first. Example: children [A, B],
     * where A has three children and B none, gives 2 + 3 = 5. Recursion depth follows tree depth,
     * so the child links must form a tree.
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
