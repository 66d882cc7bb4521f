/*
 * Lists rotation points for an upgrade selection screen. Each row shows the address, the vendor
 * information and the version, and the point-number view is always hidden. A row's background is
 * green while its item is marked checked and white otherwise.
 */
package com.cyreria.operation.ui.debug.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.cyreria.operation.R;
import com.cyreria.operation.model.data.RotationPoint;

import java.util.List;

public class PromoteAdapter extends BaseQuickAdapter<RotationPoint, BaseViewHolder> {

    public PromoteAdapter(List<RotationPoint> data) {
        super(R.layout.item_rotation_promote, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, RotationPoint item) {
        helper.getView(R.id.tvPointNo).setVisibility(View.GONE);
        // Concatenating with "" turns the address and version into strings before they are set as
        // text.
        helper.setText(R.id.tvPointAddr, "" + item.getPointAddr())
              .setText(R.id.tv_manufacturers_info, item.getManufacturersInfo())
              .setText(R.id.tv_version, "" + item.getVersion());
        LinearLayout llParent = helper.getView(R.id.lv_promote_item);
        CheckBox cb = helper.getView(R.id.cb_promote_item);
        // The checkbox takes its state from the item each time, so the item's checked flag is the
        // only record of selection. Binding does not write the box's state back to the item.
        cb.setChecked(item.isChecked());
        // Both backgrounds are set explicitly, so a recycled row never keeps the highlight of the
        // item it showed before.
        if (cb.isChecked()) {
            llParent.setBackgroundResource(R.color.green_light);
        } else {
            llParent.setBackgroundResource(R.color.white);
        }
    }
}
