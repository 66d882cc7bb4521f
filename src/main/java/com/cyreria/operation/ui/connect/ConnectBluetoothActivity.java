/*
 * Searches for Bluetooth devices, lists paired and newly found ones separately, and connects to
 * the one the user taps with the shared BluetoothClient in the peripheral protocol. After
 * connecting, the client is registered with ClientManager, the data listener is attached and a
 * peripheral address request is sent. The reply reaches parsePeripheral, which either resends the
 * request, exits transparent mode, shows an error, or extracts a device id. A valid id is saved as
 * the last one seen and passed to FaultDiscernConfigActivity. Any unrecoverable reply disconnects
 * the client, closes ClientManager and finishes the page.
 */
package com.cyreria.operation.ui.connect;

import android.bluetooth.BluetoothAdapter;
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
import com.cyreria.operation.cache.PreferencesCache;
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
import com.cyreria.operation.ui.connect.adapter.BluetoothDeviceAdapter;
import com.cyreria.operation.utils.DialogUtil;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.TimeUtil;
import com.cyreria.operation.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 连接蓝牙设备
 */
public class ConnectBluetoothActivity extends BasicPeripheralActivity
        implements View.OnClickListener, OnItemClickListener {

    private static final String TAG = "SearchHcActivity";

    /** 蓝牙客户端 */
    private BluetoothClient mBluetoothClient;

    /** 容器 */
    private LinearLayout mPairedLayout;

    /** 适配器 */
    private BluetoothDeviceAdapter mPairedAdapter;
    private BluetoothDeviceAdapter mNewerAdapter;

    /**
     * These lists back the two adapters; both are cleared when a search starts and then filled
     * from the search callbacks without duplicates.
     */
    private List<BluetoothDevice> mPairedList;
    private List<BluetoothDevice> mNewerList;

    /**
     * Device of the current connection attempt; onConnect reads it again to save it in the
     * application. It is cleared when that attempt fails.
     */
    private BluetoothDevice mConnectDevice;

    /** 协议 */
    private ProtocolEnum mProtocolEnum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_bluetooth);

        initView();
        initData();
        requestStoragePermission();
    }

    private void initView() {
        // 标题
        TitleFragment title = titleFragment(R.id.fragment_search_bluetooth);
        title.setTitleText(R.string.op_hand_held_terminal);
        title.setPreviousListener(this);

        initPairedView();
        initNewerView();
        
        View searchView = findViewById(R.id.btn_search_hc_search);
        searchView.setOnClickListener(this);
    }

    private void initPairedView() {
        mPairedLayout = findViewById(R.id.ll_search_hc_paired);
        mPairedList = new ArrayList<>();
        mPairedAdapter = new BluetoothDeviceAdapter(mPairedList);
        RecyclerView pairedRV = findViewById(R.id.lv_search_hc_paired_devices);
        pairedRV.setLayoutManager(new LinearLayoutManager(mContext));
        pairedRV.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        pairedRV.setAdapter(mPairedAdapter);
        mPairedAdapter.setOnItemClickListener(this);
    }

    private void initNewerView() {
        mNewerList = new ArrayList<>();
        mNewerAdapter = new BluetoothDeviceAdapter(mNewerList);
        RecyclerView newerRV = findViewById(R.id.lv_search_hc_newer_devices);
        newerRV.setLayoutManager(new LinearLayoutManager(mContext));
        newerRV.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        newerRV.setAdapter(mNewerAdapter);
        mNewerAdapter.setOnItemClickListener(this);
    }

    private void initData() {
        mBluetoothClient = BluetoothClient.getInstance();

        // 蓝牙通讯协议
        mProtocolEnum = ProtocolEnum.PROTOCOL_PERIPHERAL;
        mBluetoothClient.setProtocol(mProtocolEnum);
    }

    @Override
    public void onClick(View view) {
        // Going back disconnects the singleton client before finishing, so it is not left
        // connected after the page closes.
        if (view.getId() == R.id.iv_title_previous) {
            if (null != mBluetoothClient) {
                mBluetoothClient.disconnect();
            }
            finish();

        } else if (view.getId() == R.id.btn_search_hc_search) {
            // Both lists are emptied before every search so devices from an earlier search are not
            // mixed into the new results.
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

    /**
     * 搜索蓝牙
     */
    private void searchHcBluetooth() {
        // If Bluetooth is off, the system enable prompt is shown and the search stops. The
        // negative request code means no result is delivered back, so the user has to tap search
        // again afterwards.
        if (!mBluetoothClient.isOpen()) {
            // 没打开蓝牙, 请打开蓝牙
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, -1);
            return;
        }

        mBluetoothClient.searchDevice(
                new OnBluetoothSearchListener() {

                    @Override
                    public void onSearchPairedDevice(BluetoothDevice device) {
                        // The paired section is shown only once at least one paired device has
                        // been reported.
                        if (mPairedLayout.getVisibility() != View.VISIBLE) {
                            mPairedLayout.setVisibility(View.VISIBLE);
                        }

                        // BluetoothDevice equality compares hardware addresses, so a device
                        // reported more than once is listed only once.
                        if (!mPairedList.contains(device)) {
                            mPairedList.add(device);
                        }
                        mPairedAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onSearchNewerDevice(BluetoothDevice device) {
                        if (!mNewerList.contains(device)) {
                            mNewerList.add(device);
                        }
                        mNewerAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onSearchCompleted() {
                        LogUtils.eTag(TAG, "bs complete.");
                    }

                });
    }

    /**
     * Stops the search and takes the tapped device from whichever adapter fired. It then shows a
     * progress dialog and runs the blocking connect on a new thread. A null item ends here with a
     * toast.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        mBluetoothClient.stopSearch();

        if (null != mConnectDevice) {
            dismissProgress();
            ToastUtils.showShort(R.string.existing_connecting_device);
            return;
        }
        mConnectDevice = (BluetoothDevice) adapter.getItem(position);
        if (null == mConnectDevice) {
            ToastUtils.showShort(R.string.abnormal_connection);
            return;
        }

        String showName = mConnectDevice.getName();
        showProgress(getStringRes(R.string.connecting) + ": " + showName);

        LogUtils.iTag(TAG, String.format("选择的蓝牙设备: %s - %s", showName, mConnectDevice.getAddress()));
        mBluetoothClient.setConnectDevice(mConnectDevice, new OnConnectBluetoothCppListener() {
            @Override
            public void onConnect(String name) {
                // On success the order is: save the device, register with ClientManager, attach
                // the data listener, then send the address request. This way the listener is in
                // place before any reply can arrive.
                dismissProgress();
                // 连接成功, 保存已连接设备
                mApplication.setConnectBluetooth(mConnectDevice);

                // 管理连接
                ClientManager.getManager().connectSuccess(
                        ConnectEnum.CONNECT_BLUETOOTH, mBluetoothClient, mProtocolEnum, false);

                LogUtils.iTag(TAG, String.format("连接成功的蓝牙设备: %s", name));

                // 设置数据回调监听
                setDataListener();

                getPeripheralAddress();
            }

            @Override
            public void onConnectHint(String msg) {
                ToastUtils.showShort(msg);
            }

            @Override
            public void onConnectError(Exception e) {
                // Failure dismisses the progress dialog, clears mConnectDevice so the next tap can
                // start a new attempt, and shows the message.
                dismissProgress();
                mConnectDevice = null;
                ToastUtils.showShort(String.format(getStringRes(R.string.fail_connect_with_str), e.getMessage()));
            }
        });

        // 子线程连接
        new Thread(() -> mBluetoothClient.connect()).start();
    }

    /**
     * 获取外设地址
     */
    private void getPeripheralAddress() {
        // Called once after connecting, and again whenever parsePeripheral receives the 0x30 0x03
        // function bytes.
        byte[] sendFrame = FramingGetPeripheral.peripheralAddressGet();
        mBluetoothClient.sendMsg(sendFrame);
    }

    @Override
    protected void parsePeripheral(byte[] data) {
        GDWPeripheral peripheral = MessageParserPeripheral.parsePeripheral(data);
        // A reply that cannot be parsed into a peripheral frame ends the connection and closes the
        // page.
        if (null == peripheral) {
            connectFailed2exit();
            return;
        }
        byte fnHigh = peripheral.fn()[0];
        byte fnLow = peripheral.fn()[1];
        // A reply whose two function bytes are 0x30 and 0x03 is not parsed further; the address
        // request is sent again instead.
        if (fnHigh == (byte) 0x30 && fnLow == (byte) 0x03) {
            getPeripheralAddress();
            return;
        }

        LogUtils.iTag("SearchHcActivity", "" + data.length);

        byte[] id;
        // With an empty data area the id comes from the frame's address field. Otherwise the data
        // area must be a normal response; it is then read as F001F101, which is also stored in the
        // application.
        if (FrameUtil.isEmpty(peripheral.data())) {
            id = peripheral.addressField();
        }
        else {
            // 数据区非空, 可能为获取数据, 也可能是控制指令的应答帧
            if (!peripheral.isResponseNormal()) {
                // An unsupported-function reply exits transparent mode and returns without leaving
                // the page. Any other error shows its message and leaves the page once the dialog
                // is dismissed.
                if (peripheral.isFunctionNone()) {
                    // 功能不支持, 退出透传
                    exitTransparent();
                }
                else {
                    DialogUtil.showHintDialog(mContext,
                            peripheral.errorMsg(),
                            (dialog, which) -> {
                        dialog.dismiss();
                        connectFailed2exit();
                    });
                }
                return;
            }

            F001F101 id101 = new F001F101(peripheral.data());
            mApplication.setPeripheralDevice(id101);
            id = id101.idBytes();
        }

        // An empty id from either source counts as a failure. Otherwise the id is saved as the
        // last one, which exitTransparent reads later, and is handed to the next page.
        if (FrameUtil.isEmpty(id)) {
            connectFailed2exit();
            return;
        }
        else {
            ToastUtils.showShort(R.string.success_connect);
        }
        PreferencesCache.saveLastFaultDiscernId(id);
        toDiscernConfigActivity(id);
    }

    /**
     * Shows the failure toast, disconnects the Bluetooth client, closes ClientManager and finishes
     * this page.
     */
    public void connectFailed2exit() {
        ToastUtils.showShort(R.string.op_terminal_connect_fail);
        mBluetoothClient.disconnect();
        ClientManager.getManager().close();
        finish();
    }

    /**
     * The id travels under the key h_module_address. This page finishes, so going back from the
     * next page does not return to the search screen.
     */
    private void toDiscernConfigActivity(byte[] address) {
        Intent intent = new Intent(mContext, FaultDiscernConfigActivity.class);
        intent.putExtra("h_module_address", address);
        startActivity(intent);
        finish();
    }

    /**
     * Switches ClientManager to the peripheral protocol and waits 200 ms. It then sends an
     * exit-transparent frame built from the id saved by an earlier successful connection; if no id
     * was saved, nothing is sent.
     */
    private void exitTransparent() {
        // 设置当前协议类型为 Peripheral GDW 协议
        ClientManager.getManager().setProtocolEnum(ProtocolEnum.PROTOCOL_PERIPHERAL);
        TimeUtil.sleep(200L);

        byte[] last = PreferencesCache.lastFaultDiscern();
        if (!FrameUtil.isEmpty(last)) {
            byte[] sendFrame = FramingGetPeripheral.exitTransparent(last);
            ClientManager.getManager().sendMsg(sendFrame);
        }
    }
}
