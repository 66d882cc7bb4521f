/*
 * Lists phase information records as a table, with the title block and divider shown only on the
 * row at layout position 0. Each row shows the address, the meter type, the phase, the description
 * of an abnormal circuit and the three-phase sequence.
 */
package com.cyreria.operation.ui.debug.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.cyreria.operation.R;
import com.cyreria.operation.protocol.gdw3762.afn10.PhaseInformation;

import java.util.List;

public class PhaseInformationSimpleAdapter extends BaseQuickAdapter<PhaseInformation, BaseViewHolder> {

    public PhaseInformationSimpleAdapter(List<PhaseInformation> data) {
        super(R.layout.item_phase_simple, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PhaseInformation item) {
        View llTitle = helper.getView(R.id.ll_item_phase_title);
        int position = helper.getLayoutPosition();
        // Both branches set the title and divider state, because recycled holders would otherwise
        // keep a header row's title in the middle of the list.
        if (position != 0) {
            llTitle.setVisibility(View.GONE);
            helper.setVisible(R.id.divider_item_phase_simple, false);
        } else {
            // The title view is made visible directly and again through the helper; both calls end
            // in the same visible state.
            llTitle.setVisibility(View.VISIBLE);
            helper.setVisible(R.id.ll_item_phase_title, true);
            helper.setVisible(R.id.divider_item_phase_simple, true);
        }
        helper.setText(R.id.tv_item_phase_simple_address, item.getAddress());
        helper.setText(R.id.tv_item_phase_simple_category, item.getMeterType());
        helper.setText(R.id.tv_item_phase_simple_phase, item.getMeterPhase());
        helper.setText(R.id.tv_item_phase_simple_error, item.getAbnormalCircuitDescription());
        helper.setText(R.id.tv_item_phase_simple_sequence, item.getTriphaseSequence());
    }
}
