/*
 * Opens a USB serial connection to a monitoring device once the user confirms a serial parameter
 * dialog. The client is then registered with ClientManager under the AIDL protocol and
 * MonitorCarrierActivity is opened. The base class's frame parsing hooks are left empty, because
 * this page only connects. Going back disconnects the client and finishes.
 */
package com.cyreria.operation.ui.connect;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.cyreria.operation.R;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.connect.ConnectEnum;
import com.cyreria.operation.connect.listener.OnSerialUpgradeListener;
import com.cyreria.operation.connect.usb.UsbSerialClient;
import com.cyreria.operation.connect.usb.driver.UsbSerialPort;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.protocol.dlt698.FrameDlt698;
import com.cyreria.operation.protocol.gdw3761.GDW3761;
import com.cyreria.operation.protocol.gdw3762.GDW3762;
import com.cyreria.operation.ui.TitleFragment;
import com.cyreria.operation.ui.basic.BasicCommunicationActivity;
import com.cyreria.operation.ui.connect.widget.SerialParameterFragment;
import com.cyreria.operation.ui.monitor.MonitorCarrierActivity;
import com.cyreria.operation.utils.ButtonUtils;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.ToastUtils;

/**
 * 串口转 usb 连接监测装置
 */
public class ConnectMonitorActivity extends BasicCommunicationActivity
        implements SerialParameterFragment.OnSelectListener {

    private static final String TAG = "ConnectMonitor";

    /** usb 连接 */
    private UsbSerialClient mSerialClient;

    /** 容器 */
    private TextView mConnectState;

    /**
     * Created on the first submit and reused afterwards; its listener is set again before each
     * show.
     */
    private SerialParameterFragment mParameterFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_usb_serial);

        initView();
        mSerialClient = UsbSerialClient.getInstance();
    }

    @Override
    public void onSelectParameter(byte baudRate, byte dataBit,
                                  byte checkBit, byte stopBit) {

        // The port is always configured with the fixed values 115200, 8, 2 and 1. The selected
        // bytes are only logged, with the baud byte multiplied by 300, so a byte of 32 logs as
        // 9600.
        mSerialClient.setSerialParameters(115200, 8, 2, 1);
        LogUtils.iTag(TAG, baudRate * 300 + " - " + dataBit + " - " + checkBit + " - " + stopBit);
        // Each confirm replaces the previous listener and calls connect() again.
        mSerialClient.setConnectListener(new OnSerialUpgradeListener() {
            @Override
            public void onOpenFailed() {
                showHintDialog(getStringRes(R.string.fail_open_usb));
            }

            // On connect the label turns green, the client is registered and the reading page
            // opens. This page stays in the back stack because it does not finish.
            @Override
            public void onConnect(UsbSerialPort port, int deviceCount) {
                LogUtils.iTag(TAG, port.getSerial() + " - " + port.getPortNumber());
                dismissProgress();
                mConnectState.setTextColor(Color.GREEN);
                mConnectState.setText(R.string.connect_state_connected);

                // 管理连接
                ClientManager.getManager().connectSuccess(
                        ConnectEnum.CONNECT_USB_SERIAL, mSerialClient, ProtocolEnum.AIDL, false);

                // 跳转至读取数据页
                Intent intent = new Intent(mContext, MonitorCarrierActivity.class);
                startActivity(intent);
            }

            @Override
            public void onConnectHint(String msg) {
                ToastUtils.showShort(msg);
            }

            // Address requests and module mode changes are ignored here; open failures, connect
            // errors and hints reach the user.
            @Override
            public void onConnectError(Exception e) {
                dismissProgress();
                ToastUtils.showShort(String.format(getStringRes(R.string.fail_connect_with_str), e.getMessage()));
            }

            @Override
            public void onReceiveAddressRequest(byte[] addr, ProtocolEnum pt) {}

            @Override
            public void onReceiveModuleModeChanged(byte mode) {}

        });
        mSerialClient.connect();
    }

    @Override
    public void onSelectCancel() {}
    
    private void initView() {
        // 标题
        TitleFragment title = titleFragment(R.id.include_serial_connect_title);
        title.setTitleText(R.string.connect_method_usb_serial);
        title.setPreviousListener(v -> {
            // A tap that ButtonUtils reports as a fast double click is ignored, so disconnect and
            // finish are not run twice.
            if (ButtonUtils.isFastDoubleClick()) return;

            if (null != mSerialClient) {
                mSerialClient.disconnect();
            }
            finish();
        });

        // 状态
        mConnectState = findViewById(R.id.tv_serial_connect_state);

        // 隐藏数据区
        invisibleView(findViewById(R.id.ll_serial_connect_data_wrapper));

        // The data area has already been hidden, so submitting only opens the parameter dialog;
        // the connection starts when a selection comes back.
        findViewById(R.id.tv_serial_connect_submit).setOnClickListener(v -> {
            if (null == mParameterFragment) {
                mParameterFragment = new SerialParameterFragment();
            }
            mParameterFragment.setOnSelectListener(this);
            mParameterFragment.show(getSupportFragmentManager(), TAG);
        });
    }

    /**
     * Received frames of every protocol are not handled on this page.
     */
    @Override
    protected void parse698(FrameDlt698 message) { }

    @Override
    protected void parse3761(String msg, GDW3761 field3761) { }

    @Override
    protected void parse3762(GDW3762 frame3762, ProtocolEnum protocol) { }

    @Override
    protected void parsePeripheral(byte[] data) { }
}
