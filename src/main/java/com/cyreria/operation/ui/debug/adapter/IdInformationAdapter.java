/*
 * Lists ID information records, one row per node. Each field is written into a localized template
 * string with String.format, so the labels come from the resources and only the values come from
 * the record.
 */
package com.cyreria.operation.ui.debug.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.cyreria.operation.R;
import com.cyreria.operation.protocol.gdw3762.afn10.IdInformation;
import com.cyreria.operation.utils.ResourceUtil;

import java.util.List;

public class IdInformationAdapter extends BaseQuickAdapter<IdInformation, BaseViewHolder> {

    public IdInformationAdapter(List<IdInformation> data) {
        super(R.layout.item_information_id, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, IdInformation item) {
        // Each template must hold exactly one format slot that fits the value passed in, or
        // String.format throws or leaves text unfilled.
        helper.setText(R.id.tv_item_id_address,
                String.format(ResourceUtil.getString(R.string.id_node_address), item.getAddress()));
        helper.setText(R.id.tv_item_id_vendor,
                String.format(ResourceUtil.getString(R.string.id_node_vendor), item.getVendorCode()));
        helper.setText(R.id.tv_item_id_update_state,
                String.format(ResourceUtil.getString(R.string.id_node_update_state), item.getUpdateState()));
        helper.setText(R.id.tv_item_id_type,
                String.format(ResourceUtil.getString(R.string.id_node_module_type), item.getModuleType()));
        helper.setText(R.id.tv_item_id_id,
                String.format(ResourceUtil.getString(R.string.id_node_id), item.getId()));
    }
}
