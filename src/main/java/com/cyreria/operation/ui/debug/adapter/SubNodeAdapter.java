/*
 * Lists sub-node records in one of two layouts chosen by the isZJ flag. With the flag set, the
 * protocol column is hidden and the belong column shows the record's belong value. Otherwise the
 * protocol column shows the phase origin and the belong column repeats the address. The flag is
 * read each time a row is bound.
 */
package com.cyreria.operation.ui.debug.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.cyreria.operation.R;
import com.cyreria.operation.protocol.gdw3762.afn10.SubNodeInformation;

import java.util.List;

public class SubNodeAdapter extends BaseQuickAdapter<SubNodeInformation, BaseViewHolder> {

    private boolean isZJ;

    public SubNodeAdapter(List<SubNodeInformation> data, boolean isZJ) {
        super(R.layout.item_sub_node, data);
        this.isZJ = isZJ;
    }

    public void setZj(boolean zj) {
        // Only changes the flag; rows already on screen keep their old layout until they are bound
        // again.
        isZJ = zj;
    }

    @Override
    protected void convert(BaseViewHolder helper, SubNodeInformation item) {
        helper.setText(R.id.tv_item_sub_node_phase, item.getAddress()).setText(R.id.tv_item_sub_node_address, item.getCommunicationString());
        // The protocol view is made gone here and visible in the other branch, so a recycled
        // holder never carries over the wrong column.
        if (isZJ) {
            View v = helper.getView(R.id.tv_item_sub_node_protocol);
            v.setVisibility(View.GONE);
            helper.setText(R.id.tv_item_sub_node_belong, item.getBelong());
        } else {
            helper.getView(R.id.tv_item_sub_node_protocol).setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_item_sub_node_protocol, item.getPhaseOriginString());
            helper.setText(R.id.tv_item_sub_node_belong, item.getAddress());
        }
    }

    public void setNewData(List<SubNodeInformation> data, boolean isZJ) {
        // The flag is set before the new list is handed over, so the binding that follows uses the
        // matching layout.
        this.isZJ = isZJ;
        super.setNewInstance(data);
    }
}
