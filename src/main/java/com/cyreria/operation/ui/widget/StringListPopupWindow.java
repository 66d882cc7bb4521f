/*
 * Popup that lists the given strings in a ListView, hands the tapped string back through a
 * listener, then closes. The constructor sets a 160 dp width, wrap-content height, transparent
 * background, focus and outside-touch dismissal before building the list. The content size
 * measured in initView is used by the two show methods to place the popup above an anchor view.
 */
package com.cyreria.operation.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cyreria.operation.R;
import com.cyreria.operation.utils.DisplayUtils;

public class StringListPopupWindow extends PopupWindow {

    private Context mContext;
    private String[] mDataStringArray;
    private OnStringItemClickListener mGetListener;
    private int mWidth;
    private int mHeight;

    /**
     * @param onItemClick 回调
     */
    public StringListPopupWindow(Context context, String[] dataString, OnStringItemClickListener onItemClick) {
        super(context);
        mContext = context;
        mDataStringArray = dataString;
        mGetListener = onItemClick;
        View popview = LayoutInflater.from(mContext).inflate(R.layout.pop_listview, null);
        this.setContentView(popview);
        this.setWidth(DisplayUtils.dp2px(mContext, 160.0F));
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        ColorDrawable dw = new ColorDrawable(0);
        this.setBackgroundDrawable(dw);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        initView(popview);
    }

    private void initView(View popview) {
        ListView listView = popview.findViewById(R.id.mListView);
        ArrayAdapter<String> arrayAdapter =
                new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, mDataStringArray);
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position past the end of the array is ignored, and the popup stays open.
                if (position >= mDataStringArray.length) { //defend
                    return;
                }
                // In both branches the popup dismisses; a listener, if set, first receives the
                // tapped string.
                if (mGetListener != null) {
                    mGetListener.onItemClick(mDataStringArray[position]);
                    dismiss();
                } else {
                    dismiss();
                }
            }
        });

        popview.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        mWidth = popview.getMeasuredWidth();
        mHeight = popview.getMeasuredHeight();
    }

    public void showAsUp(View parent) {
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        // x is the anchor's left edge minus half the measured width; y puts the popup's bottom 10
        // px above the anchor's top.
        this.showAtLocation(parent, Gravity.NO_GRAVITY,
                location[0] - mWidth / 2,
                location[1] - mHeight - 10);
    }

    public void showAsUp2(View parent) {
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        // Centres horizontally on the anchor, with the same vertical offset as showAsUp.
        this.showAtLocation(parent, Gravity.NO_GRAVITY,
                location[0] + parent.getWidth() / 2 - mWidth / 2,
                location[1] - mHeight - 10);
    }


    public interface OnStringItemClickListener {

        void onItemClick(String item);

    }

}
