/*
 * Lists neighbour node values, labelling each row by its position and showing its flag value. A
 * value below one gets a localized suffix marking it as out of range.
 */
package com.cyreria.operation.ui.debug.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.cyreria.operation.R;
import com.cyreria.operation.utils.ResourceUtil;

import java.util.List;

public class MultiNetworkAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    public MultiNetworkAdapter(List<Integer> data) {
        super(R.layout.item_text_2, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Integer item) {
        int position = helper.getLayoutPosition();
        // The label counts from one, so the first row is the neighbour-node text followed by 1.
        helper.setText(R.id.tv_item_text_2_prefix, ResourceUtil.getString(R.string.neighbor_node) + (position + 1));
        String flag;
        // For example 0 shows as "0" followed by the suffix, while 5 shows as plain "5".
        if (item < 1) {
            flag = item + ResourceUtil.getString(R.string.invalid_scope_tail);
        } else {
            flag = item.toString();
        }
        helper.setText(R.id.tv_item_text_2_tail, ResourceUtil.getString(R.string.prefix_node_flag) + flag);
    }
}
