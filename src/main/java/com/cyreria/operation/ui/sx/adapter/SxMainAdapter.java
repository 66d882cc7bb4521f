/*
 * Shows a list of strings, putting each string into the text view of one row inflated from a fixed
 * layout.
 */
package com.cyreria.operation.ui.sx.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.cyreria.operation.R;

import java.util.List;

public class SxMainAdapter extends BaseQuickAdapter<String,BaseViewHolder> {

    public SxMainAdapter(List<String> data) {
        super(R.layout.layout_vertical_linear_item_text,data);
    }

    @Override
    protected void convert(BaseViewHolder holder, String item) {
        // Runs once per row; no other view in the row is touched.
        holder.setText(R.id.tv_item_vertical_linear,item);
    }
}
