/*
 * Small stand-in for the flowlayout-lib library's TagFlowLayout (com.zhy.view.flowlayout), written
 * for this project; not the library's code. Builds its tags from a TagAdapter; a tap toggles a tag's
 * selection (with a max-select count of 1 the previous tag is cleared, with a larger count further
 * tags are refused once it is reached, -1 means no limit) and then calls the OnTagClickListener.
 * The count comes from setMaxSelectCount or the layout attribute "max_select". Each tag view is
 * wrapped in a Checkable frame whose checked and selected state the tag view duplicates, so a
 * state_checked or state_selected background shows the selection.
 */
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.FrameLayout;

import java.util.HashSet;
import java.util.Set;

public class TagFlowLayout extends FlowLayout {

    private TagAdapter<?> mAdapter;
    private int mMaxSelect = -1;
    private final Set<Integer> mSelected = new HashSet<>();
    private OnTagClickListener mOnTagClickListener;

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("max_select".equals(attrs.getAttributeName(i))) mMaxSelect = attrs.getAttributeIntValue(i, -1);
        }
    }

    public void setMaxSelectCount(int count) {
        mMaxSelect = count;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        mOnTagClickListener = listener;
    }

    public void setAdapter(TagAdapter<?> adapter) {
        mAdapter = adapter;
        adapter.mLayout = this;
        changeAdapter();
    }

    void changeAdapter() {
        removeAllViews();
        mSelected.clear();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View view = getView(mAdapter, i);
            TagView tag = new TagView(getContext());
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            view.setDuplicateParentStateEnabled(true);
            tag.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            addView(tag, lp == null ? generateDefaultLayoutParams() : lp);
            if (mAdapter.mPreSelected.contains(i)) setChecked(tag, i, true);
            final int position = i;
            tag.setOnClickListener(v -> {
                toggle(tag, position);
                if (mOnTagClickListener != null) mOnTagClickListener.onTagClick(tag, position, this);
            });
        }
    }

    private <T> View getView(TagAdapter<T> adapter, int position) {
        return adapter.getView(this, position, adapter.getItem(position));
    }

    private void toggle(TagView tag, int position) {
        if (tag.isChecked()) {
            setChecked(tag, position, false);
            return;
        }
        if (mMaxSelect == 1 && mSelected.size() == 1) {
            int old = mSelected.iterator().next();
            setChecked((TagView) getChildAt(old), old, false);
        } else if (mMaxSelect > 0 && mSelected.size() >= mMaxSelect) {
            return;
        }
        setChecked(tag, position, true);
    }

    private void setChecked(TagView tag, int position, boolean checked) {
        tag.setChecked(checked);
        if (checked) mSelected.add(position);
        else mSelected.remove(position);
    }

    /** 可选中的标签外框 */
    private static class TagView extends FrameLayout implements Checkable {
        private static final int[] CHECKED = {android.R.attr.state_checked};
        private boolean mChecked;

        TagView(Context context) {
            super(context);
        }

        @Override
        protected int[] onCreateDrawableState(int extraSpace) {
            int[] state = super.onCreateDrawableState(extraSpace + 1);
            return mChecked ? mergeDrawableStates(state, CHECKED) : state;
        }

        @Override
        public void setChecked(boolean checked) {
            mChecked = checked;
            setSelected(checked);
            refreshDrawableState();
        }

        @Override
        public boolean isChecked() {
            return mChecked;
        }

        @Override
        public void toggle() {
            setChecked(!mChecked);
        }
    }
}
