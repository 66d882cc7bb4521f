/*
 * Lets the user connect to a USB serial port using the baud rate, data bit, check bit and stop bit
 * shown in four text views. A submit tap reads those texts, passes them to the shared SerialClient
 * instance, installs a connect listener and then calls connect. The listener's callbacks drive
 * what happens next. On success it shows a green connected state, registers the client with
 * ClientManager as a USB serial link using the AIDL protocol, and opens SelectModeUsbActivity. On
 * error it shows a red state and a toast. The title back button disconnects the client, if one was
 * created, before closing.
 */
package com.cyreria.operation.ui.connect;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyreria.operation.R;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.connect.ConnectEnum;
import com.cyreria.operation.connect.listener.OnConnectSerialListener;
import com.cyreria.operation.connect.usb.SerialClient;
import com.cyreria.operation.connect.usb.driver.UsbSerialPort;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.ui.TitleFragment;
import com.cyreria.operation.ui.basic.StoragePermissionActivity;
import com.cyreria.operation.utils.ButtonUtils;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.ToastUtils;

/**
 * 连接USB串口
 *
 */
public class ConnectUsbSerialActivity extends StoragePermissionActivity {
    /**
     * Log tag for the port details written in onConnect.
     */
    private static final String TAG = "ConnectUsbSerial";

    @BindView(R.id.tv_serial_connect_state)
    TextView mConnectState;
    @BindView(R.id.tv_serial_connect_baud_rate)
    TextView mBaudRateText;
    @BindView(R.id.tv_serial_connect_data_bit)
    TextView mDataBitText;
    @BindView(R.id.tv_serial_connect_check_bit)
    TextView mCheckBitText;
    @BindView(R.id.tv_serial_connect_stop_bit)
    TextView mStopBitText;

    /**
     * Stays null until the first submit, which is why the back listener checks it before calling
     * disconnect.
     */
    private SerialClient mSerialClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_usb_serial);
        // Has to run after setContentView, because the bound text views are looked up in the
        // layout that call inflates.
        ButterKnife.bind(this);

        initView();
        requestStoragePermission();
    }

    @OnClick(R.id.tv_serial_connect_submit)
    void toSelectUsbSerialMode() {
        // A quick repeat tap, as judged by ButtonUtils, is ignored, so one tap does not start a
        // second connect attempt.
        if (ButtonUtils.isFastDoubleClick(R.id.tv_serial_connect_submit)) {
            return;
        }
        // The four values are passed on as trimmed strings with no checks here; an empty field is
        // passed as an empty string.
        String baudRate = mBaudRateText.getText().toString().trim();
        String dataBit = mDataBitText.getText().toString().trim();
        String checkBit = mCheckBitText.getText().toString().trim();
        String stopBit = mStopBitText.getText().toString().trim();
        openUsbSerial(baudRate, dataBit, checkBit, stopBit);
    }

    /**
     * 开启串口
     */
    private void openUsbSerial(String baudRate, String dataBit, String checkBit, String stopBit) {
        // Every submit reuses the same instance and overwrites its parameters and listener, so
        // only the most recent listener gets callbacks.
        mSerialClient = SerialClient.getInstance();
        mSerialClient.setSerialParameters(baudRate, dataBit, checkBit, stopBit);
        mSerialClient.setConnectListener(new OnConnectSerialListener() {
            @Override
            public void onOpenFailed() {
                ToastUtils.showShort(R.string.fail_open_usb);
            }

            @Override
            public void onConnect(UsbSerialPort port) {
                LogUtils.iTag(TAG, port.getSerial() + " - " + port.getPortNumber());
                dismissProgress();
                mConnectState.setTextColor(Color.GREEN);
                mConnectState.setText(R.string.connect_state_connected);
                // The client is registered with ClientManager before SelectModeUsbActivity is
                // started.
                ClientManager.getManager().connectSuccess(ConnectEnum.CONNECT_USB_SERIAL,
                        mSerialClient, ProtocolEnum.AIDL, false);
                startActivity(new Intent(mContext, SelectModeUsbActivity.class));
            }

            @Override
            public void onConnectHint(String hint) {
                ToastUtils.showShort(hint);
            }

            @Override
            public void onConnectError(Exception e) {
                // Only the state text changes and a toast appears; mSerialClient is kept, so the
                // back button can still disconnect it.
                mConnectState.setTextColor(Color.RED);
                mConnectState.setText(R.string.connect_state_ununited);
                // The toast joins "USB", the disconnect string and the exception message, for
                // example "USB<disconnect text>, <message>".
                ToastUtils.showShort("USB" + getStringRes(R.string.connection_disconnect)
                        + ", " + e.getMessage());
            }
        });
        // Called last, so the parameters and the listener above are already in place when the
        // client reports back.
        mSerialClient.connect();
    }

    private void initView() {
        TitleFragment titleFragment = titleFragment(R.id.include_serial_connect_title);
        titleFragment.setTitleText(R.string.connect_method_usb_serial);
        // Back disconnects only when a client exists, meaning at least one submit has happened,
        // and then always finishes.
        titleFragment.setPreviousListener(v -> {
            if (ButtonUtils.isFastDoubleClick()) {
                return;
            }
            if (null != mSerialClient) {
                mSerialClient.disconnect();
            }
            finish();
        });
    }
}
