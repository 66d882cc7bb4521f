/*
 * Shows a two-part row inflated from a layout, a head label and a tail result text. Callers set
 * both texts, read the tail back trimmed and swap the tail's background resource.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyreria.operation.R;

/**
 * General UI attribute wrapping
 */
public class GeneralItemView extends RelativeLayout {

    private TextView mHeadText;
    private TextView mTailText;

    public GeneralItemView(Context context) {
        this(context, null);
    }

    public GeneralItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GeneralItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // With attachToRoot true the row's views become children of this layout; a lookup returns
        // null if the layout lacks the id, which every setter checks.
        View container = LayoutInflater.from(getContext()).inflate(R.layout.view_peripheral_general_item, this, true);
        mHeadText = container.findViewById(R.id.tv_peripheral_general_head);
        mTailText = container.findViewById(R.id.tv_peripheral_general_tail);
    }

    public void setPrefix(CharSequence text) {
        if (mHeadText != null) {
            mHeadText.setText(text);
        }
    }

    public void setResult(CharSequence text) {
        if (mTailText != null) {
            mTailText.setText(text);
        }
    }

    /**
     * Returns an empty string rather than null when the tail view is missing, and strips
     * surrounding spaces otherwise.
     */
    public String getResultStr() {
        return mTailText == null ? "" : mTailText.getText().toString().trim();
    }

    public void setTailBackgroudRes(int res) {
        if (mTailText != null) {
            mTailText.setBackgroundResource(res);
        }
    }
}
