/*
 * Renders each saved topology record as a two-part text row. The left part reads "concentratorId:
 * listed/total" and the right part holds the record time, with fallbacks when the ID or timestamp
 * is missing.
 */
package com.cyreria.operation.ui.debug.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.cyreria.operation.R;
import com.cyreria.operation.SPLApplication;
import com.cyreria.operation.protocol.gdw3762.NodeInformation;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.debug.model.TopologyRecord;
import com.cyreria.operation.utils.TimeUtil;

import java.util.List;

public class TopologyRecordAdapter extends BaseQuickAdapter<TopologyRecord, BaseViewHolder> {

    public TopologyRecordAdapter(List<TopologyRecord> data) {
        super(R.layout.item_text_2, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, TopologyRecord item) {
        String courtsId = item.getConcentratorId();
        // A record without its own concentrator ID shows the application-wide courtsId instead.
        if (TextUtils.isEmpty(courtsId)) {
            courtsId = SPLApplication.spl().courtsId();
        }
        int topologyTotal = item.getNodeTotal();

        List<NodeInformation> topologyList = item.getTopologyList();
        // currentTotal counts the node entries the record holds; topologyTotal is the total the
        // record reports. A record holding 3 of 10 renders as "id: 3/10".
        int currentTotal = FrameUtil.isEmpty(topologyList) ? 0 : topologyList.size();
        String prefix = courtsId.concat(": ").concat(currentTotal + "/" + topologyTotal);
        helper.setText(R.id.tv_item_text_2_prefix, prefix);

        long timeStamp = item.getTime();
        String time;
        // A zero or negative timestamp shows the current clock time instead of the record's time.
        if (timeStamp <= 0) {
            time = TimeUtil.getNowWithSeconds();
        } else {
            time = TimeUtil.getTimeWithSeconds(timeStamp);
        }
        helper.setText(R.id.tv_item_text_2_tail, time);
    }
}
