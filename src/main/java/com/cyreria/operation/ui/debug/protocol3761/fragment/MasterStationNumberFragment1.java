/*
 * Lets the user read and write the master station phone number and SMS centre number. The get
 * button sends a parameter query frame with a fresh PFC. The set button has no handler until a
 * caller installs one through setSetClickListener, usually one that calls setMasterNumber with its
 * own PFC. A device reply comes back through fillMasterNumber or compareMasterNumber. Both treat a
 * string of sixteen zeros as empty.
 */
package com.cyreria.operation.ui.debug.protocol3761.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyreria.operation.R;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.frame.get.FramingGet;
import com.cyreria.operation.frame.set.FramingSet;
import com.cyreria.operation.protocol.gdw3761.PFC;
import com.cyreria.operation.protocol.gdw3761.courts.MasterNumber;
import com.cyreria.operation.protocol.gdw3761.enumerate.FrameAFN;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.ui.basic.BasicFragment;
import com.cyreria.operation.ui.debug.utils.ErrorUtil;
import com.cyreria.operation.ui.widget.EditTextSPL;
import com.cyreria.operation.utils.LogUtils;

public class MasterStationNumberFragment1 extends BasicFragment {

    private static final String TAG = "MasterStationNumber";
    private TextView mMasterSetText;
    private EditTextSPL mPhoneEdit;
    private EditTextSPL mSmsEdit;
    /**
     * Text from the latest compareMasterNumber call; null before the first call.
     */
    private String mCompareDiffDescription;

    @Override
    protected void denyRetryStop() {

    }

    @Override
    protected void errorRetryStop() {

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_concentrator_master_number, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {

        mPhoneEdit = view.findViewById(R.id.et_master_number_mobile);
        mPhoneEdit.setDescription(R.string.master_phone_or_mobile);
        mSmsEdit = view.findViewById(R.id.et_master_number_sms);
        mSmsEdit.setDescription(R.string.master_sms);

        //bottom button operation part
        View masterNumberButtonInclude = view.findViewById(R.id.include_master_number_buttons);
        mMasterSetText = masterNumberButtonInclude.findViewById(R.id.tv_concentrator_set);
        TextView masterNumberGetText = masterNumberButtonInclude.findViewById(R.id.tv_concentrator_get);

        // Only the get button is wired here; the set button stays inert until setSetClickListener
        // gives it a listener.
        masterNumberGetText.setOnClickListener(v -> getMasterNumber());
    }

    public void getMasterNumber() {

        int pfc = PFC.getPFC();
        // A query with no data, using the PARAM_QUERY AFN and a PFC taken fresh for each call; it
        // is logged as hex before sending.
        byte[] masterNumber = FramingGet.getNoDataFrame(mApplication.courtsId(),
                FrameAFN.PARAM_QUERY.afn(), 4, 0, 0, 1, 0, pfc);
        LogUtils.iTag(TAG, "masterNumber: " + ConvertUtil.bytes2HexString(masterNumber, 0, masterNumber.length, true));
        ClientManager.getManager().sendMsg(masterNumber);
    }

    public MasterNumber getMasterNumberM() {

        String phone = mPhoneEdit.getEditString();
        String sms = mSmsEdit.getEditString();
        return new MasterNumber(phone, sms);
    }

    /**
     * Unlike the address fragment, nothing here checks for empty input, so empty fields are framed
     * and sent as they are. The returned object holds the same strings for a later
     * compareMasterNumber.
     */
    public MasterNumber setMasterNumber(int pfc) {

        goneError();
        String phone = mPhoneEdit.getEditString();
        String sms = mSmsEdit.getEditString();
        byte[] masterNumber = FramingSet.setConcentratorMasterNumber(mApplication.courtsId(),
                phone, sms, 0, 0, 0, 1, pfc, true);
        ClientManager.getManager().sendMsg(masterNumber);
        return new MasterNumber(phone, sms);
    }

    public void fillMasterNumber(MasterNumber masterNumber) {

        if (masterNumber == null) {

            return;
        }

        String phone = masterNumber.getPhone();
        String smsCenter = masterNumber.getSmsCenter();
        // An empty phone or SMS value shows as an empty field, and so does the sixteen-zero
        // string, through getStringExtract0.
        mPhoneEdit.setEditContent(TextUtils.isEmpty(phone) ? "" : getStringExtract0(phone));
        mSmsEdit.setEditContent(TextUtils.isEmpty(smsCenter) ? "" : getStringExtract0(smsCenter));
    }

    /**
     * Maps only the exact sixteen-zero string to "" and returns any other value unchanged,
     * including zero strings of another length.
     */
    private String getStringExtract0(String sourceData) {

        if ("0000000000000000".equals(sourceData)) {

            return "";
        } else {

            return sourceData;
        }
    }

    /**
     * Only the local values are normalised from sixteen zeros to "". A device value is compared as
     * it arrives, so a device that still reports sixteen zeros counts as different from an empty
     * local value. The local values must be non-null, since equals is called on them.
     */
    public boolean compareMasterNumber(MasterNumber local, MasterNumber device, boolean showError) {

        String phone = local.getPhone();
        if ("0000000000000000".equals(phone)) {

            phone = "";
        }

        String smsCenter = local.getSmsCenter();
        if ("0000000000000000".equals(smsCenter)) {

            smsCenter = "";
        }

        boolean result = true;
        StringBuilder stringBuilder = new StringBuilder();
        // The format string is filled with the field's label, the local value and the device
        // value.
        String desTemp = mContext.getString(R.string.des_compare_diff_str);
        if (!phone.equals(device.getPhone())) {

            if (showError) {

                setNumberDiffError(ErrorUtil.getStringDiffHint(phone, device.getPhone()));
            }
            stringBuilder.append(String.format(desTemp,
                    mPhoneEdit.getDescription().toString(),
                    phone, device.getPhone()));
            result = false;
        }

        if (!smsCenter.equals(device.getSmsCenter())) {

            if (showError) {

                setSmsDiffError(ErrorUtil.getStringDiffHint(smsCenter, device.getSmsCenter()));
            }
            stringBuilder.append(String.format(desTemp,
                    mSmsEdit.getDescription().toString(),
                    smsCenter, device.getSmsCenter()));
            result = false;
        }

        // Overwritten each time, so it is empty when both numbers matched.
        mCompareDiffDescription = stringBuilder.toString();
        return result;
    }

    public String getCompareDiffDescription() {

        if (TextUtils.isEmpty(mCompareDiffDescription)) {

            return "";
        } else {

            return mCompareDiffDescription;
        }
    }

    /**
     * Provides the only click handler the set button ever gets.
     */
    public void setSetClickListener(View.OnClickListener clickListener) {

        mMasterSetText.setOnClickListener(clickListener);
    }

    public void setNumberDiffError(String error) {

        mPhoneEdit.setErrorHint(error);
    }

    public void setSmsDiffError(String error) {

        mSmsEdit.setErrorHint(error);
    }

    /**
     * Clears both hints. setMasterNumber calls this first so that hints from an earlier comparison
     * do not stay on screen.
     */
    public void goneError() {

        mPhoneEdit.goneErrorHint();
        mSmsEdit.goneErrorHint();
    }
}
