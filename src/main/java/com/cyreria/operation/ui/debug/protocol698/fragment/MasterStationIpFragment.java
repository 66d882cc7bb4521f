/*
 * Lets the user read and write a concentrator's master-station addresses, a primary IP and port
 * plus an alternate IP and port, over DL/T 698. The Get button sends a GetRequest698 for OAD
 * 0x4500/03/00. The Set button validates the four text fields, wraps them in a StationParaSet and
 * sends a SetRequest698 for the same OAD. Both requests address a single TSA built from the
 * application's courtsId and pass the framed bytes to ClientManager. refreshShowData works in the
 * other direction, rewriting the fields from a decoded StationPara.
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
import com.cyreria.operation.protocol.dlt698.appClass.StationPara;
import com.cyreria.operation.protocol.dlt698.generalDataType.OAD;
import com.cyreria.operation.protocol.dlt698.generalDataType.TSA;
import com.cyreria.operation.protocol.dlt698.generalDataType.set.StationParaSet;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.basic.BasicFragment;
import com.cyreria.operation.ui.widget.EditTextSPL;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.ToastUtils;

public class MasterStationIpFragment extends BasicFragment implements View.OnClickListener {

    private static final String TAG = "MasterStationIp";
    private EditTextSPL mIp;
    private EditTextSPL mPort;
    private EditTextSPL mAlterIp;
    private EditTextSPL mAlterPort;
    /**
     * Every get or set overwrites this field, so it only ever holds the fields of the most recent
     * request.
     */
    private FieldDlt698 mField698Request;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired before it is returned, so the four EditTextSPL fields are
        // set only after onCreateView; the public get and set methods depend on this.
        View mTempView = inflater.inflate(R.layout.layout_698_master_station_ip, container, false);
        initView(mTempView);
        return mTempView;
    }

    private void initView(View view) {
        mIp = view.findViewById(R.id.et_master_station_used_ip);
        mPort = view.findViewById(R.id.et_master_station_used_port);
        mAlterIp = view.findViewById(R.id.et_master_station_alter_ip);
        mAlterPort = view.findViewById(R.id.et_master_station_alter_port);

        mIp.setDescription(getStringRes(R.string.address_ip));
        mPort.setDescription(getStringRes(R.string.collect_unit_port));
        mAlterIp.setDescription(getStringRes(R.string.master_alternate_ip));
        mAlterPort.setDescription(getStringRes(R.string.master_alternate_port));

        // Both buttons sit inside an included layout, so they are looked up through that container
        // rather than the root view.
        View viewButton = view.findViewById(R.id.include_master_station_buttons);
        TextView btnSet = viewButton.findViewById(R.id.tv_concentrator_set);
        TextView btnGet = viewButton.findViewById(R.id.tv_concentrator_get);
        btnSet.setOnClickListener(this);
        btnGet.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (R.id.tv_concentrator_get == v.getId()) {//获取参数
            getMasterStationIp();
        } else if (R.id.tv_concentrator_set == v.getId()) {//设置参数
            setMasterStationIp();
        }
    }

    /**
     * Despite its name, this returns true when the input may be sent. Every field must be
     * non-empty and both ports must be digits only, at most 65535; each failure shows its own toast
     * and returns false. The IP strings are not checked here.
     */
    private boolean noneVerify(String ip, String port, String alterIp, String alterPort) {
        if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(port) ||
                TextUtils.isEmpty(alterIp) || TextUtils.isEmpty(alterPort)) {
            ToastUtils.showShort(R.string.empty_parameter);
            return false;
        }
        if (!TextUtils.isDigitsOnly(port) || !TextUtils.isDigitsOnly(alterPort)
                || port.length() > 5 || alterPort.length() > 5
                || Integer.parseInt(port) > 0xFFFF || Integer.parseInt(alterPort) > 0xFFFF) {
            ToastUtils.showShort(R.string.unmatched_port_numeric);
            return false;
        }
        return true;
    }

    /**
     * Returns the StationParaSet that was sent, or null when validation failed and nothing was
     * sent.
     */
    public StationParaSet setMasterStationIp() {
        String ip = mIp.getEditString();
        String port = mPort.getEditString();
        String alterIp = mAlterIp.getEditString();
        String alterPort = mAlterPort.getEditString();
        if (!noneVerify(ip, port, alterIp, alterPort)) {
            return null;
        }
        // Ports are parsed as ints and narrowed to short, so the full unsigned 16-bit range up to
        // 65535 is carried in the short's bits.
        return setMasterStationIp(ip, (short) Integer.parseInt(port), alterIp, (short) Integer.parseInt(alterPort));
    }


    private StationParaSet setMasterStationIp(String ip, short port, String alterIp, short alterPort) {
        // This is the same attribute that getMasterStationIp reads, so set and get address one
        // parameter.
        OAD oad = new OAD((short) 0x4500, (byte) (0x03), (byte) 0x00);
        byte piId = (byte) PiId.getPiId();
        StationParaSet stationParaSet = new StationParaSet(ip, port, alterIp, alterPort);

        SetRequest698 setRequest698 = new SetRequest698(piId, oad, stationParaSet);

        // The target is a single-address TSA built from the courtsId held by the application,
        // converted to bytes by FrameUtil.
        byte[] courtsId = FrameUtil.convertId2Array( mApplication.courtsId());
        TSA tsa = new TSA(TSA.AddrType.single, (byte) 0, courtsId);

        // This uses a fixed control byte, while the read path computes its control field through
        // Frame698Util.
        mField698Request = new FieldDlt698((byte) 0x43, tsa.sa, (byte) 0x00, setRequest698.apdu);
        byte[] frame = FramingGet698.getObjectParameter(mField698Request);
        ClientManager.getManager().sendMsg(frame);
        return stationParaSet;
    }


    public void getMasterStationIp() {
        OAD oad = new OAD((short) 0x4500, (byte) (0x03), (byte) 0x00);

        byte[] courtsId = FrameUtil.convertId2Array( mApplication.courtsId());
        TSA tsa = new TSA(TSA.AddrType.single, (byte) 0, courtsId);

        byte controlField = Frame698Util.getControlField(0, 1, 0, 3);
        byte piId = (byte) PiId.getPiId();
        GetRequest698 getRequest698 = new GetRequest698(piId, oad, 0);

        mField698Request = new FieldDlt698(controlField, tsa.sa, (byte) 0, getRequest698.apdu);
        byte[] frame = FramingGet698.getObjectParameter(mField698Request);

        ClientManager.getManager().sendMsg(frame);

    }

    /**
     * Fills the fields from a decoded StationPara; a null argument leaves the screen untouched.
     */
    public void refreshShowData(StationPara para) {
        if (para == null) {
            return;
        }
        LogUtils.iTag(TAG, para.toString());
        if (para.ip != null && para.ip.length > 0) {
            String ip = ((para.ip[0]) & 0xff) + "." + (para.ip[1] & 0xff) + "." + (para.ip[2] & 0xff) + "." + (para.ip[3] & 0xff);
            mIp.setEditContent(ip);
        }
        mPort.setEditContent(String.valueOf(para.port & 0xFFFF));
        // The alternate fields are made visible and filled only when alterProperty is positive.
        // Otherwise they keep their previous content and visibility.
        if (para.alterProperty > 0) {
            mAlterIp.setVisibility(View.VISIBLE);
            String alterIp = (para.alterIp[0] & 0xff) + "." + (para.alterIp[1] & 0xff) + "." + (para.alterIp[2] & 0xff) + "." + (para.alterIp[3] & 0xff);
            mAlterIp.setEditContent(alterIp);
            mAlterPort.setVisibility(View.VISIBLE);
            mAlterPort.setEditContent(String.valueOf(para.alterPort & 0xFFFF));
        }
    }

    /**
     * Both retry hooks are left empty because this fragment keeps no retry state to stop.
     */
    @Override
    protected void errorRetryStop() {

    }

    @Override
    protected void denyRetryStop() {

    }
}
