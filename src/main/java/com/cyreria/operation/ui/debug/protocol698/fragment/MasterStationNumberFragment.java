/*
 * Lets the user read and write a concentrator's master-station phone number, SMS centre number and
 * SMS destination over DL/T 698, using OAD 0x4500/04/00 in both directions. The Get button sends a
 * GetRequest698 with a computed control field. The Set button checks that the mobile and SMS
 * fields are filled, then sends an SMSParaSet inside a SetRequest698 with a fixed control byte.
 * Both requests target a single TSA derived from the application's courtsId and hand the framed
 * bytes to ClientManager. refreshShowData fills the text fields from a decoded SMSPara.
 */
package com.cyreria.operation.ui.debug.protocol698.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyreria.operation.R;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.frame.get.Frame698Util;
import com.cyreria.operation.frame.get.FramingGet698;
import com.cyreria.operation.protocol.dlt698.FieldDlt698;
import com.cyreria.operation.protocol.dlt698.PiId;
import com.cyreria.operation.protocol.dlt698.apdu.GetRequest698;
import com.cyreria.operation.protocol.dlt698.apdu.SetRequest698;
import com.cyreria.operation.protocol.dlt698.appClass.SMSPara;
import com.cyreria.operation.protocol.dlt698.generalDataType.OAD;
import com.cyreria.operation.protocol.dlt698.generalDataType.TSA;
import com.cyreria.operation.protocol.dlt698.generalDataType.set.SMSParaSet;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.basic.BasicFragment;
import com.cyreria.operation.ui.widget.EditTextSPL;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.ToastUtils;

public class MasterStationNumberFragment extends BasicFragment implements View.OnClickListener {

    private static final String TAG = "MasterStationNumber";
    private EditTextSPL mMobile;
    private EditTextSPL mSms;
    private EditTextSPL mSmsDestination;
    /**
     * Each get or set replaces this field, so it holds the fields of the latest request only.
     */
    private FieldDlt698 mField698Request;

    public MasterStationNumberFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Views are bound here, before any click can reach the get or set methods that read them.
        View mTempView = inflater.inflate(R.layout.layout_concentrator_master_number, container, false);
        initView(mTempView);
        return mTempView;
    }

    /**
     * 初始化各控件.
     */
    private void initView(View layout) {
        mMobile = layout.findViewById(R.id.et_master_number_mobile);
        mSms = layout.findViewById(R.id.et_master_number_sms);
        mSmsDestination = layout.findViewById(R.id.et_master_number_sms_destination);

        mSms.setDescription(getStringRes(R.string.master_sms));
        mMobile.setDescription(getStringRes(R.string.master_number));
        mSmsDestination.setDescription(getStringRes(R.string.sms_target));

        View viewButton = layout.findViewById(R.id.include_master_number_buttons);
        TextView btnSet = viewButton.findViewById(R.id.tv_concentrator_set);
        TextView btnGet = viewButton.findViewById(R.id.tv_concentrator_get);
        btnSet.setOnClickListener(this);
        btnGet.setOnClickListener(this);

    }

    /**
     * View中的点击事件.
     */
    @Override
    public void onClick(View v) {
        if (R.id.tv_concentrator_get == v.getId()) {// 读取参数
            getMasterStationNumber();
        } else if (R.id.tv_concentrator_set == v.getId()) {// 设置参数
            setMasterStationNumber();
        }
    }


    /**
     * Shows a toast and returns false when the mobile or SMS field is empty; returns true once a
     * frame has been sent. The destination field is read but not validated.
     */
    public boolean setMasterStationNumber() {
        String mobile = mMobile.getEditString();
        String sms = mSms.getEditString();
        String smsDestination = mSmsDestination.getEditString();
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(sms)) {
            ToastUtils.showShort(R.string.input_parameter);
            return false;
        }
        setMasterStationNumber(mobile, sms, smsDestination);
        return true;
    }

    /**
     * Each call draws a new PiId and builds the frame from scratch, so repeated taps send
     * independent requests.
     */
    public void setMasterStationNumber(String mobile, String sms, String smsDestination) {
        OAD oad = new OAD((short) 0x4500, (byte) 0x04, (byte) 0x00);
        byte piId = (byte) PiId.getPiId();
        SMSParaSet smsParaSet = new SMSParaSet(sms, mobile, smsDestination);

        SetRequest698 setRequest698 = new SetRequest698(piId, oad, smsParaSet);
        // The application's courtsId becomes the single server address in the TSA, so every frame
        // from this fragment goes to that one device.
        byte[] courtsId = FrameUtil.convertId2Array( mApplication.courtsId());
        TSA tsa = new TSA(TSA.AddrType.single, (byte) 0, courtsId);

        mField698Request = new FieldDlt698((byte) 0x43, tsa.sa, (byte) 0x00, setRequest698.apdu);

        byte[] frame = FramingGet698.getObjectParameter(mField698Request);
        ClientManager.getManager().sendMsg(frame);
    }

    public void getMasterStationNumber() {
        // This is the same attribute the set path writes.
        OAD oad = new OAD((short) 0x4500, (byte) 0x04, (byte) 0x00);
        byte[] courtsId = FrameUtil.convertId2Array( mApplication.courtsId());
        TSA tsa = new TSA(TSA.AddrType.single, (byte) 0, courtsId);

        // These control-field arguments match the read in MasterStationIpFragment.
        byte controlField = Frame698Util.getControlField(0, 1, 0, 3);
        byte piId = (byte) PiId.getPiId();
        GetRequest698 getRequest698 = new GetRequest698(piId, oad, 0);

        mField698Request = new FieldDlt698(controlField, tsa.sa, (byte) 0, getRequest698.apdu);
        byte[] frame = FramingGet698.getObjectParameter(mField698Request);
        ClientManager.getManager().sendMsg(frame);

    }

    /**
     * A null SMSPara is ignored. Otherwise each number is shown only when FrameUtil.isEmpty
     * reports its bytes as non-empty, so a missing value leaves the old text in place.
     */
    public void refreshShowData(SMSPara para) {
        if (para == null) {
            return;
        }
        LogUtils.iTag(TAG, para.toString());
        if (!FrameUtil.isEmpty(para.SMSCenterNum)) {// 短信中心号码
            // ConvertUtil turns the raw number bytes into chars, and those chars build the String
            // shown in the field.
            String smsCenter = new String(ConvertUtil.bytes2Chars(para.SMSCenterNum));
            mSms.setEditContent(smsCenter);
        }
        if (!FrameUtil.isEmpty(para.MainStationNum)) {// 主站电话
            String mobile = new String(ConvertUtil.bytes2Chars(para.MainStationNum));
            mMobile.setEditContent(mobile);
        }
        if (!FrameUtil.isEmpty(para.SMSDestinationNum)) {// 短信通知目的号码
            mSmsDestination.setEditContent(new String(ConvertUtil.bytes2Chars(para.SMSDestinationNum)));
        }

    }

    /**
     * Both retry hooks are empty because this fragment keeps no retry state of its own.
     */
    @Override
    protected void errorRetryStop() {

    }

    @Override
    protected void denyRetryStop() {

    }
}
