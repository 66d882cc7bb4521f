/*
 * Bottom sheet dialog that collects a sub-device address and a meter protocol type and passes them
 * to a listener. onCreateView inflates the form, wires the protocol field and the cancel and
 * confirm buttons to onClick, and records the sheet's behavior so onStart can open it fully
 * expanded. Tapping the protocol field opens a single-choice list that stores the chosen type in
 * mMeterType. Confirm checks the address format, wraps address and type in a SubnodeAdditionSimple
 * and calls the listener, which receives this dialog so it can close it.
 */
package com.cyreria.operation.ui.widget;

import android.annotation.SuppressLint;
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
import com.cyreria.operation.ui.debug.model.SubnodeAdditionSimple;
import com.cyreria.operation.utils.ButtonUtils;
import com.cyreria.operation.utils.RegexUtil;
import com.cyreria.operation.utils.ResourceUtil;
import com.cyreria.operation.utils.ToastUtils;

/**
 * @description: 添加子设备时，输入地址、选择协议类型的弹窗
 */
public class SubNodeAdditionFragment extends BottomSheetDialogFragment implements View.OnClickListener
{
    
    private Context mContext;
    private BottomSheetBehavior mBehavior;
    
    private TextInputEditText mAddressEdit;
    private TextInputEditText mProtocolEdit;

    /**
     * Protocol type code: 0 until a choice is made, afterwards the chosen list position plus one;
     * getMeterProtocolString turns codes 0 to 3 into names.
     */
    private byte mMeterType;
    
    private OnSubnodeAdditionListener mAdditionListener;

    
    @Override
    public void onAttach(Context context)
    {
        // Kept for resource lookups and for building the chooser dialog in chooseProtocolType.
        mContext = context;
        super.onAttach(context);
    }
    
    @SuppressLint("RestrictedApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View contentView = inflater.inflate(R.layout.dialog_subnode_addition, container, false);

        initView(contentView);

        if (container != null)
        {
            // Set only when a container is given; onStart checks for null before using it.
            mBehavior = BottomSheetBehavior.from(container);
        }
        // With cancelling turned off, the back button and outside taps do not close the sheet, so
        // the cancel button or the listener has to dismiss it.
        this.setCancelable(false);
        return contentView;
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
        if (mBehavior != null)
            mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    private void initView(View contentView)
    {
        mAddressEdit = contentView.findViewById(R.id.et_subnode_add_address);
        mProtocolEdit = contentView.findViewById(R.id.et_subnode_add_protocol);
        // Not focusable, so a tap opens the protocol chooser through onClick instead of bringing
        // up the keyboard.
        mProtocolEdit.setFocusable(false);
        mProtocolEdit.setOnClickListener(this);

        View cancelView = contentView.findViewById(R.id.tv_subnode_add_cancel);
        cancelView.setOnClickListener(this);

        View confirmView = contentView.findViewById(R.id.tv_subnode_add_confirm);
        confirmView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        // Taps that ButtonUtils judges too quick a repeat for this view id are ignored.
        if (ButtonUtils.isFastDoubleClick(id))
            return;

        if (R.id.et_subnode_add_protocol == id)
        {
            chooseProtocolType();
        } else if (R.id.tv_subnode_add_cancel == id)
        {
            dismiss();
        } else if (R.id.tv_subnode_add_confirm == id)
        {
            Editable text = mAddressEdit.getText();
            if (text == null)
            {
                ToastUtils.showShort(R.string.input_address_subnode);
                return;
            }
            String addressStr = text.toString().trim();
            // 12 hex digits
            String regex = "[0-9a-fA-F]".concat("{12}");
            boolean match = RegexUtil.isMatch(regex, addressStr);
            if (!match)
            {
                ToastUtils.showShort(R.string.unmatched_op_terminal_address_hex_12);
                return;
            }

            if (TextUtils.isEmpty(mProtocolEdit.getText()))
            {
                ToastUtils.showShort(R.string.select_subnode_protocol_choose);
                return;
            }

            //data is prepared, assemble it.
            assembleData(addressStr);
        }
    }

    private void chooseProtocolType()
    {
        String[] items = mContext.getResources().getStringArray(R.array.meter_protocol_type);
        // Looks up the name of the current type in the list, and the result is passed as the
        // preselected entry. Before any choice, the type is 0, so the lookup uses the
        // transparent-protocol name.
        int index = PeripheralUtil.indexOf(items, getMeterProtocolString(mMeterType));
        new MaterialDialog.Builder(mContext)
                .title(R.string.select_meter_type)
                .items(items)
                .itemsCallbackSingleChoice(index, (dialog, view, which, text) ->
                {
                    // List positions start at 0 while type codes start at 1, so the third entry
                    // (which 2) stores 3, the code that getMeterProtocolString maps to the
                    // protocol_698_45 string.
                    mMeterType = (byte)(which + 1);
                    mProtocolEdit.setText(items[which]);
                    // Returning true accepts the selection in the single-choice list.
                    return true;
                })
                .show();
    }

    private String getMeterProtocolString(byte type)
    {
        String result;
        switch (type)
        {
            case 0:
                result = ResourceUtil.getString(mContext, R.string.protocol_transparent);
                break;
            case 1:
                result = ResourceUtil.getString(mContext, R.string.protocol_645_97);
                break;
            case 2:
                result = ResourceUtil.getString(mContext, R.string.protocol_645_07);
                break;
            case 3:
                result = ResourceUtil.getString(mContext, R.string.protocol_698_45);
                break;
            default:
                result = ResourceUtil.getString(mContext, R.string.undefined);
                break;
        }
        return result;
    }

    private void assembleData(String address)
    {
        // An empty address stops here without notifying the listener; the confirm path has already
        // required a pattern match before calling this.
        if (TextUtils.isEmpty(address))
            return;

        SubnodeAdditionSimple additionSimple = new SubnodeAdditionSimple(address, mMeterType);

        if (mAdditionListener != null)
        {
            // The sheet stays open here; the listener receives it and decides when to dismiss.
            mAdditionListener.onSubNodeAdd(this, additionSimple);
        }
    }

    /**
     * The listener must be set before confirm is pressed, otherwise the assembled data goes
     * nowhere.
     */
    public void setOnSubnodeAddition(OnSubnodeAdditionListener listener)
    {
        mAdditionListener = listener;
    }

    public interface OnSubnodeAdditionListener
    {
        void onSubNodeAdd(DialogFragment dialog, SubnodeAdditionSimple whichSubnode);
    }
    
}
