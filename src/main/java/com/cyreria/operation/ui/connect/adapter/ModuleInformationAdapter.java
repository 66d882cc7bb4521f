/*
 * Shows PeripheralInformationItem entries as label and value rows in the item_text_2 layout. The
 * label goes in the prefix view and the value goes in the tail view.
 */
package com.cyreria.operation.ui.connect.adapter;

import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.cyreria.operation.R;
import com.cyreria.operation.ui.model.PeripheralInformationItem;

import java.util.List;

public class ModuleInformationAdapter extends BaseQuickAdapter<PeripheralInformationItem, BaseViewHolder> {

    public ModuleInformationAdapter(List<PeripheralInformationItem> information) {
        super(R.layout.item_text_2, information);
    }

    @Override
    protected void convert(BaseViewHolder helper, PeripheralInformationItem item) {
        // The gray colour is applied on every bind, so each row's label is gray whether the row is
        // new or recycled, and the tail keeps its layout colour.
        helper.setTextColor(R.id.tv_item_text_2_prefix, Color.GRAY);
        helper.setText(R.id.tv_item_text_2_prefix, item.getPrefix());
        helper.setText(R.id.tv_item_text_2_tail, item.getValue());
    }
}
