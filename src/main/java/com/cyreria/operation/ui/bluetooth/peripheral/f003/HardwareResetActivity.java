/*
 * Offers four reset commands in a list and sends the chosen one to the connected peripheral over
 * Bluetooth. A tap builds a GDWPeripheral frame whose function bytes are the RESET code followed
 * by the reset type 1 to 4. It also registers a ten-second QueryTask keyed by that type.
 * parsePeripheral decodes the reply and cancels the task using the type read back from the reply.
 * On success it closes the Bluetooth connection and goes to the connect screen three seconds
 * later. The type number ties together menu entries, the outgoing frame, the timeout key and reply
 * handling.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.f003;

import android.os.Bundle;
import android.util.Log;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyreria.operation.R;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.frame.parse.MessageParserPeripheral;
import com.cyreria.operation.protocol.peripheral.ControlFieldPeripheral;
import com.cyreria.operation.protocol.peripheral.GDWPeripheral;
import com.cyreria.operation.protocol.peripheral.SEQPeripheral;
import com.cyreria.operation.protocol.peripheral.f001.F001F101;
import com.cyreria.operation.protocol.peripheral.function.Function0;
import com.cyreria.operation.ui.TitleFragment;
import com.cyreria.operation.ui.bluetooth.BasicPeripheralActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.adapter.DetectionCarrierAdapter;
import com.cyreria.operation.ui.bluetooth.peripheral.model.PeripheralFunctionMenu;
import com.cyreria.operation.ui.bluetooth.peripheral.task.PeripheralTimeoutTask;
import com.cyreria.operation.utils.ButtonUtils;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 硬件复位、数据区复位、出厂参数复位、内模块复位
 * Description:硬件复位、数据区复位、出厂参数复位、内模块复位
 */
public class HardwareResetActivity extends BasicPeripheralActivity {

