/*
 * Shows a non-cancelable bottom-sheet form for adding a measure point, with thirteen text fields
 * plus two pickers. The baud-rate and protocol fields cannot be typed into; their chooser dialogs
 * write the display text into the field and keep the selected code in two byte fields. On confirm,
 * onClick checks the fields in screen order and stops at the first bad one with a toast. Once
 * every field passes, the values and the two stored codes are packed into a MeasurePointSimple and
 * handed to the registered listener.
 */
package com.cyreria.operation.ui.debug.protocol3761.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.textfield.TextInputEditText;
import com.cyreria.operation.R;
import com.cyreria.operation.ui.bluetooth.utils.PeripheralUtil;
import com.cyreria.operation.ui.debug.model.MeasurePointSimple;
import com.cyreria.operation.utils.ButtonUtils;
import com.cyreria.operation.utils.RegexUtil;
import com.cyreria.operation.utils.ResourceUtil;
import com.cyreria.operation.utils.ToastUtils;

public class MeasureAdditionFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * Captured in onAttach and used for resource arrays, strings and the chooser dialogs, so those
     * calls must come after attachment.
     */
    private Context mContext;
    /**
     * Set only when onCreateView receives a non-null container; otherwise onStart leaves the sheet
     * in its default state.
     */
    private BottomSheetBehavior mBehavior;
    private TextInputEditText mSerialEdit;
    private TextInputEditText mBelongEdit;
    private TextInputEditText mBaudrateEdit;
    private TextInputEditText mPortEdit;
    private TextInputEditText mProtocolEdit;
    private TextInputEditText mAddressEdit;
    private TextInputEditText mPasswordEdit;
    private TextInputEditText mRateCountEdit;
    private TextInputEditText mActivePowerIntCount;
    private TextInputEditText mActivePowerFloatCount;
    private TextInputEditText mBelongCollectorEdit;
    private TextInputEditText mUserClassEdit;
    private TextInputEditText mUserSubclassEdit;

    private OnMeasurePointAdditionListener mAdditionListener;

    /**
     * Position of the picked entry in the measure_point_baudrate array, sent as-is as the
     * baud-rate byte. Its default of 0 is used until the user picks an entry.
     */
    private byte mBaudrateIndex;
    /**
     * Protocol code sent as the protocol byte: 0 to 2 for the first three list entries, and 30 or
     * 31 for entries 3 and 4. chooseProtocolType converts list positions to these codes.
     */
    private byte mMeterType;

    @Override
    public void onAttach(Context context) {
        // Stored before super.onAttach so the context is ready for later callbacks.
        mContext = context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_measure_point_addition, container, false);
        initView(view);
        // Keeps the container's behavior so onStart can expand the sheet fully.
        if (container != null) mBehavior = BottomSheetBehavior.from(container);
        // Back presses and outside touches do not dismiss the sheet, so it closes only through the
        // cancel button or through the listener.
        setCancelable(false);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mBehavior != null) mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    private void initView(View view) {
        mSerialEdit = view.findViewById(R.id.et_measure_add_serial);
        mBelongEdit = view.findViewById(R.id.et_measure_add_belong);
        mBaudrateEdit = view.findViewById(R.id.et_measure_add_baudrate);
        mPortEdit = view.findViewById(R.id.et_measure_add_port);
        mProtocolEdit = view.findViewById(R.id.et_measure_add_protocol);
        mAddressEdit = view.findViewById(R.id.et_measure_add_address);
        mPasswordEdit = view.findViewById(R.id.et_measure_add_password);
        mRateCountEdit = view.findViewById(R.id.et_measure_add_rate_count);
        mActivePowerIntCount = view.findViewById(R.id.et_measure_add_active_power_int_count);
        mActivePowerFloatCount = view.findViewById(R.id.et_measure_add_active_power_float_count);
        mBelongCollectorEdit = view.findViewById(R.id.et_measure_add_belong_collector);
        mUserClassEdit = view.findViewById(R.id.et_measure_add_user_class_number);
        mUserSubclassEdit = view.findViewById(R.id.et_measure_add_user_subclass_number);

        // Both fields open a chooser on click rather than taking text, so their text comes from
        // the chooser callbacks and stays in step with mBaudrateIndex and mMeterType.
        mProtocolEdit.setFocusable(false);
        mProtocolEdit.setOnClickListener(this);
        mBaudrateEdit.setFocusable(false);
        mBaudrateEdit.setOnClickListener(this);

        view.findViewById(R.id.tv_measure_add_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_measure_add_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Drops repeated taps on the same view id that come too close together, so a chooser does
        // not open twice and one confirm does not become two submits.
        if (ButtonUtils.isFastDoubleClick(id)) return;
        if (R.id.et_measure_add_baudrate == id) {
            chooseBaudrate();
        } else if (R.id.et_measure_add_protocol == id) {
            chooseProtocolType();
        } else if (R.id.tv_measure_add_cancel == id) {
            dismiss();
        } else if (R.id.tv_measure_add_confirm == id) {
            // Checks run in screen order and return at the first failure, so only one toast shows
            // and the form keeps what the user typed.
            Editable serialEdit = mSerialEdit.getText();
            if (TextUtils.isEmpty(serialEdit)) {
                ToastUtils.showShort(R.string.input_measure_serial);
                return;
            }
            // Numeric fields are trimmed and parsed as base-10 ints, so any surrounding whitespace
            // is ignored.
            int serialNo = Integer.parseInt(serialEdit.toString().trim(), 10);

            Editable belongEdit = mBelongEdit.getText();
            if (TextUtils.isEmpty(belongEdit)) {
                ToastUtils.showShort(R.string.input_measure_belong);
                return;
            }
            int belong = Integer.parseInt(belongEdit.toString().trim(), 10);

            // Only the field text is checked here; the value actually sent is mBaudrateIndex,
            // which the chooser set together with this text.
            if (TextUtils.isEmpty(mBaudrateEdit.getText())) {
                ToastUtils.showShort(R.string.input_communication_baudrate);
                return;
            }
            Editable portEdit = mPortEdit.getText();
            if (TextUtils.isEmpty(portEdit)) {
                ToastUtils.showShort(R.string.input_port);
                return;
            }
            int port = Integer.parseInt(portEdit.toString().trim(), 10);
            // As with baud rate, the text only shows that a choice was made, and mMeterType holds
            // the code that gets sent.
            if (TextUtils.isEmpty(mProtocolEdit.getText())) {
                ToastUtils.showShort(R.string.select_subnode_protocol_choose);
                return;
            }

            Editable addressEdit = mAddressEdit.getText();
            if (TextUtils.isEmpty(addressEdit)) {
                ToastUtils.showShort(R.string.input_address_communication);
                return;
            }
            // Must be exactly twelve hex digits, in either letter case; for example, 0123456789AB
            // passes but an 11-digit or 13-digit value fails.
            String madeAddress = addressEdit.toString().trim();
            // exactly 12 hex characters
            String regex12 = "[0-9a-fA-F]".concat("{12}");
            if (!RegexUtil.isMatch(regex12, madeAddress)) {
                ToastUtils.showShort(R.string.unmatched_op_terminal_address_hex_12);
                return;
            }
            Editable passwordEdit = mPasswordEdit.getText();
            if (TextUtils.isEmpty(passwordEdit)) {
                ToastUtils.showShort(R.string.input_communication_pwd);
                return;
            }
            // The password is kept as a trimmed string and is not checked for length or format.
            String password = passwordEdit.toString().trim();

            Editable rateEdit = mRateCountEdit.getText();
            if (TextUtils.isEmpty(rateEdit)) {
                ToastUtils.showShort(R.string.input_rate_count);
                return;
            }
            int rateCount = Integer.parseInt(rateEdit.toString().trim(), 10);

            Editable powerIntCount = mActivePowerIntCount.getText();
            if (TextUtils.isEmpty(powerIntCount)) {
                ToastUtils.showShort(R.string.input_measure_active_power_int_count);
                return;
            }
            int activePowerIntCount = Integer.parseInt(powerIntCount.toString().trim(), 10);

            Editable activePowerFloat = mActivePowerFloatCount.getText();
            if (TextUtils.isEmpty(activePowerFloat)) {
                ToastUtils.showShort(R.string.input_measure_active_power_float_count);
                return;
            }
            int activePowerFloatCount = Integer.parseInt(activePowerFloat.toString().trim(), 10);

            Editable belongCollectorEdit = mBelongCollectorEdit.getText();
            if (TextUtils.isEmpty(belongCollectorEdit)) {
                ToastUtils.showShort(R.string.input_measure_collector_belong);
                return;
            }
            String madeCollectorBelong = belongCollectorEdit.toString().trim();
            // The collector address reuses the same twelve-hex-digit pattern and the same mismatch
            // toast as the communication address.
            if (!RegexUtil.isMatch(regex12, madeCollectorBelong)) {
                ToastUtils.showShort(R.string.unmatched_op_terminal_address_hex_12);
                return;
            }

            Editable userClassEdit = mUserClassEdit.getText();
            if (TextUtils.isEmpty(userClassEdit)) {
                ToastUtils.showShort(R.string.input_measure_user_class);
                return;
            }
            int userClass = Integer.parseInt(userClassEdit.toString().trim(), 10);

            Editable userSubclassEdit = mUserSubclassEdit.getText();
            if (TextUtils.isEmpty(userSubclassEdit)) {
                ToastUtils.showShort(R.string.input_measure_user_subclass);
                return;
            }
            int userSubclass = Integer.parseInt(userSubclassEdit.toString().trim(), 10);

            // The fragment does not dismiss itself after a valid submit; the listener gets the
            // dialog and decides when to close it.
            assembleData(serialNo, belong, mBaudrateIndex, port, mMeterType, madeAddress, password, rateCount,
                    activePowerIntCount, activePowerFloatCount, madeCollectorBelong, userClass, userSubclass);
        }
    }

    /**
     * Does nothing when no listener is registered, so confirming a valid form then has no visible
     * effect.
     */
    private void assembleData(int serialNo, int belong, byte baudrate, int port, byte protocol, String address, String password, int rateCount,
                              int intCount, int floatCount, String madeCollectorBelong, int userClass, int userSubclass) {
        if (mAdditionListener != null) {
            MeasurePointSimple measurePointSimple = new MeasurePointSimple(serialNo, belong, baudrate, port, protocol, address, password,
                    rateCount, intCount, floatCount, madeCollectorBelong, userClass, userSubclass);
            mAdditionListener.onMeasurePointAdd(this, measurePointSimple);
        }
    }

    private void chooseBaudrate() {
        // getBaudrateString turns the current index back into display text, and its position in
        // this array becomes the preselected item of the single-choice list.
        String[] baudrateItems = mContext.getResources().getStringArray(R.array.measure_point_baudrate);
        int index = PeripheralUtil.indexOf(baudrateItems, getBaudrateString(mBaudrateIndex));

        new MaterialDialog.Builder(mContext)
                .title(R.string.input_communication_baudrate)
                .items(baudrateItems)
                .itemsCallbackSingleChoice(index, (dialog, itemView, which, text) -> {
                    // The list position itself is the sent code; for example, picking the fourth
                    // entry stores 3.
                    mBaudrateIndex = (byte) which;
                    mBaudrateEdit.setText(baudrateItems[which]);
                    // Returning true accepts the selection in the single-choice callback.
                    return true;
                })
                .show();
    }

    /**
     * Maps the stored index 0 to 7 back to its resource string; 0 and any value outside that range
     * both give the baud_rate_0 string.
     */
    private String getBaudrateString(byte baudrateIndex) {
        switch (baudrateIndex) {
            case 0:
            default:
                return ResourceUtil.getString(mContext, R.string.baud_rate_0);
            case 1:
                return ResourceUtil.getString(mContext, R.string.baud_rate_600);
            case 2:
                return ResourceUtil.getString(mContext, R.string.baud_rate_1200);
            case 3:
                return ResourceUtil.getString(mContext, R.string.baud_rate_2400);
            case 4:
                return ResourceUtil.getString(mContext, R.string.baud_rate_4800);
            case 5:
                return ResourceUtil.getString(mContext, R.string.baud_rate_7200);
            case 6:
                return ResourceUtil.getString(mContext, R.string.baud_rate_9600);
            case 7:
                return ResourceUtil.getString(mContext, R.string.baud_rate_19200);
        }
    }

    private void chooseProtocolType() {
        String[] protocolItems = mContext.getResources().getStringArray(R.array.comm_protocol_3761);
        // Looks up the text for the stored code so the list opens with the current protocol
        // selected.
        int index = PeripheralUtil.indexOf(protocolItems, getMeterProtocolString(mMeterType));

        new MaterialDialog.Builder(mContext)
                .title(R.string.select_meter_type)
                .items(protocolItems)
                .itemsCallbackSingleChoice(index, (dialog, itemView, which, text) -> {
                    // Positions 0 to 2 are stored unchanged, while positions 3 and 4 become codes
                    // 30 and 31. For example, picking entry 3 stores 30, and on the next open
                    // getMeterProtocolString(30) returns the protocol_645_07 text used to find the
                    // preselected entry.
                    mMeterType = (byte) which;
                    if (which == 3) mMeterType = 30;
                    else if (which == 4) mMeterType = 31;

                    mProtocolEdit.setText(protocolItems[which]);
                    return true;
                })
                .show();
    }

    /**
     * The inverse of the mapping in chooseProtocolType: codes 0, 1, 2, 30 and 31 give entry text,
     * and any other code gives the deny_alternate string. The literal strings are compared with
     * the comm_protocol_3761 array entries, so they must match that text exactly for preselection
     * to find them.
     */
    private String getMeterProtocolString(byte protocolType) {
        switch (protocolType) {
            case 0:
                return "\u65e0\u9700\u5bf9\u672c\u5e8f\u53f7\u7684\u7535\u80fd\u8868/\u4ea4\u6d41\u91c7\u6837\u88c5\u7f6e\u8fdb\u884c\u6284\u8868";
            case 1:
                return ResourceUtil.getString(mContext, R.string.protocol_645_97);
            case 2:
                return "\u4ea4\u6d41\u91c7\u6837\u88c5\u7f6e\u901a\u4fe1\u534f\u8bae";
            case 30:
                return ResourceUtil.getString(mContext, R.string.protocol_645_07);
            case 31:
                return "\u201c\u4e32\u884c\u63a5\u53e3\u8fde\u63a5\u7a84\u5e26\u4f4e\u538b\u8f7d\u6ce2\u901a\u4fe1\u6a21\u5757\u201d\u63a5\u53e3\u534f\u8bae";
            default:
                return ResourceUtil.getString(mContext, R.string.deny_alternate);
        }
    }

    /**
     * Replaces any earlier listener; without one, confirm validates the form but delivers nothing.
     */
    public void setOnMeasurePointAddition(OnMeasurePointAdditionListener listener) {
        this.mAdditionListener = listener;
    }

    /**
     * Receives each validated measure point along with the dialog that produced it, so the
     * receiver can dismiss it.
     */
    public interface OnMeasurePointAdditionListener {

        void onMeasurePointAdd(DialogFragment dialog, MeasurePointSimple measurePointSimple);
    }
}
