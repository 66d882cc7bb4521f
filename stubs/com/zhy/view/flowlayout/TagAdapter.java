/*
 * Small stand-in for the flowlayout-lib library's TagAdapter (com.zhy.view.flowlayout), written for
 * this project; not the library's code. Supplies a TagFlowLayout's tag views and the positions
 * shown as selected when the tags are (re)built.
 */
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class TagAdapter<T> {

    private final List<T> mData;
    final Set<Integer> mPreSelected = new HashSet<>();
    TagFlowLayout mLayout;

    public TagAdapter(List<T> data) {
        mData = data;
    }

    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    public T getItem(int position) {
        return mData.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    /** 设置默认选中的位置，并重建标签 */
    public void setSelectedList(Set<Integer> positions) {
        mPreSelected.clear();
        mPreSelected.addAll(positions);
        notifyDataChanged();
    }

    public void notifyDataChanged() {
        if (mLayout != null) mLayout.changeAdapter();
    }
}
