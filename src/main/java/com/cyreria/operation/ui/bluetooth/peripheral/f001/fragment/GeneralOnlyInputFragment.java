/*
 * Shows up to two input rows for a set command and turns the chosen function code into its
 * parameter bytes. The host must call setFunction1 after onCreateView and onAttach have run,
 * because it writes to the inflated rows and builds the frequency dialog from the attached
 * context. For code 0x03 the dialog stores the chosen list index in mFrequency, and
 * getInputParameter later packs that value. Every other code carries no parameter bytes.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.f001.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cyreria.operation.R;
import com.cyreria.operation.ui.bluetooth.peripheral.view.GeneralItemView;
import com.cyreria.operation.utils.ButtonUtils;

/**
 * 置位
 * Description:置位
 */
public class GeneralOnlyInputFragment extends Fragment {

    /**
     * Set in onAttach. setFunction1 uses it to read the frequency array and build the dialog.
     */
    private Context mCtx;
    /**
     * 当前选中的功能码
     */
    private byte mFunction1;
    /**
     * 输入项
     */
    private GeneralItemView   mInputItem1, mInputItem2;
    /**
     * 选中的频率
     */
    private byte              mFrequency;
    /**
     * 频率选择
     */
    private MaterialDialog    mFrequencyDialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View group = inflater.inflate(R.layout.fragment_general_only_input, container, false);

        initView(group);

        return group;
    }

    private void initView(View group) {
        // 输入项
        mInputItem1 = group.findViewById(R.id.giv_general_only_input_1);
        // Both rows must exist before setFunction1 is called, since it sets their prefixes and
        // visibility.
        mInputItem2 = group.findViewById(R.id.giv_general_only_input_2);
    }

    /**
     * 功能码1的输入参数
     *
     * @param function1 功能码
     * @return 输入参数
     */
    public byte[] getInputParameter(byte function1) {
        byte[] data;

        if (0x01 == function1) { // 置表地址
            data = new byte[0];
        }
        else if (0x03 == function1) { // 置内模块发射基准频率
            // For 0x03 the parameter is two bytes: the selected frequency index, then a zero.
            // Choosing the third list entry gives {0x02, 0x00}. Until a choice is made, mFrequency
            // is still 0.
            data = new byte[]{
                    mFrequency, 0x00
            };
        }
        else {
            data = new byte[]{};
        }

        return data;
    }

    /**
     * 设置功能码
     *
     * @param functionCode 功能码
     */
    public void setFunction1(byte functionCode) {
        mFunction1 = functionCode;
        if (0x01 == mFunction1) {
            mInputItem1.setPrefix(getString(R.string.set_general_peripheral_address));
        }
        else if (0x03 == mFunction1) {
            String text = getString(R.string.set_general_inner_module_frequency);
            mInputItem1.setPrefix(text);
            // Frequency setting needs only one row, so the second row is hidden.
            mInputItem2.setVisibility(View.GONE);

            String[] stringArray = mCtx.getResources().getStringArray(R.array.hplc_frequency);
            mFrequencyDialog = new MaterialDialog.Builder(mCtx)
                    .title(text)
                    .items(stringArray)
                    .itemsCallbackSingleChoice(-1, (dialog, itemView, which, text1) -> {
                        // The list position itself becomes the byte sent later. Returning true
                        // accepts the selection.
                        mFrequency = (byte) which;
                        mInputItem1.setResult(stringArray[which]);
                        return true;
                    }).build();
        }

        // The listener is wired for every code, but a click opens the dialog only when the code is
        // 0x03. That is the one case where mFrequencyDialog has been built.
        setOnItem1ClickListener();
    }

    /**
     * 设置输入框监听
     */
    private void setOnItem1ClickListener() {
        if (ButtonUtils.isFastDoubleClick(R.id.giv_general_only_input_1)) return;

        mInputItem1.setOnClickListener(v -> {
            if (0x03 == mFunction1) {
                mFrequencyDialog.show();
            }

        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        mCtx = context;
        super.onAttach(context);
    }
}
