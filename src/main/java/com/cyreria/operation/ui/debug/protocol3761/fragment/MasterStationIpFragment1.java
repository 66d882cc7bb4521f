/*
 * Lets the user read, edit and write the concentrator's master station addresses: a main IP and
 * port, an alternate IP and port, and an APN. The get button sends a query frame, and the set
 * button validates the five fields and then sends a set frame. Both go through the shared
 * ClientManager, and this class never handles the reply itself. A caller passes the device's
 * answer back through fillMasterAddress, or checks it with compareMasterAddress against the
 * MasterINetAddress that setMasterAddress returned. The result of that check is kept in
 * mCompareDiffDescription until the next comparison.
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
import com.cyreria.operation.protocol.gdw3761.courts.MasterINetAddress;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.ui.basic.BasicFragment;
import com.cyreria.operation.ui.debug.utils.ErrorUtil;
import com.cyreria.operation.ui.widget.EditTextSPL;
import com.cyreria.operation.utils.LogUtils;

public class MasterStationIpFragment1 extends BasicFragment implements View.OnClickListener {

    private static final String TAG = "MasterStationIpFragment";
    private int mMsgPfc;
    private TextView mMasterAddressSet;
    private EditTextSPL mMasterAddressUsedIp;
    private EditTextSPL mMasterAddressUsedPort;
    private EditTextSPL mMasterAddressAlternateIp;
    private EditTextSPL mMasterAddressAlternatePort;
    private EditTextSPL mMasterAddressAPN;
    /**
     * Text built by the latest compareMasterAddress call. It is null until the first comparison
     * and empty after a comparison in which every field matched.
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
        View view = inflater.inflate(R.layout.layout_concentrator_master_address, container, false);
        initView(view);
        return view;
    }

    /**
     * The descriptions set here are read back later as field labels in the comparison text, so
     * compareMasterAddress depends on this running first.
     */
    private void initView(View view) {

        mMasterAddressUsedIp = view.findViewById(R.id.et_master_address_used_ip);
        mMasterAddressUsedPort = view.findViewById(R.id.et_master_address_used_port);
        mMasterAddressAlternateIp = view.findViewById(R.id.et_master_address_alternate_ip);
        mMasterAddressAlternatePort = view.findViewById(R.id.et_master_address_alternate_port);
        mMasterAddressAPN = view.findViewById(R.id.et_master_address_apn);
        mMasterAddressUsedIp.setDescription(R.string.master_used_ip);
        mMasterAddressUsedPort.setDescription(R.string.master_used_port);
        mMasterAddressAlternateIp.setDescription(R.string.master_alternate_ip);
        mMasterAddressAlternatePort.setDescription(R.string.master_alternate_port);
        mMasterAddressAPN.setDescription(R.string.master_apn);

        //bottom button operation part
        View masterAddressButtonInclude = view.findViewById(R.id.include_master_address_buttons);
        // The set button is kept as a field so that setMasterAddressSetListener can later swap its
        // listener; the get button only needs its listener attached here.
        mMasterAddressSet = masterAddressButtonInclude.findViewById(R.id.tv_concentrator_set);
        TextView masterAddressGet = masterAddressButtonInclude.findViewById(R.id.tv_concentrator_get);

        mMasterAddressSet.setOnClickListener(this);
        masterAddressGet.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.tv_concentrator_get) {
            getMasterAddress();
        } else if (v.getId() == R.id.tv_concentrator_set) {
            // Each set click takes a fresh PFC from PFC.getPFC() and throws away the returned
            // address, so a plain click never feeds a comparison.
            setMasterAddress(PFC.getPFC());
        }
    }

    public void setMsgPfc(int msgPfc) {

        mMsgPfc = msgPfc;
    }

    /**
     * Reads a snapshot of the five fields as typed, with no emptiness check and no frame sent,
     * unlike setMasterAddress(int).
     */
    public MasterINetAddress getMasterINetAddress() {

        String usedIp = mMasterAddressUsedIp.getEditString();
        String usedPort = mMasterAddressUsedPort.getEditString();
        String alternateIp = mMasterAddressAlternateIp.getEditString();
        String alternatePort = mMasterAddressAlternatePort.getEditString();
        String apn = mMasterAddressAPN.getEditString();
        return new MasterINetAddress(usedIp, usedPort, alternateIp, alternatePort, apn);
    }

    public void getMasterAddress() {

        // Builds the query frame for the current courtsId and logs it as hex before sending, so
        // the outgoing bytes can be matched in the log.
        byte[] masterAddress = FramingGet.getTerminalMasterAddress(mApplication.courtsId(), 0, 0, 1, 0);
        LogUtils.iTag(TAG, "masterAddress: " + ConvertUtil.bytes2HexString(masterAddress, 0, masterAddress.length, true));
        ClientManager.getManager().sendMsg(masterAddress);
    }

    /**
     * Returns the values that were sent, or null if nothing was sent; a caller keeps the non-null
     * result to compare against the device's later reply.
     */
    public MasterINetAddress setMasterAddress(int pfc) {

        // Clears hints left by an earlier comparison before the new attempt, so old differences do
        // not stay on screen.
        goneError();
        String usedIp = mMasterAddressUsedIp.getEditString();
        String usedPort = mMasterAddressUsedPort.getEditString();
        String alternateIp = mMasterAddressAlternateIp.getEditString();
        String alternatePort = mMasterAddressAlternatePort.getEditString();
        String apn = mMasterAddressAPN.getEditString();

        boolean verifyResult = noneVerify(usedIp, usedPort, alternateIp, alternatePort, apn);
        if (!verifyResult) {

            // If any field is empty, no frame is built or sent; null tells the caller nothing went
            // out.
            return null;
        } else {

            return setMasterAddress(usedIp, usedPort, alternateIp, alternatePort, apn, pfc);
        }
    }

    private MasterINetAddress setMasterAddress(String usedIp, String usedPort, String alternateIp,
                                               String alternatePort, String apn, int pfc) {

        // The set frame carries all five strings as they were typed, and the caller's pfc goes
        // into the frame.
        byte[] masterAddress = FramingSet.setConcentratorMasterAddress(mApplication.courtsId(),
                usedIp, usedPort, alternateIp, alternatePort, apn, 0, 0, 0, 1, pfc, true);
        ClientManager.getManager().sendMsg(masterAddress);
        // A new object built from the same strings that went into the frame, so a later comparison
        // checks exactly what was written.
        return new MasterINetAddress(usedIp, usedPort, alternateIp, alternatePort, apn);
    }

    /**
     * True only when all five values are non-empty; TextUtils.isEmpty counts both null and "" as
     * empty.
     */
    private boolean noneVerify(String usedIp, String usedPort, String alternateIp,
                               String alternatePort, String apn) {

        return !TextUtils.isEmpty(usedIp)
                && !TextUtils.isEmpty(usedPort)
                && !TextUtils.isEmpty(alternateIp)
                && !TextUtils.isEmpty(alternatePort)
                && !TextUtils.isEmpty(apn);
    }

    public void fillMasterAddress(MasterINetAddress address) {

        // A null address, such as when no reply was parsed, leaves the fields unchanged.
        if (address == null) {

            return;
        }

        mMasterAddressUsedIp.setEditContent(address.getUsedIp());
        mMasterAddressUsedPort.setEditContent(address.getUsedPort());
        mMasterAddressAlternateIp.setEditContent(address.getAlternateIp());
        mMasterAddressAlternatePort.setEditContent(address.getAlternatePort());
        mMasterAddressAPN.setEditContent(address.getAPN());
    }

    /**
     * Checks all five fields without stopping at the first mismatch, so one call collects every
     * difference. For example, if only usedPort differs, "8080" locally against "8081" on the
     * device, the result is false and the text holds one formatted entry. Error hints are set only
     * when showError is true, and existing hints are never cleared here. The local values must be
     * non-null because equals is called on them; a null device value simply counts as a
     * difference.
     */
    public boolean compareMasterAddress(MasterINetAddress local, MasterINetAddress device, boolean showError) {

        String usedIp = local.getUsedIp();
        String usedPort = local.getUsedPort();
        String alternateIp = local.getAlternateIp();
        String alternatePort = local.getAlternatePort();
        String apn = local.getAPN();
        boolean result = true;

        StringBuilder stringBuilder = new StringBuilder();
        // The format string is filled with three values in order: the field's label, the local
        // value and the device value.
        String desTemp = mContext.getString(R.string.des_compare_diff_str);
        if (!usedIp.equals(device.getUsedIp())) {

            if (showError) {

                setUsedIpError(ErrorUtil.getStringDiffHint(usedIp, device.getUsedIp()));
            }
            stringBuilder.append(String.format(desTemp,
                    mMasterAddressUsedIp.getDescription().toString(),
                    usedIp, device.getUsedIp()));
            result = false;
        }

        if (!usedPort.equals(device.getUsedPort())) {

            if (showError) {

                setUsedPortError(ErrorUtil.getStringDiffHint(usedPort, device.getUsedPort()));
            }
            stringBuilder.append(String.format(desTemp,
                    mMasterAddressUsedPort.getDescription().toString(),
                    usedPort, device.getUsedPort()));
            result = false;
        }

        if (!alternateIp.equals(device.getAlternateIp())) {

            if (showError) {

                setAlternateIpError(ErrorUtil.getStringDiffHint(alternateIp, device.getAlternateIp()));
            }
            stringBuilder.append(String.format(desTemp,
                    mMasterAddressAlternateIp.getDescription().toString(),
                    alternateIp, device.getAlternateIp()));
            result = false;
        }

        if (!alternatePort.equals(device.getAlternatePort())) {

            if (showError) {

                setAlternatePortError(ErrorUtil.getStringDiffHint(alternatePort, device.getAlternatePort()));
            }
            stringBuilder.append(String.format(desTemp,
                    mMasterAddressAlternatePort.getDescription().toString(),
                    alternatePort, device.getAlternatePort()));
            result = false;
        }

        if (!apn.equals(device.getAPN())) {

            if (showError) {

                setApnError(ErrorUtil.getStringDiffHint(apn, device.getAPN()));
            }
            stringBuilder.append(String.format(desTemp,
                    mMasterAddressAPN.getDescription().toString(),
                    apn, device.getAPN()));
            result = false;
        }
        // Overwritten on every call, so only the latest comparison is kept.
        mCompareDiffDescription = stringBuilder.toString();
        return result;
    }

    public String getCompareDiffDescription() {

        // Gives "" instead of null when no comparison has run yet.
        if (TextUtils.isEmpty(mCompareDiffDescription)) {

            return "";
        } else {

            return mCompareDiffDescription;
        }
    }

    /**
     * A view holds one click listener, so this replaces the fragment's own handler and plain set
     * clicks stop calling setMasterAddress(PFC.getPFC()).
     */
    public void setMasterAddressSetListener(View.OnClickListener clickListener) {

        mMasterAddressSet.setOnClickListener(clickListener);
    }

    public void setUsedIpError(String error) {

        mMasterAddressUsedIp.setErrorHint(error);
    }

    public void setUsedPortError(String error) {

        mMasterAddressUsedPort.setErrorHint(error);
    }

    public void setAlternateIpError(String error) {

        mMasterAddressAlternateIp.setErrorHint(error);
    }

    public void setAlternatePortError(String error) {

        mMasterAddressAlternatePort.setErrorHint(error);
    }

    public void setApnError(String error) {

        mMasterAddressAPN.setErrorHint(error);
    }

    /**
     * Hides the hints on all five fields; setMasterAddress(int) calls this before every send.
     */
    public void goneError() {

        mMasterAddressUsedIp.goneErrorHint();
        mMasterAddressUsedPort.goneErrorHint();
        mMasterAddressAlternateIp.goneErrorHint();
        mMasterAddressAlternatePort.goneErrorHint();
        mMasterAddressAPN.goneErrorHint();
    }
}
