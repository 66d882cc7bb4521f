/*
 * Shows each rotation point as one row with its address and active-power reading, coloured to show
 * its state. The address is blue when the point is online and gray when offline. The power text
 * picks its colour by matching it against fixed outcomes.
 */
package com.cyreria.operation.ui.debug.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.cyreria.operation.R;
import com.cyreria.operation.model.data.RotationPoint;
import com.cyreria.operation.utils.ResourceUtil;

import java.util.List;

public class ConcurrentPointAdapter extends BaseQuickAdapter<RotationPoint, BaseViewHolder> {
    public ConcurrentPointAdapter(List<RotationPoint> data) {
        super(R.layout.item_meter_read, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, RotationPoint item) {
        helper.setText(R.id.tv_item_meter_read_address, item.getPointAddr()).setText(R.id.tv_item_meter_read_power, item.getActivePoweer());
        TextView tvAddress = helper.getView(R.id.tv_item_meter_read_address);
        // Both branches set a colour because recycled rows would otherwise keep the previous
        // point's colour.
        if (item.isOnline()) {
            tvAddress.setTextColor(ResourceUtil.getColor(R.color.blue));
        } else {
            tvAddress.setTextColor(ResourceUtil.getColor(R.color.gray_666));
        }
        TextView tvPower = helper.getView(R.id.tv_item_meter_read_power);
        String power = item.getActivePoweer();
        // An empty reading is red, the localized timeout text is gray, the localized fail text is
        // red, and any other value counts as a real reading and is green. The match is exact, so
        // callers must store exactly these resource strings for the special colours to apply.
        if ("".equals(power)) {
            tvPower.setTextColor(ResourceUtil.getColor(R.color.red));
        } else if (ResourceUtil.getString(R.string.timeout).equals(power)) {
            tvPower.setTextColor(ResourceUtil.getColor(R.color.gray_666));
        } else if (ResourceUtil.getString(R.string.fail).equals(power)) {
            tvPower.setTextColor(ResourceUtil.getColor(R.color.red));
        } else {
            tvPower.setTextColor(ResourceUtil.getColor(R.color.green));
        }
    }
}
