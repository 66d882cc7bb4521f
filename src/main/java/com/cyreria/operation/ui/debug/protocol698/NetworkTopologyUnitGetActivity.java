/*
 * Reads a 698 network topology. The screen hosts a get panel and a structure panel in one
 * container, and two checked text views switch between them. Each incoming 698 frame is decoded
 * into a response. The topology list of every successful OAD result is passed to the get panel,
 * and the panel's running read is stopped as completed or failed. Back, the previous button and
 * onDestroy also stop the read as not completed. getNodeList exposes the nodes the get panel has
 * gathered.
 */
package com.cyreria.operation.ui.debug.protocol698;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckedTextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cyreria.operation.R;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.frame.get.Frame698Util;
import com.cyreria.operation.frame.get.FramingGet698;
import com.cyreria.operation.frame.parse.MessageParser698;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.protocol.dlt698.FieldDlt698;
import com.cyreria.operation.protocol.dlt698.FrameDlt698;
import com.cyreria.operation.protocol.dlt698.PiId;
import com.cyreria.operation.protocol.dlt698.apdu.GetRequestNext698;
import com.cyreria.operation.protocol.dlt698.apdu.Parse698;
import com.cyreria.operation.protocol.dlt698.apdu.ParseOAD;
import com.cyreria.operation.protocol.dlt698.apdu.ParseResponse698;
import com.cyreria.operation.protocol.dlt698.appClass.TopologyInformationList;
import com.cyreria.operation.protocol.dlt698.generalDataType.Uint16;
import com.cyreria.operation.protocol.gdw3761.GDW3761;
import com.cyreria.operation.protocol.gdw3762.GDW3762;
import com.cyreria.operation.protocol.gdw3762.NodeInformation;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.TitleFragment;
import com.cyreria.operation.ui.basic.BasicCommunicationActivity;
import com.cyreria.operation.ui.debug.activity.TopologyRecordActivity;
import com.cyreria.operation.ui.debug.fragment.TopologyStructureFragment1;
import com.cyreria.operation.ui.debug.protocol698.fragment.TopologyGet698Fragment;
import com.cyreria.operation.utils.ButtonUtils;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.ToastUtils;

import java.util.ArrayList;

