/*
 * Turns home menu entries into grid cells. Each cell shows the entry's name and sets its icon from
 * the drawable resource the entry supplies.
 */
package com.cyreria.operation.ui.debug.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.cyreria.operation.R;
import com.cyreria.operation.ui.debug.model.HomeMenu;

import java.util.List;

public class GridMenuAdapter extends BaseQuickAdapter<HomeMenu, BaseViewHolder> {

    public GridMenuAdapter(List<HomeMenu> data) {
        super(R.layout.item_menu_home, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeMenu item) {
        helper.setText(R.id.tv_menu_name, item.getMenuName());
        helper.setImageResource(R.id.iv_menu_icon, item.getMenuIconRes());
    }
}
