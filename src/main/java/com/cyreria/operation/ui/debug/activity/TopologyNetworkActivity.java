/*
 * Hosts the screen for reading the routing network topology: a Get tab and a Structure tab, each
 * backed by a fragment stacked in one container and toggled by show/hide. Incoming frames arrive
 * through the base class's parse hooks (3761, 698 and 3762). Each is unwrapped until a 3762
 * payload or a topology payload remains, then handed to the Get fragment, which owns the fetch
 * state and retry logic. Failures are reported back to that fragment through errorRetry or
 * denyRetry, or the fetch is stopped. Back, the title's previous button and onStop all stop an
 * in-progress fetch, and getNodeList exposes the nodes the Get fragment has collected.
 */
package com.cyreria.operation.ui.debug.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cyreria.operation.R;
import com.cyreria.operation.frame.get.Frame3762Util;
import com.cyreria.operation.frame.parse.MessageParser698;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.protocol.dlt698.FieldDlt698;
import com.cyreria.operation.protocol.dlt698.FrameDlt698;
import com.cyreria.operation.protocol.dlt698.apdu.Parse698;
import com.cyreria.operation.protocol.dlt698.apdu.ParseResponse698;
import com.cyreria.operation.protocol.dlt698.apdu.ParseTransResult;
import com.cyreria.operation.protocol.dlt698.appClass.TransResult;
import com.cyreria.operation.protocol.gdw3761.GDW3761;
import com.cyreria.operation.protocol.gdw3762.GDW3762;
import com.cyreria.operation.protocol.gdw3762.NodeInformation;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.TitleFragment;
import com.cyreria.operation.ui.basic.BasicCommunicationActivity;
import com.cyreria.operation.ui.debug.fragment.TopologyGetFragment;
import com.cyreria.operation.ui.debug.fragment.TopologyStructureFragment1;
import com.cyreria.operation.utils.ButtonUtils;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.ToastUtils;

import java.util.ArrayList;

/**
 * 查看路由网络
 */
public class TopologyNetworkActivity extends BasicCommunicationActivity implements View.OnClickListener {

    private static final String TAG = "TopologyNetworkActivity";

    private CheckedTextView mGet;
    private CheckedTextView mStructure;

    private FragmentManager mFragmentManager;
    private TopologyGetFragment getFragment;
    private TopologyStructureFragment1 structureFragment;

