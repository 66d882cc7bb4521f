/*
 * Works with an HPLC module whose address comes from the intent. The transparent and
 * 485-transparent options send a transparent-mode frame built from that address through
 * ClientManager. The reply comes back later through parsePeripheral. Replies longer than 20 bytes
 * are shown as errors. Shorter replies use the flag at index 17 to choose between opening the next
 * screen and closing the link. isMode485 is set at click time and read only when the reply
 * arrives, so the last transparent click decides the destination. Module test opens
 * MainPeripheralActivity with the module address, and monitor only shows a toast.
 */
package com.cyreria.operation.ui.connect;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cyreria.operation.R;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.frame.get.FramingGetPeripheral;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.protocol.dlt698.FrameDlt698;
import com.cyreria.operation.protocol.gdw3761.GDW3761;
import com.cyreria.operation.protocol.gdw3762.GDW3762;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.TitleFragment;
import com.cyreria.operation.ui.basic.BasicCommunicationActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.MainPeripheralActivity;
import com.cyreria.operation.utils.ButtonUtils;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.ToastUtils;

/**
 * 故障甄别配置
 */
public class FaultDiscernConfigActivity extends BasicCommunicationActivity implements View.OnClickListener {
    private static final String TAG = "FaultDiscernConfig";

    private boolean isMonitorClick;
    /**
     * Null when there is no intent or no extra; switchTransparentMode checks for this before
     * sending anything.
     */
    private byte[] mModuleId;
    // 是否为485透传
    private boolean isMode485;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fault_discern_config);

        resolveIntent();
        initView();
        initData();
    }

    private void resolveIntent() {
        Intent intent = getIntent();
        if (null == intent) {
            return;
        }
        // The same key is used to pass the address on to the next screen.
        mModuleId = intent.getByteArrayExtra("h_module_address");
    }

    private void initView() {
        TitleFragment titleFragment =
                titleFragment(R.id.fragment_fault_discern_config);
        titleFragment.setTitleText(R.string.select_peripheral_mode);
        // The title back button shares onClick, where the id iv_title_previous is handled as
        // "close and leave".
        titleFragment.setPreviousListener(this);

        findViewById(R.id.tv_fault_discern_config_module_test)
                .setOnClickListener(this);
        findViewById(R.id.tv_fault_discern_config_transparent)
                .setOnClickListener(this);
        findViewById(R.id.tv_fault_discern_config_transparent_485)
                .setOnClickListener(this);
        findViewById(R.id.tv_fault_discern_config_monitor)
                .setOnClickListener(this);
    }

    private void initData() {
        isMode485 = false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (ButtonUtils.isFastDoubleClick(id)) {
            return;
        }
        // Both flags are reset on every tap, so a plain transparent tap after a 485 tap does not
        // stay in 485 mode; the 485 branch sets its flag again.
        isMode485 = isMonitorClick = false;
        if (R.id.iv_title_previous == id) {
            // Closes the ClientManager link before finishing, so the link does not outlive this
            // screen.
            ClientManager.getManager().close();
            finish();
        } else if (R.id.tv_fault_discern_config_transparent == id) {
            switchTransparentMode();
        } else if (R.id.tv_fault_discern_config_transparent_485 == id) {
            isMode485 = true;
            switchTransparentMode();
        } else if (R.id.tv_fault_discern_config_module_test == id) {
            startActivity(new Intent(mContext, MainPeripheralActivity.class).putExtra("h_module_address", mModuleId));
        } else if (R.id.tv_fault_discern_config_monitor == id) {
            ToastUtils.showShort(R.string.unopened_function);
        }
    }

    /**
     * 切换透传模式
     */
    private void switchTransparentMode() {
        // A missing or empty address shows a dialog, and no frame is sent.
        if (FrameUtil.isEmpty(mModuleId)) {
            showHintDialog(getStringRes(R.string.empty_module_address));
            return;
        }
        // 发送连接指令
        byte[] frame = FramingGetPeripheral.toTransparent(mModuleId);
        // The method does not wait for an answer; the result is handled in parsePeripheral.
        ClientManager.getManager().sendMsg(frame);
    }

    /**
     * 376.1, 376.2 and 698 frames are not handled on this screen; only peripheral replies matter
     * here.
     */
    @Override
    protected void parse3761(String msg, GDW3761 gdw3761) {

    }

    @Override
    protected void parse3762(GDW3762 gdw3762, ProtocolEnum protocol) {

    }

    @Override
    protected void parse698(FrameDlt698 frameDlt698) {

    }

    @Override
    protected void parsePeripheral(byte[] data) {
        // An empty reply shows a generic failure toast and is not parsed.
        if (FrameUtil.isEmpty(data)) {
            ToastUtils.showShort(R.string.fail_operation);
            return;
        }
        LogUtils.iTag(TAG, ConvertUtil.bytes2HexString(data));
        // Long replies are treated as failures. The flag at index 17 picks the operation text:
        // 0x02 is connect, 0x03 is disconnect, and any other value leaves it empty. Index 18 is
        // the error code. For example, data[17]=0x02 and data[18]=0x05 produce the reason text
        // with the connect operation and code 5.
        if (data.length > 20) {
            int msgFlag = data[17] & 0xff;
            String operate = "";
            if (0x02 == msgFlag) {
                operate = getStringRes(R.string.op_terminal_connect);
            } else if (0x03 == msgFlag) {
                operate = getStringRes(R.string.op_terminal_disconnect);
            }
            int errorCode = data[18] & 0xff;
            String error = String.format(getStringRes(R.string.fail_reason_error_code),
                    operate, errorCode);
            showHintDialog(error);
        } else if (data.length > 17) {
            int msgFlag = data[17] & 0xff;
            // A disconnect confirmation closes the link and leaves the screen; any flag other than
            // 0x02 or 0x03 is ignored.
            if (0x03 == msgFlag) {
                ClientManager.getManager().close();
                finish();
            } else if (0x02 == msgFlag) {
                ToastUtils.showShort("连接HPLC模块成功");
                // Both destinations receive the module address under the same key; isMode485 from
                // the last tap chooses which one opens.
                if (isMode485) {
                    Intent intent = new Intent(mContext, BluetoothDirectActivity.class);
                    intent.putExtra("h_module_address", mModuleId);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, SelectModeBluetoothActivity.class);
                    intent.putExtra("h_module_address", mModuleId);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the link before the default back handling, matching what the title back button
        // does.
        ClientManager.getManager().close();
        super.onBackPressed();
    }
}
