/*
 * Renders each TaskDataModel as a grey text row in the item_ic_name layout, showing the model's
 * name.
 */
package com.cyreria.operation.ui.debug.protocol3761.adapter;

import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.cyreria.operation.R;
import com.cyreria.operation.ui.debug.protocol3761.model.TaskDataModel;

import java.util.List;

public class TaskDataAdapter extends BaseQuickAdapter<TaskDataModel, BaseViewHolder> {

    public TaskDataAdapter(List<TaskDataModel> data) {
        super(R.layout.item_ic_name, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, TaskDataModel item) {
        helper.setTextColor(R.id.tv_item_ic_name_name, Color.GRAY);
        helper.setText(R.id.tv_item_ic_name_name, item.name());
        // The icon is hidden and the colour view shown in its place, and the row's own divider is
        // turned off. Rows are separated only by whatever decoration the list adds, as the
        // task-data screen does.
        helper.setGone(R.id.iv_item_ic_name_ic, true);
        helper.setVisible(R.id.v_item_ic_name_color_ic, true);
        helper.setVisible(R.id.view_item_ic_name_divider, false);
    }
}
