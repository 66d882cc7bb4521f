/*
 * Shows a bottom sheet of four tag groups (baud rate, data bits, check bit, stop bits). The
 * choices are written into a SerialParameter and, on confirm, converted to bytes for an
 * OnSelectListener. Each group loads its labels from a string array and marks a default label as
 * selected. On a tap, a group stores either the label itself (baud rate, data bits) or a code
 * mapped from it (check bit, stop bits). The sheet is non-cancelable, so it closes only through
 * the cancel or confirm text; each reports to the listener, if one is set, before dismiss().
 * isShowFragment stops a second show() while one is up.
 */
package com.cyreria.operation.ui.connect.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.cyreria.operation.R;
import com.cyreria.operation.ui.connect.model.SerialParameter;
import com.cyreria.operation.utils.ButtonUtils;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.ResourceUtil;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class SerialParameterFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * Taken from the container in onCreateView and null when there was none; onStart uses it to
     * open the sheet fully expanded.
     */
    private BottomSheetBehavior mBehavior;
    private SerialParameter mSerialParameter;
    private OnSelectListener mSelectListener;

    public interface OnSelectListener{
        /**
         * Receives the byte forms from SerialParameter's getters: the baud rate divided by 300,
         * data bits as parsed, check bit 0/1/2, and stop bit 0/1.
         */
        void onSelectParameter(byte baudrate, byte dataBit, byte checkBit, byte stopBit);
        void onSelectCancel();
    }

    private boolean isShowFragment = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_serial_parameter, container, false);
        initView(view);
        if(container != null) {
            mBehavior = BottomSheetBehavior.from((View)container);
        }
        setCancelable(false);
        return view;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mSelectListener = listener;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs in onStart, after the dialog is shown, so the sheet opens expanded rather than at
        // its collapsed peek height.
        if(mBehavior != null) {
            mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    private void initView(View view) {
        // A new SerialParameter is made each time the view is created, so values chosen in an
        // earlier showing are not carried over; it starts from its field defaults.
        mSerialParameter = new SerialParameter();

        TextView cancel = view.findViewById(R.id.tv_serial_parameter_cancel);
        TextView confirm = view.findViewById(R.id.tv_serial_parameter_confirm);
        cancel.setOnClickListener(this);
        confirm.setOnClickListener(this);

        TagFlowLayout baudrateLayout = view.findViewById(R.id.tfl_serial_parameter_baudrate);
        List<String> baudrateTags = Arrays.asList(getResources().getStringArray(R.array.serial_baudrate));
        TagAdapter<String> baudrateAdapter = new TagAdapter<String>(baudrateTags){
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_text_view, parent, false);
                tv.setText(String.valueOf(s));
                return tv;
            }
        };
        baudrateLayout.setAdapter(baudrateAdapter);
        baudrateLayout.setOnTagClickListener((view1, position, parent) -> {
            // Stores the tapped label as it is; getBaudrate parses it later, so for a label of
            // 9600 confirm sends 32.
            mSerialParameter.setBaudrate(baudrateTags.get(position));
            return true;
        });
        // Marking the default tag as selected only changes the display. mSerialParameter keeps its
        // field defaults until the user taps a tag, and those defaults are what confirm sends if
        // nothing is tapped.
        HashSet<Integer> baudrateSet = new HashSet<>();
        int baudrateIndex = baudrateTags.indexOf(ResourceUtil.getString(R.string.baud_rate_default));
        baudrateSet.add(baudrateIndex);
        baudrateAdapter.setSelectedList(baudrateSet);

        initDataTag(view);
        initCheckTag(view);
        initStopTag(view);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks that ButtonUtils.isFastDoubleClick flags as too quick are ignored.
        if (ButtonUtils.isFastDoubleClick(id)){
            return;
        }
        if (R.id.tv_serial_parameter_cancel == id) {
            if (mSelectListener != null) {
                mSelectListener.onSelectCancel();
            }
            dismiss();
        } else if (R.id.tv_serial_parameter_confirm == id) {
            // The getters are only called when a listener is set; a label that does not parse
            // throws here, before dismiss() runs.
            if (mSelectListener != null) {
                byte baudrate = mSerialParameter.getBaudrate();
                byte dataBit = mSerialParameter.getDataBit();
                byte checkBit = mSerialParameter.getCheckBit();
                byte stopBit = mSerialParameter.getStopBit();
                mSelectListener.onSelectParameter(baudrate, dataBit, checkBit, stopBit);
            }
            dismiss();
        }
    }

    /**
     * Follows the same pattern as the baud-rate group: the data-bit label is stored as it is and
     * parsed with Byte.parseByte on confirm, so a label of 8 is sent as 8.
     */
    private void initDataTag(@NonNull View view) {
        TagFlowLayout dataBitLayout = view.findViewById(R.id.tfl_serial_parameter_data_bit);
        List<String> dataBitTags = Arrays.asList(getResources().getStringArray(R.array.serial_data_bit));
        TagAdapter<String> dataBitAdapter = new TagAdapter<String>(dataBitTags){
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_text_view, parent, false);
                tv.setText(String.valueOf(s));
                return tv;
            }
        };
        dataBitLayout.setAdapter(dataBitAdapter);
        dataBitLayout.setOnTagClickListener((view1, position, parent) -> {
            mSerialParameter.setDataBit(dataBitTags.get(position));
            return true;
        });
        HashSet<Integer> dataBitSet = new HashSet<>();
        int dataBitIndex = dataBitTags.indexOf(ResourceUtil.getString(R.string.data_bit_default));
        dataBitSet.add(dataBitIndex);
        dataBitAdapter.setSelectedList(dataBitSet);
    }

    /**
     * Check-bit labels are compared with localized strings, so the stored code does not depend on
     * the display language: default gives 0, even gives 1, and odd gives 2. Any other label leaves
     * the previous code in place.
     */
    private void initCheckTag(@NonNull View view) {
        TagFlowLayout checkBitLayout = view.findViewById(R.id.tfl_serial_parameter_check_bit);
        List<String> checkBitTags = Arrays.asList(getResources().getStringArray(R.array.serial_check_bit));
        TagAdapter<String> checkBitAdapter = new TagAdapter<String>(checkBitTags){
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_text_view, parent, false);
                tv.setText(String.valueOf(s));
                return tv;
            }
        };
        checkBitLayout.setAdapter(checkBitAdapter);
        checkBitLayout.setOnTagClickListener((view1, position, parent) -> {
            String s = checkBitTags.get(position);
            String defaultLabel = ResourceUtil.getString(R.string.check_bit_default);
            String evenLabel = ResourceUtil.getString(R.string.check_bit_even);
            String oddLabel = ResourceUtil.getString(R.string.check_bit_odd);
            if (defaultLabel.equals(s)) {
                mSerialParameter.setCheckBit("0");
            } else if (evenLabel.equals(s)) {
                mSerialParameter.setCheckBit("1");
            } else if (oddLabel.equals(s)) {
                mSerialParameter.setCheckBit("2");
            }
            return true;
        });
        HashSet<Integer> checkBitSet = new HashSet<>();
        // Even is preselected, which matches the SerialParameter default check-bit code of 1.
        int checkBitIndex = checkBitTags.indexOf(ResourceUtil.getString(R.string.check_bit_even));
        checkBitSet.add(checkBitIndex);
        checkBitAdapter.setSelectedList(checkBitSet);
    }

    /**
     * Stop-bit labels are matched literally: 1 stores code 0, 1.5 stores code 1 and 2 stores
     * code 2, the label's index in serial_stop_bit.
     */
    private void initStopTag(@NonNull View view) {
        TagFlowLayout stopBitLayout = view.findViewById(R.id.tfl_serial_parameter_stop_bit);
        List<String> stopBitTags = Arrays.asList(getResources().getStringArray(R.array.serial_stop_bit));
        TagAdapter<String> stopBitAdapter = new TagAdapter<String>(stopBitTags){
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_text_view, parent, false);
                tv.setText(String.valueOf(s));
                return tv;
            }
        };
        stopBitLayout.setAdapter(stopBitAdapter);
        stopBitLayout.setOnTagClickListener((view1, position, parent) -> {
            String s = stopBitTags.get(position);
            LogUtils.iTag("spf",s);
            if (s.equals("1")) {
                mSerialParameter.setStopBit("0");
            } else if(s.equals("1.5")) {
                mSerialParameter.setStopBit("1");
            } else if (s.equals("2")) {
                mSerialParameter.setStopBit("2");
            }
            return true;
        });
        HashSet<Integer> stopBitSet = new HashSet<>();
        // The preselected label comes from stop_bit_default, while the model starts at code 0, the
        // code that the label 1 maps to.
        int stopBitIndex = stopBitTags.indexOf(ResourceUtil.getString(R.string.stop_bit_default));
        stopBitSet.add(stopBitIndex);
        stopBitAdapter.setSelectedList(stopBitSet);
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // Ignores a show() call while the sheet is already up, so a second sheet is not opened on
        // top.
        if (isShowFragment) {
            return;
        }
        isShowFragment = true;
        super.show(manager, tag);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Cleared after super.dismiss so that the next show() is accepted; onDestroy clears it too
        // for a sheet destroyed without dismiss().
        isShowFragment = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isShowFragment = false;
    }
}