    /**
     * Selects the branch of parse3761 that reads topology data straight from a 3761 reply instead
     * of from a forwarded 3762 frame.
     */
    private boolean isBJ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topology);
        initView();
        initData();
        // Runs after the fragments are committed, so the permission request follows the first tab
        // being set up.
        requestStoragePermission();
    }

    private void initView() {
        // 标题栏
        final TitleFragment titleFragment = titleFragment(R.id.fragment_topology);
        titleFragment.setTitleText(R.string.debug_hplc_topology);
        // Tapping the title opens the record screen and closes this one.
        titleFragment.setTitleListener(view -> {
            startActivity(new Intent(mContext, TopologyRecordActivity.class));
            finish();
        });

        titleFragment.setPreviousListener(view -> {
            // Ignores a rapid second tap on the same view, so stop and finish run once per
            // deliberate press.
            if (ButtonUtils.isFastDoubleClick(view.getId())) {
                return;
            }
            stopChildTopologyGet();
            finish();
        });
        
        mGet = findViewById(R.id.ctv_topology_get);
        mStructure = findViewById(R.id.ctv_topology_structure);

        mGet.setOnClickListener(this);
        mStructure.setOnClickListener(this);
    }

    private void initData() {
        mFragmentManager = getSupportFragmentManager();
        for (Fragment fragment : mFragmentManager.getFragments()) {
            if (fragment instanceof TopologyGetFragment) {
                getFragment = (TopologyGetFragment) fragment;
            } else if (fragment instanceof TopologyStructureFragment1) {
                structureFragment = (TopologyStructureFragment1) fragment;
            }
        }
        if (getFragment == null) {
            getFragment = new TopologyGetFragment();
        }
        if (structureFragment == null) {
            structureFragment = new TopologyStructureFragment1();
        }
        final FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // Both fragments are added to the same container once and afterwards only shown or hidden,
        // so each keeps its state across tab switches. The Get tab starts visible.
        if(!getFragment.isAdded()) {
            transaction.add(R.id.fl_topology_content_wrapper, getFragment);
        }

        if (!structureFragment.isAdded()) {
            transaction.add(R.id.fl_topology_content_wrapper, structureFragment);
        }

        transaction.show(getFragment);
        transaction.hide(structureFragment);
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        if (R.id.ctv_topology_get == v.getId()) {
            switchFragment(0);
        } else if (R.id.ctv_topology_structure == v.getId()) {
            switchFragment(1);
        }
    }

    /**
     * Index 0 selects the Get tab and index 1 the Structure tab. The checked state of the two
     * CheckedTextViews is kept mutually exclusive. Any other index leaves the transaction
     * uncommitted and changes nothing.
     */
    private void switchFragment(int index) {
        final FragmentTransaction transaction = mFragmentManager.beginTransaction();
        if (index == 0) {
            if (!mGet.isChecked()) {
                mGet.setChecked(true);
            }
            mStructure.setChecked(false);
            transaction.show(getFragment);
            transaction.hide(structureFragment);
            transaction.commit();
        } else if (index == 1) {
            if (!mStructure.isChecked()) {
                mStructure.setChecked(true);
            }
            mGet.setChecked(false);
            transaction.hide(getFragment);
            transaction.show(structureFragment);
            transaction.commit();
        }
    }

    @Override
    protected void parse3761(final String msg, final GDW3761 gdw) {
        // A null frame is dropped without any retry being signalled.
        if (gdw == null) {
            return;
        }

        if (isBJ) { // 北京
            final byte afn = gdw.getAFN();
            final int fn = gdw.getDATA().getFn();

            if (afn == 0x00) {
                if (fn == 2) { // 否认
                    getFragment.denyRetry();
                } else if (fn == 4) { // 认证信息帧
                    byte[] data = gdw.getDATA().getDATA();
                    // A payload shorter than 16 bytes counts as a deny and triggers denyRetry. A
                    // complete one aborts the fetch and shows a dialog.
                    if (FrameUtil.isEmpty(data) || data.length < 16) {
                        getFragment.denyRetry();
                    } else {
                        stopChildTopologyGet();
                        String failReason = getStringRes(R.string.check_error_signature);
                        // The first payload byte picks the message: 0x02 and 0x03 select specific
                        // texts, and any other value keeps the signature text.
                        byte reason = data[0];
                        if (reason == 0x02) {
                            failReason = getStringRes(R.string.check_error_ciphertext);
                        } else if (reason == 0x03) {
                            failReason = getStringRes(R.string.check_error_symmetric_mac);
                        }
                        showHintDialog(String.format(getStringRes(R.string.auth_error_court_hardware_s), failReason));
                    }
                }
            } else if (afn == 0x0C) {
                if (fn == 0xDD) { // 拓扑数据
                    byte[] data = gdw.getDATA().getDATA();
                    // The payload needs at least 16 bytes before the fragment parses it. Any other
                    // fn under this AFN also triggers errorRetry.
                    if (FrameUtil.isEmpty(data) || data.length < 16) {
                        getFragment.errorRetry();
                    } else {
                        getFragment.parseTopologyPayload(data);
                    }
                } else {
                    getFragment.errorRetry();
                }
            }
        } else { // 3761 转发报文中包含3762报文
            final byte afn = gdw.getAFN();
            final int fn = gdw.getDATA().getFn();

            // Only AFN 0x10 with fn 1 carries a forwarded frame. Anything else is logged and
            // ignored without a retry.
            if (afn != 0x10 || fn != 0x01) { // 非转发消息
                LogUtils.eTag(TAG, "非转发消息, afn: " + afn + ", fn: " + fn);
                return;
            }

            byte[] data = gdw.getDATA().getDATA();
            // At least 10 bytes are required before indices 1, 2, 4 and 5 are read as two-byte
            // lengths.
            if (FrameUtil.isEmpty(data) || data.length < 10) {
                getFragment.errorRetry();
                LogUtils.eTag(TAG, "错误帧, afn: " + afn + ", fn: " + fn + ", payload err.");
                return;
            }

            int payloadLength = ConvertUtil.byte2ToInt(data[1], data[2]);
            int payload3762Length = ConvertUtil.byte2ToInt(data[4], data[5]);
            LogUtils.iTag(TAG, String.format(L, "payload: %d, 3762: %d.", payloadLength, payload3762Length));
            // The two embedded lengths must agree. For example, if bytes 1–2 decode to 40 and
            // bytes 4–5 to 38, the frame is rejected and errorRetry is called.
            if (payloadLength != payload3762Length) {
                getFragment.errorRetry();
                return;
            }

            // 提取3762报文
            byte[] realData = Frame3762Util.extractTransmitData(data);
            if (FrameUtil.isEmpty(realData)) {
                LogUtils.eTag(TAG, "realMsg isEmpty!");
                getFragment.errorRetry();
                dismissProgress();
                return;
            }
            LogUtils.iTag(TAG, ConvertUtil.bytes2HexString(realData, 0, realData.length, true));
            // The extracted bytes are a raw 3762 frame, the same form parse698 and parse3762 pass
            // on.
            getFragment.parse3762(realData);
        }
    }

    @Override
    protected void parsePeripheral(byte[] data) {
    }

    @Override
    protected void parse698(FrameDlt698 frameDlt698) {
        LogUtils.wTag(TAG, "698~");
        if(frameDlt698 == null) {
            return;
        }

        // The APDU is decoded into a list of results, and only ParseTransResult entries are acted
        // on.
        final FieldDlt698 fieldDlt698 = new FieldDlt698(frameDlt698);
        LogUtils.iTag(TAG, ConvertUtil.bytes2HexString(fieldDlt698.apdu));
        final ParseResponse698 parseResponse698 = new ParseResponse698(fieldDlt698);
        ArrayList<Parse698> results = parseResponse698.results;
        if (FrameUtil.isEmpty(results)) {
            LogUtils.eTag(TAG, "parse 698 NULL response!");
            return;
        }

        for (Parse698 result : results) {
            if (result instanceof ParseTransResult) {
                ParseTransResult transResult = (ParseTransResult) result;
                // A non-zero DAR stops the fetch and shows its description as a toast. The loop
                // then moves to the next result rather than returning.
                if (transResult.dar != 0) { // 查询失败
                    stopChildTopologyGet();
                    ToastUtils.showShort(MessageParser698.getDarErrorDescription(transResult.dar));
                    continue;
                }
                if (transResult.appClass != null) {
                    // The appClass is cast to TransResult. Its transResult bytes are a 3762 frame,
                    // forwarded only when non-empty.
                    TransResult transMsg = (TransResult) transResult.appClass;
                    if (!FrameUtil.isEmpty(transMsg.transResult)) {
                        getFragment.parse3762(transMsg.transResult);
                    }
                }
            }
        }
    }

    @Override
    protected void parse3762(GDW3762 gdw, ProtocolEnum protocol) {
        if (gdw == null) {
            return;
        }
        // Re-serialises the parsed frame so the fragment receives the same byte form as on the
        // forwarded paths.
        byte[] data = gdw.toBytes();
        getFragment.parse3762(data);
    }

    /**
     * 停止拓扑获取
     */
    private void stopChildTopologyGet() {
        // Stops only when the Get fragment is both visible and resumed. While the Structure tab is
        // shown, or during lifecycle transitions, the call does nothing.
        if (getFragment != null && getFragment.isVisible() && getFragment.isResumed()) {
            getFragment.stopTopologyGet(false);
        }
    }

    /**
     * 获取路由下的所有节点信息
     * @return ArrayList<NodeInformation>
     */
    public ArrayList<NodeInformation> getNodeList() {
        // Returns a fresh empty list rather than null when the Get fragment does not exist yet.
        if (getFragment == null) {
            return new ArrayList<>();
        }
        return (ArrayList<NodeInformation>) getFragment.getNodeList();
    }

    @Override
    public void onBackPressed() {
        stopChildTopologyGet();
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        // Stops any running fetch whenever the screen leaves the foreground, before the base
        // class's onStop runs.
        stopChildTopologyGet();
        super.onStop();
    }
}
