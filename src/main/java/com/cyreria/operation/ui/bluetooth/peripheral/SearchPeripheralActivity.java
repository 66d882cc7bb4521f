/*
 * Lets the user find a Bluetooth handheld terminal, connect to it and confirm it answers as a
 * peripheral before moving on. A search fills two lists, paired and newly found devices. Tapping
 * either list stops the search and starts the connection on a background thread. On connect, the
 * device is stored, the link is registered with ClientManager under the peripheral protocol, the
 * data listener is set and an address query frame is sent. parsePeripheral then takes the module
 * address from the reply and opens FaultDiscernConfigActivity with it; any failure on this path
 * disconnects, closes ClientManager and finishes.
 */
package com.cyreria.operation.ui.bluetooth.peripheral;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.cyreria.operation.R;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.connect.ConnectEnum;
import com.cyreria.operation.connect.bluetooth.BluetoothClient;
import com.cyreria.operation.connect.bluetooth.OnBluetoothSearchListener;
import com.cyreria.operation.connect.listener.OnConnectBluetoothCppListener;
import com.cyreria.operation.frame.get.FramingGetPeripheral;
import com.cyreria.operation.frame.parse.MessageParserPeripheral;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.protocol.peripheral.GDWPeripheral;
import com.cyreria.operation.protocol.peripheral.f001.F001F101;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.TitleFragment;
import com.cyreria.operation.ui.bluetooth.BasicPeripheralActivity;
import com.cyreria.operation.ui.connect.FaultDiscernConfigActivity;
import com.cyreria.operation.ui.connect.adapter.BluetoothDeviceAdapter;
import com.cyreria.operation.utils.DialogUtil;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchPeripheralActivity extends BasicPeripheralActivity implements View.OnClickListener, OnItemClickListener {

    private static final String TAG = "SearchPeripheral";

    /**
     * Paired-device section; it is made visible only when the search reports a paired device.
     */
    private LinearLayout mPairedLayout;
    private BluetoothDeviceAdapter mPairedAdapter;
    private BluetoothDeviceAdapter mNewerAdapter;
    private List<BluetoothDevice> mPairedList;
    private List<BluetoothDevice> mNewerList;

    /**
     * Device of the current connection attempt. It is cleared when that attempt fails.
     */
    private BluetoothDevice mConnectDevice;
    private BluetoothClient mBluetoothClient;

    private ProtocolEnum mProtocolEnum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_bluetooth);

        initView();
        initData();
    }

    private void initView() {
        final TitleFragment titleFragment = titleFragment(R.id.fragment_search_bluetooth);
        titleFragment.setTitleText(R.string.op_hand_held_terminal);
        titleFragment.setPreviousListener(this);

        initPairedView();
        initNewerView();

        findViewById(R.id.btn_search_hc_search).setOnClickListener(this);
    }

    private void initPairedView() {
        mPairedLayout = findViewById(R.id.ll_search_hc_paired);
        mPairedList = new ArrayList<>();
        mPairedAdapter = new BluetoothDeviceAdapter(mPairedList);
        final RecyclerView pairedView = findViewById(R.id.lv_search_hc_paired_devices);
        pairedView.setLayoutManager(new LinearLayoutManager(mContext));
        pairedView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        pairedView.setAdapter(mPairedAdapter);
        mPairedAdapter.setOnItemClickListener(this);
    }

    private void initNewerView() {
        mNewerList = new ArrayList<>();
        mNewerAdapter = new BluetoothDeviceAdapter(mNewerList);
        final RecyclerView newerView = findViewById(R.id.lv_search_hc_newer_devices);
        newerView.setLayoutManager(new LinearLayoutManager(mContext));
        newerView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        newerView.setAdapter(mNewerAdapter);
        mNewerAdapter.setOnItemClickListener(this);
    }

    private void initData() {
        mBluetoothClient = BluetoothClient.getInstance();
        // The client is switched to the peripheral protocol before any connection. The same value
        // is later passed to ClientManager.connectSuccess.
        mProtocolEnum = ProtocolEnum.PROTOCOL_PERIPHERAL;
        mBluetoothClient.setProtocol(mProtocolEnum);
    }

    @Override
    public void onClick(View v) {
        // Leaving through the title back arrow disconnects the client before finishing.
        if (v.getId() == R.id.iv_title_previous) {
            if (mBluetoothClient != null) {
                mBluetoothClient.disconnect();
            }
            finish();
            return;
        }

        if (v.getId() == R.id.btn_search_hc_search) {
            // Both lists are cleared before a new search, because the callbacks below append
            // devices without checking for duplicates.
            if (!FrameUtil.isEmpty(mNewerList)) {
                mNewerList.clear();
                mNewerAdapter.notifyDataSetChanged();
            }
            if (!FrameUtil.isEmpty(mPairedList)) {
                mPairedList.clear();
                mPairedAdapter.notifyDataSetChanged();
            }
            searchHcBluetooth();
        }
    }

    private void searchHcBluetooth() {
        mBluetoothClient.searchDevice(new OnBluetoothSearchListener() {
            @Override
            public void onSearchPairedDevice(BluetoothDevice device) {
                // The paired section becomes visible on the first paired device found.
                if (mPairedLayout.getVisibility() != View.VISIBLE) {
                    mPairedLayout.setVisibility(View.VISIBLE);
                }
                mPairedList.add(device);
                mPairedAdapter.notifyDataSetChanged();
            }

            @Override
            public void onSearchNewerDevice(BluetoothDevice device) {
                mNewerList.add(device);
                mNewerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onSearchCompleted() {
                LogUtils.eTag(TAG, "bs complete.");
            }
        });
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Discovery is stopped before connecting, since Bluetooth discovery competes with a
        // connection attempt.
        mBluetoothClient.stopSearch();

        if (mConnectDevice != null) {
            ToastUtils.showShort(R.string.existing_connecting_device);
            return;
        }
        // The tapped row can come from either adapter, because both register this activity as
        // their click listener.
        this.mConnectDevice = (BluetoothDevice) adapter.getItem(position);
        if (mConnectDevice == null) {
            ToastUtils.showShort(R.string.abnormal_connection);
            return;
        }
        String name = mConnectDevice.getName();
        showProgress(getStringRes(R.string.connecting) + ": " + name);
        LogUtils.iTag(TAG, String.format("选择的蓝牙设备: %s - %s", name, mConnectDevice.getAddress()));

        // The listener is attached before connect() starts on the thread below, because its
        // callbacks carry the rest of the flow.
        mBluetoothClient.setConnectDevice(mConnectDevice, new OnConnectBluetoothCppListener() {
            @Override
            public void onConnect(String addr) {
                dismissProgress();

                mApplication.setConnectBluetooth(mConnectDevice);

                ClientManager.getManager()
                        .connectSuccess(ConnectEnum.CONNECT_BLUETOOTH, mBluetoothClient, mProtocolEnum, false);
                LogUtils.iTag(TAG, String.format("连接成功的蓝牙设备: %s", addr));

                // The data listener is set first, and then the address query is sent as the first
                // frame. Its reply is what parsePeripheral uses to accept or reject the
                // connection.
                setDataListener();
                getPeripheralAddress();
            }

            @Override
            public void onConnectHint(String hint) {
                ToastUtils.showShort(hint);
            }

            @Override
            public void onConnectError(Exception e) {
                dismissProgress();
                // On error the progress dialog is dismissed and mConnectDevice is cleared, so the
                // next tap can start a new attempt.
                mConnectDevice = null;
                ToastUtils.showShort(String.format(getStringRes(R.string.fail_connect_with_str), e.getMessage()));
            }
        });

        // connect() runs on a new thread, so the connection attempt stays off the UI thread. The
        // outcome comes back through the listener above.
        new Thread(() -> mBluetoothClient.connect()).start();
    }

    private void getPeripheralAddress() {
        mBluetoothClient.sendMsg(FramingGetPeripheral.peripheralAddressGet());
    }

    @Override
    protected void parsePeripheral(byte[] data) {
        final GDWPeripheral peripheral = MessageParserPeripheral.parsePeripheral(data);
        // A reply that cannot be parsed counts as a failed connection and ends the screen.
        if (peripheral == null) {
            connectFailed2exit();
            return;
        }
        LogUtils.iTag(TAG, "" + data.length);
        final byte[] address;
        if (FrameUtil.isEmpty(peripheral.data())) {
            // no response data: use the frame's address field
            address = peripheral.addressField();
        } else {
            // An error reply waits for the user to dismiss the dialog before the failure exit
            // runs.
            if (!peripheral.isResponseNormal()) {
                DialogUtil.showHintDialog(mContext, peripheral.errorMsg(), (dialog, which) -> {
                    dialog.dismiss();
                    connectFailed2exit();
                });
                return;
            }
            // read the module id from the response data
            F001F101 module = new F001F101(peripheral.data());
            // The module is stored on the application through setPeripheralDevice.
            // BasicPeripheralActivity reads mDevice from peripheralDevice() in onCreate. In the
            // no-data branch nothing is stored here.
            mApplication.setPeripheralDevice(module);
            address = module.idBytes();
        }

        // An empty address from either branch is treated as a failed connection.
        if (FrameUtil.isEmpty(address)) {
            connectFailed2exit();
            return;
        } else {
            ToastUtils.showShort(R.string.op_terminal_connect_success);
        }

        toDiscernConfigActivity(address);
    }

    /**
     * Shared failure exit. It tears down both the Bluetooth client and the ClientManager
     * connection before finishing, so the user must search again.
     */
    public void connectFailed2exit() {
        ToastUtils.showShort(R.string.op_terminal_connect_fail);
        mBluetoothClient.disconnect();
        ClientManager.getManager().close();
        finish();
    }

    /**
     * The address travels in the "h_module_address" extra, the same key the peripheral menu screen
     * reads. This screen then finishes, so going back does not return to the search.
     */
    private void toDiscernConfigActivity(byte[] data) {
        Intent intent = new Intent(mContext, FaultDiscernConfigActivity.class);
        intent.putExtra("h_module_address", data);
        startActivity(intent);
        finish();
    }
}
