/*
 * Builds an asset-number row from an inflated layout: a prefix label, an editable content field
 * and a scan icon. Tapping the icon runs a hardware scan through the Scanner class, which
 * initialises the device, decodes into a 64-byte buffer, shows that buffer as hex in a toast and
 * the log, and then releases the device. Callers set the prefix and text and read back the trimmed
 * content.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import velvotor.device.utils.Scanner;

import com.cyreria.operation.R;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.ToastUtils;

/**
 * 资产号 UI 封装
 */
public class AssetNumberView extends RelativeLayout implements View.OnClickListener {

    private TextView mPrefixText;
    private EditText mContentEdit;
    private ImageView mScanImage;

    /**
     * Created lazily on the first scan and then kept for the life of the view.
     */
    private Scanner mScanner;

    public AssetNumberView(Context context) {
        this(context, null);
    }

    public AssetNumberView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AssetNumberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflating with attachToRoot true makes this RelativeLayout the parent, so the lookups
        // below search the inflated row; each may be null if the layout lacks the id, which the
        // setters guard against.
        View container = LayoutInflater.from(getContext()).inflate(R.layout.view_asset_number, this, true);
        mPrefixText = container.findViewById(R.id.tv_asset_number_prefix);
        mContentEdit = container.findViewById(R.id.et_asset_number_content);
        mScanImage = container.findViewById(R.id.iv_asset_number_scan);
        mScanImage.setOnClickListener(this);
    }

    public void setPrefix(CharSequence text) {
        if (mPrefixText != null) {
            mPrefixText.setText(text);
        }
    }

    public void setContentText(CharSequence text) {
        if (mContentEdit != null) {
            mContentEdit.setText(text);
        }
    }

    public String getContentText() {
        // Leading and trailing spaces are dropped, and an empty string comes back when the field
        // was not found.
        return mContentEdit != null ? mContentEdit.getText().toString().trim() : "";
    }

    /**
     * The icon is only ever made visible here; its starting visibility comes from the layout.
     */
    public void visibleScan() {
        if (mScanImage != null) {
            mScanImage.setVisibility(VISIBLE);
        }
    }

    public void scan() {
        if (null == mScanner) {
            mScanner = new Scanner();
        }

        // Any non-zero status from Init, Decode or DeInit is treated as a failure and reported
        // with its own toast string.
        if (0 != Scanner.Init()) {
            ToastUtils.showShort(R.string.fail_init);
            return;
        }

        byte[] data = new byte[64];
        if (0 != Scanner.Decode(5 * 1000, data, 0, data.length)) {
            ToastUtils.showShort(R.string.fail_decode);
            Scanner.DeInit();
            return;
        }

        // The whole 64-byte buffer is converted, so bytes that Decode did not write are included
        // too.
        String scanTemp = ConvertUtil.bytes2HexString(data);
        LogUtils.iTag("ANV", scanTemp);
        ToastUtils.showShort(scanTemp);

        if (0 != Scanner.DeInit()) {
            ToastUtils.showShort(R.string.fail_release);
        }
    }

    @Override
    public void onClick(View view) {
        scan();
    }
}
