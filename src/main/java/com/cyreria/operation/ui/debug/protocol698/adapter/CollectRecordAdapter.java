/*
 * Binds each CollectRecord in the list to one item_collect_configuration_unit row.
 * BaseQuickAdapter calls convert once for every row it displays.
 */
package com.cyreria.operation.ui.debug.protocol698.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.cyreria.operation.R;
import com.cyreria.operation.protocol.dlt698.appClass.CollectRecord;

import java.util.List;

public class CollectRecordAdapter extends BaseQuickAdapter<CollectRecord, BaseViewHolder> {

    public CollectRecordAdapter(List<CollectRecord> data) {
        super(R.layout.item_collect_configuration_unit, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CollectRecord item) {
        // The setText calls chain on the same holder. The protocol column asks the record to
        // describe its own protocolEnum value.
        helper.setText(R.id.tv_item_collect_config_serial, item.getConfigSerial())
                .setText(R.id.tv_item_collect_config_address, item.getCommunicationAddress())
                .setText(R.id.tv_item_collect_config_protocol, item.getProtocolDes(item.protocolEnum()));
    }
}
