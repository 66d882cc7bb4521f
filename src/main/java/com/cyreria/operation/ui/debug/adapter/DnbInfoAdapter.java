/*
 * Fills each row of a list with the address of a rotation point, placed in the single text field
 * the row layout uses.
 */
package com.cyreria.operation.ui.debug.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.cyreria.operation.R;
import com.cyreria.operation.model.data.RotationPoint;

import java.util.List;

public class DnbInfoAdapter extends BaseQuickAdapter<RotationPoint, BaseViewHolder> {

    public DnbInfoAdapter(List<RotationPoint> data) {
        super(R.layout.cld_dnb_info, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, RotationPoint item) {
        helper.setText(R.id.tvMeterid, item.getPointAddr());
    }
}