public class NetworkTopologyUnitGetActivity extends BasicCommunicationActivity implements View.OnClickListener {
    private static final String TAG = "698TopologyGet";
    private CheckedTextView mGet;
    private CheckedTextView mStructure;
    /**
     * Both fragments stay added to fl_topology_content_wrapper for the whole activity. Switching
     * only shows or hides them, so each keeps its state across tab changes.
     */
    private TopologyGet698Fragment getFragment;
    private TopologyStructureFragment1 structureFragment;
    private FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topology);
        initView();
        initData();
        requestStoragePermission();
    }

    private void initView() {
        TitleFragment title = titleFragment(R.id.fragment_topology);
        title.setTitleText(R.string.debug_hplc_topology);
        // The title action replaces this screen with the topology record list, and finish removes
        // this screen from the back stack.
        title.setTitleListener(v -> {
            startActivity(new Intent(mContext, TopologyRecordActivity.class));
            finish();
        });
        title.setPreviousListener(v -> {
            // The double-click guard is keyed on the view id, so a quick second tap cannot run the
            // stop and finish again.
            if (ButtonUtils.isFastDoubleClick(v.getId())) {
                return;
            }
            stopChildTopologyGet(false);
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
            if (fragment instanceof TopologyGet698Fragment) {
                getFragment = (TopologyGet698Fragment) fragment;
            } else if (fragment instanceof TopologyStructureFragment1) {
                structureFragment = (TopologyStructureFragment1) fragment;
            }
        }
        if (getFragment == null) {
            getFragment = new TopologyGet698Fragment();
        }
        if (structureFragment == null) {
            structureFragment = new TopologyStructureFragment1();
        }
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        if (!getFragment.isAdded()) {
            transaction.add(R.id.fl_topology_content_wrapper, getFragment);
        }
        if (!structureFragment.isAdded()) {
            transaction.add(R.id.fl_topology_content_wrapper, structureFragment);
        }
        // The get panel is visible at first. The checked state of the two tabs is changed only by
        // switchFragment.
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
     * Index 0 shows the get panel and 1 shows the structure panel. Any other value changes
     * nothing, and the transaction it begins is never committed.
     */
    private void switchFragment(int index) {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        if (index == 0) {
            // The chosen tab is checked and the other is cleared, so after a switch only the
            // visible panel's tab is checked.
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

    /**
     * Peripheral, 3761 and 3762 data reaching this screen is ignored.
     */
    @Override
    protected void parsePeripheral(byte[] data) {

    }

    @Override
    protected void parse698(FrameDlt698 frame) {
        LogUtils.wTag(TAG, "698~");
        if (frame == null) {
            return;
        }
        FieldDlt698 field = new FieldDlt698(frame);
        LogUtils.iTag(TAG, ConvertUtil.bytes2HexString(field.apdu));
        ParseResponse698 parseResponse = new ParseResponse698(field);
        // A positive error code rejects the whole response with a dialog describing it, and none
        // of the per-item results are looked at.
        if (parseResponse.error > 0) {
            showHintDialog(MessageParser698.getDarErrorDescription(parseResponse.error));
            return;
        }
        ArrayList<Parse698> parseList = parseResponse.results;
        // An empty result list only shows a toast. The read is not stopped on this path.
        if (FrameUtil.isEmpty(parseList)) {
            ToastUtils.showShort(R.string.empty_topology_list);
            return;
        }
        Log.e(TAG, "" + parseList.size());
        for (Parse698 parse698 : parseList) {
            Log.i(TAG, "dar: " + parse698.dar + ", len: " + parse698.length);
            // Only ParseOAD results are handled. Other Parse698 kinds are logged and skipped.
            if (parse698 instanceof ParseOAD) {
                ParseOAD parseOAD = (ParseOAD) parse698;
                // A nonzero DAR stops the read as not completed, and the loop goes on. A later
                // good item in the same response can still stop it as completed.
                if (parseOAD.dar != 0) {
                    stopChildTopologyGet(false);
                    ToastUtils.showShort(MessageParser698.getDarErrorDescription(parseOAD.dar));
                    continue;
                }
                if (parseOAD.appClass == null) {
                    continue;
                }
                // This cast expects a TopologyInformationList. Any other app class would throw
                // ClassCastException here.
                TopologyInformationList appClass = (TopologyInformationList) parseOAD.appClass;
                getFragment.refreshShowData(appClass);
                if (field.apdu[1] == 0x05 && field.apdu[3] == 0x00) {
                    // 分帧响应, 还有后续帧: 请求下一帧
                    GetRequestNext698 next = new GetRequestNext698((byte) PiId.getPiId(), new Uint16(new byte[]{field.apdu[4], field.apdu[5]}));
                    ClientManager.getManager().sendMsg(FramingGet698.getObjectParameter(new FieldDlt698(
                            Frame698Util.getControlField(0, 1, 0, 3), field.serverAddr, field.clientAddr, next.apdu)));
                } else {
                    // 拓扑读取完成: 停止, 比对在线/离线并保存
                    getFragment.parseTopologyPayload(field.apdu);
                }
            }
        }
    }

    @Override
    protected void parse3761(String msg, GDW3761 gdw3761) {

    }

    @Override
    protected void parse3762(GDW3762 gdw3762, ProtocolEnum protocolEnum) {

    }

    private void stopChildTopologyGet(boolean completed) {
        // The stop reaches the fragment only while it is visible and resumed. While the structure
        // panel is shown, the request does nothing.
        if (getFragment != null && getFragment.isVisible() && getFragment.isResumed()) {
            getFragment.stopTopologyGet(completed);
        }
    }

    /**
     * Before the fragments exist, this returns a new empty list. Otherwise a raw cast hands back
     * whatever list the fragment returns.
     */
    public ArrayList<NodeInformation> getNodeList() {
        if (getFragment == null) {
            return new ArrayList<NodeInformation>();
        }
        return (ArrayList) getFragment.getNodeList();
    }

    @Override
    public void onBackPressed() {
        // The read is stopped before the default back handling finishes the activity.
        stopChildTopologyGet(false);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Leaving the screen stops any read in progress, reported as not completed, whether or
        // not the get panel is shown.
        if (getFragment != null && getFragment.getView() != null) {
            getFragment.stopTopologyGet(false);
        }
        super.onDestroy();
    }
}
