/*
 * Binds chip information records to rows of a list, one row per record. Only the row at layout
 * position 0 shows the column title block and its divider, so the list reads as a table with a
 * single header. Each row shows the address, type description, software version and vendor code,
 * with a readable vendor name appended to the code.
 */
package com.cyreria.operation.ui.debug.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.cyreria.operation.R;
import com.cyreria.operation.protocol.gdw3762.afn10.ChipInformation;
import com.cyreria.operation.utils.ModelUtils;

import java.util.List;

public class ChipInformationAdapter extends BaseQuickAdapter<ChipInformation, BaseViewHolder> {

    public ChipInformationAdapter(List<ChipInformation> data) {
        super(R.layout.item_information_chip, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ChipInformation item) {
        View llTitle = helper.getView(R.id.ll_item_chip_title);
        int position = helper.getLayoutPosition();
        // Holders are recycled, so both branches must set the title and divider state; otherwise a
        // reused header holder would keep its title lower in the list.
        if (position != 0) {
            llTitle.setVisibility(View.GONE);
            helper.setVisible(R.id.divider_item_chip_simple, false);
        } else {
            helper.setVisible(R.id.ll_item_chip_title, true);
            helper.setVisible(R.id.divider_item_chip_simple, true);
        }
        helper.setText(R.id.tv_item_chip_simple_address, item.getAddress());
        helper.setText(R.id.tv_item_chip_simple_vendor, item.getTypeDescription());
        helper.setText(R.id.tv_item_chip_simple_version, item.getChipSoftwareVersion());
        // The raw vendor code stays in front and the looked-up description is appended to it, so
        // both appear in one field.
        helper.setText(R.id.tv_item_chip_simple_id, item.getVendorCode() + ModelUtils.moduleVendorCodeDes(item.getVendorCode()));
    }
}