    private static final String TAG = "HardwareResetActivity";
    /**
     * 复位指令
     */
    @BindView(R.id.rv_reset_command)
    RecyclerView mDetectionCarrier;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reset_command);
        ButterKnife.bind(this);

        initView();
        initData();
    }

    private void initData() {
        // 生成数据
        List<PeripheralFunctionMenu> peripheralFunctionMenuList = generateDetectionCarriers();
        DetectionCarrierAdapter adapter = new DetectionCarrierAdapter(peripheralFunctionMenuList);
        mDetectionCarrier.setAdapter(adapter);

        adapter.setOnItemClickListener((quickAdapter, view, position) -> {
            PeripheralFunctionMenu peripheralFunctionMenu = (PeripheralFunctionMenu) quickAdapter.getItem(position);
            // Guards against a position with no item.
            if (null == peripheralFunctionMenu) return;

            // Rapid repeat taps are dropped, so one tap cannot send the same reset twice.
            if (ButtonUtils.isFastDoubleClick()) return;

            // The menu's type byte becomes both the second function byte and the task key. For
            // example, type 2 sends {RESET, 0x02} keyed 2. Types outside 1 to 4 send nothing.
            byte function = peripheralFunctionMenu.function();
            if (1 == function) { // 硬件复位
                combiningFrames(new byte[]{
                        Function0.RESET.code(), 0x01
                }, (byte) 1);
            }
            else if (2 == function) { // 数据区复位
                combiningFrames(new byte[]{
                        Function0.RESET.code(), 0x02
                }, (byte) 2);
            }
            else if (3 == function) { // 出厂参数复位
                combiningFrames(new byte[]{
                        Function0.RESET.code(), 0x03
                }, (byte) 3);
            }
            else if (4 == function) { // 内模块复位
                combiningFrames(new byte[]{
                        Function0.RESET.code(), 0x04
                }, (byte) 4);
            }

        });
    }

    private void initView() {
        TitleFragment titleFragment = titleFragment(R.id.fragment_reset_command_title);
        titleFragment.setTitleText(R.string.reset_command);
        titleFragment.setPreviousListener(v -> finish());

        // Without a layout manager the RecyclerView would lay out no items.
        mDetectionCarrier.setLayoutManager(new LinearLayoutManager(mContext));
        mDetectionCarrier.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
    }

    /**
     * 拼帧
     */
    private void combiningFrames(byte[] fn, byte keyId) {
        // The device address bytes and function configuration come from the device record held by
        // the application.
        F001F101 peripheralDevice = mApplication.peripheralDevice();
        byte[] id = peripheralDevice.idBytes();
        // One sequence number goes into the frame and is also passed to sendPeripheralMsg and the
        // QueryTask as its validation symbol. sendPeripheralMsg also takes the 10_000 ms timeout.
        int seq = SEQPeripheral.seq();
        // 业务数据帧
        GDWPeripheral gdwPeripheral = new GDWPeripheral(peripheralDevice.functionConfig(),
                id,
                new ControlFieldPeripheral().field(),
                fn, new byte[0],
                (byte) seq);

        // 发送外设帧
        sendPeripheralMsg((byte) seq, keyId, gdwPeripheral.toBytes(), new QueryTask(keyId, (byte) seq), 10_000);
    }

    @Override
    protected void parsePeripheral(byte[] msg) {
        GDWPeripheral gdwPeripheral = MessageParserPeripheral.parsePeripheral(msg);
        // An unreadable reply shows a hint and returns before the cancel below, so the timeout
        // task stays registered.
        if (null == gdwPeripheral) {
            showHintDialog(getStringRes(R.string.empty_rcv_msg));
            return;
        }

        // fn()[1] is the reset type carried in the reply. The task is cancelled by its decimal
        // string, so type 3 cancels key "3".
        byte function = gdwPeripheral.fn()[1];
        cancelTaskWithKeyThenRemove(Byte.toString(function));

        // On a failure reply, the device's error text is appended to the failure message, and the
        // connection stays open.
        if (!gdwPeripheral.isResponseNormal()) {
            Log.d(TAG, gdwPeripheral.errorMsg());
            showHintDialog(getStringRes(R.string.fail_reset) + gdwPeripheral.errorMsg());
            return;
        }

        // 复位后断开手机和该设备的连接
        ClientManager.getManager().close();

        // The success toast depends on the type. An unknown type shows no toast but still
        // disconnects and navigates.
        if (1 == function) {
            ToastUtils.showShort(R.string.success_reset_hardware_skip_3);
        }
        else if (2 == function) {
            ToastUtils.showShort(R.string.success_reset_date_skip_3);
        }
        else if (3 == function) {
            ToastUtils.showShort(R.string.success_reset_factory_skip_3);
        }
        else if (4 == function) {
            ToastUtils.showShort(R.string.success_reset_internal_module_skip_3);
        }

        // Navigation back to the connect screen is posted through the application with a
        // three-second delay, so the toast is visible first.
        mApplication.mainRunnableDelayed(() ->
                toBluetoothConnectActivity(false, true), 3_000);
    }

    /**
     * 生成数据
     *
     * @return 生成数据
     */
    private List<PeripheralFunctionMenu> generateDetectionCarriers() {
        // Types 1 to 4 here must match the branches in the click listener, parsePeripheral and
        // queryDes. The trailing 0 is the same for every entry.
        List<PeripheralFunctionMenu> peripheralFunctionMenuList = new ArrayList<>();

        peripheralFunctionMenuList.add(new PeripheralFunctionMenu((byte) 1, getStringRes(R.string.reset_hardware), 0));
        peripheralFunctionMenuList.add(new PeripheralFunctionMenu((byte) 2, getStringRes(R.string.reset_data), 0));
        peripheralFunctionMenuList.add(new PeripheralFunctionMenu((byte) 3, getStringRes(R.string.reset_factory), 0));
        peripheralFunctionMenuList.add(new PeripheralFunctionMenu((byte) 4, getStringRes(R.string.reset_internal_module), 0));

        return peripheralFunctionMenuList;
    }

    /**
     * Timeout callback for one reset request. key holds the reset type, which names the command in
     * the timeout dialog.
     */
    private class QueryTask extends PeripheralTimeoutTask {
        QueryTask(byte key, byte validationSymbol) {
            super(key, validationSymbol);
        }

        @Override
        public void onTimeout() {
            LogUtils.iTag(TAG, "f1 -> " + key);
            // 显示超时信息
            showHintDialog(String.format(getStringRes(R.string.timeout_reason), queryDes(key)));
        }
    }

    /**
     * 根据功能码类型获得功能码描述
     */
    private String queryDes(byte function) {
        // Maps a reset type to its label. -1 gets the invalid-code text, and any other unmatched
        // value gets a fallback string.
        if (1 == function) { // 硬件复位
            return getStringRes(R.string.reset_hardware);
        }
        else if (2 == function) { // 数据区复位
            return getStringRes(R.string.reset_data);
        }
        else if (3 == function) { // 出厂参数复位
            return getStringRes(R.string.reset_factory);
        }
        else if (4 == function) { // 内模块复位
            return getStringRes(R.string.reset_internal_module);
        }
        else if (-1 == function) { // 无效的功能码
            return getStringRes(R.string.invalid_function_code);
        }

        return getStringRes(R.string.deny_alternate);
    }
}
