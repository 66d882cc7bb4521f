/*
 * Small popup menu with two text items whose labels depend on the window type given at
 * construction: save-as options, copy and delete, or two protocol names. The constructor inflates
 * the layout, fixes the width at 160 dp, and makes the popup focusable and closable by outside
 * touches. initView then sets the labels, wires the clicks and measures the content. The measured
 * size feeds the show methods, which place the popup above an anchor view. Either item click goes
 * to the listener and closes the popup.
 */
package com.cyreria.operation.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyreria.operation.R;
import com.cyreria.operation.utils.DisplayUtils;
import com.cyreria.operation.utils.ResourceUtil;

/**
 * File 功能菜单 SAVE_AS  other_save_as
 *
 */
public class FilePopupWindow extends PopupWindow implements View.OnClickListener {
    /**
     * These window types are read only in initView; any other value leaves the layout's own item
     * labels unchanged.
     */
    public static final int TYPE_SELECT = 1;
    public static final int TYPE_SAVE = 2;
    public static final int TYPE_OPERATE = 3;
    private Context mContext;
    private OnFileClickListener mGetListener;
    private int mWidth;
    private int mHeight;
    private int mWindowType;

    /**
     * @param context        上下文
     * @param windowType     弹窗的类型：TYPE_SAVE or TYPE_SELECT
     * @param getOnFileClick event of item1 and item2
     */
    public FilePopupWindow(Context context, int windowType, OnFileClickListener getOnFileClick) {
        super(context);
        mContext = context;
        mWindowType = windowType;
        mGetListener = getOnFileClick;
        View popview = LayoutInflater.from(mContext).inflate(R.layout.pop_courts_config_file, null);
        this.setContentView(popview);
        this.setWidth(DisplayUtils.dp2px(mContext, 160.0F));
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Fully transparent background (colour 0), so only the inflated layout's own drawing
        // shows.
        ColorDrawable dw = new ColorDrawable(0);
        this.setBackgroundDrawable(dw);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        initView(popview);
    }

    private void initView(View popview) {
        TextView tvFileBasic = popview.findViewById(R.id.tv_file_basic);
        TextView tvFileRecover = popview.findViewById(R.id.tv_file_recover);
        if (mWindowType == TYPE_SAVE) {
            tvFileBasic.setText(R.string.file_save_as_basic);
            tvFileRecover.setText(R.string.file_save_as_recover);
        } else if (TYPE_OPERATE == mWindowType) {
            tvFileBasic.setText(ResourceUtil.getString(mContext, R.string.copy_file_content));
            tvFileRecover.setText(ResourceUtil.getString(mContext, R.string.delete));
        } else if (TYPE_SELECT == mWindowType) {
            tvFileBasic.setText(R.string.protocol_name_1376_1);
            tvFileRecover.setText(R.string.protocol_name_698);
        }
        tvFileBasic.setOnClickListener(this);
        tvFileRecover.setOnClickListener(this);

        // Measures the content once, before the popup is ever shown, so the show methods can
        // offset by its size. The width spec is exactly 0 and the height is unconstrained, so
        // mHeight is the content's natural height.
        popview.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        mWidth = popview.getMeasuredWidth();
        mHeight = popview.getMeasuredHeight();
    }

    /**
     * @param parent anchor; shown above it, centered on its left edge
     */
    public void showAsUp(View parent) {
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        // Screen coordinates: x is the anchor's left edge minus half the measured width. y puts
        // the popup's bottom 10 px above the anchor's top, so an anchor at y 800 with mHeight 120
        // gives 800 - 120 - 10 = 670.
        this.showAtLocation(parent, Gravity.NO_GRAVITY,
                location[0] - mWidth / 2,
                location[1] - mHeight - 10);
    }

    /**
     * @param parent central up
     */
    public void showAsUp2(View parent) {
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        // Same vertical placement as showAsUp, but x centres on the anchor. An anchor at x 300
        // that is 100 px wide, with mWidth 160, gives 300 + 50 - 80 = 270.
        this.showAtLocation(parent, Gravity.NO_GRAVITY,
                location[0] + parent.getWidth() / 2 - mWidth / 2,
                location[1] - mHeight - 10);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_file_basic:
                if (mGetListener != null) {
                    mGetListener.onItemOneClick();
                }
                break;
            case R.id.tv_file_recover:
                if (mGetListener != null) {
                    mGetListener.onItemTwoClick();
                }
                break;
        }
        // Dismisses after any click routed here, even when no listener was given.
        this.dismiss();
    }

    public interface OnFileClickListener {
        /**
         * file save as basic
         */
        void onItemOneClick();

        /**
         * file save as recover
         */
        void onItemTwoClick();
    }

}
