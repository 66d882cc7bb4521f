/*
 * Shows version statistics rows: each row gives the vendor chip code with its readable
 * description, a firmware version, and how many devices report that vendor and version.
 */
package com.cyreria.operation.ui.debug.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.cyreria.operation.R;
import com.cyreria.operation.model.VersionStatisticsBean;
import com.cyreria.operation.utils.ModelUtils;

import java.util.List;

public class PromoteVersionStatisticsAdapter extends BaseQuickAdapter<VersionStatisticsBean, BaseViewHolder> {

    public PromoteVersionStatisticsAdapter(List<VersionStatisticsBean> data) {
        super(R.layout.item_promote_statistics, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, VersionStatisticsBean item) {
        String chipCode = item.getManufacturersInfo();
        // The raw code is shown with its looked-up description after it; the version and count are
        // turned into text by concatenating with "".
        helper.setText(R.id.tv_manufacturers_info, chipCode + ModelUtils.moduleVendorCodeDes(chipCode))
              .setText(R.id.tv_version, "" + item.getVersion())
              .setText(R.id.tv_count, "" + item.getCount());
    }
}
