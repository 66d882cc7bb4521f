/*
 * Lists metering points as table rows, with the column title block shown only on the row at layout
 * position 0. Each row shows a serial number, the meter number, the address, the point type and
 * the wiring mode. The adapter also implements the library's load-more module, so the list can ask
 * for further pages at its end.
 */
package com.cyreria.operation.ui.debug.adapter;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.cyreria.operation.R;
import com.cyreria.operation.protocol.gdw3761.AmmeterPoint;
import com.cyreria.operation.utils.ResourceUtil;

import java.util.List;

public class MeasurePointAdapter extends BaseQuickAdapter<AmmeterPoint, BaseViewHolder> implements LoadMoreModule {

    public MeasurePointAdapter(List<AmmeterPoint> data) {
        super(R.layout.item_measure_point, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, AmmeterPoint item) {
        int position = helper.getLayoutPosition();
        // Recycled holders keep their last visibility, so the header row must show the title again
        // and every other row must hide it.
        if (position == 0) {
            helper.setVisible(R.id.rl_item_measure_point_title, true);
        } else {
            View title = helper.getView(R.id.rl_item_measure_point_title);
            if (title.getVisibility() != View.GONE) {
                title.setVisibility(View.GONE);
            }
        }
        // The serial is counted from one, so position 4 shows "5"; it follows list order, not the
        // meter number.
        String serial = String.valueOf(position + 1);
        String number = String.valueOf(item.getMeterNo());

        helper.setText(R.id.tv_item_measure_point_serial, serial)
                .setText(R.id.tv_item_measure_point_number, number).setText(R.id.tv_item_measure_point_address, item.getAddress())
                .setText(R.id.tv_item_measure_point_address_2, item.getPointType()).setText(R.id.tv_item_measure_point_line_mode, item.getWiringModeStr());
        TextView pointTypeText = helper.getView(R.id.tv_item_measure_point_address_2);
        // The colour is reset on every bind so this field stays black even in a recycled holder.
        pointTypeText.setTextColor(ResourceUtil.getColor(R.color.black));
    }
}
