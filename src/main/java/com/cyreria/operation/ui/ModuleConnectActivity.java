/*
 * Connects to a peripheral module over Bluetooth and shows the information the module reports.
 * Tapping the state area opens a device search dialog. Choosing a device starts a connect on a
 * background thread. On success the client is registered with ClientManager and an address request
 * is sent with a 3000 ms timeout task. The reply reaches parsePeripheral, which cancels pending
 * timeouts, builds the module model, fills the list and reveals the detection entry, while a
 * broadcast receiver on the application object watches adapter and link state.
 */
package com.cyreria.operation.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cyreria.operation.R;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.connect.ConnectEnum;
import com.cyreria.operation.connect.bluetooth.BluetoothClient;
import com.cyreria.operation.connect.listener.OnConnectBluetoothCppListener;
import com.cyreria.operation.frame.get.FramingGetPeripheral;
import com.cyreria.operation.frame.parse.MessageParserPeripheral;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.protocol.peripheral.GDWPeripheral;
import com.cyreria.operation.protocol.peripheral.f001.F001F101;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.bluetooth.BasicPeripheralActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.MainPeripheralActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.task.PeripheralTimeoutTask;
import com.cyreria.operation.ui.connect.ConnectUsbSerialActivity;
import com.cyreria.operation.ui.connect.adapter.ModuleInformationAdapter;
import com.cyreria.operation.ui.connect.widget.SearchBluetoothFragment;
import com.cyreria.operation.ui.model.PeripheralInformationItem;
import com.cyreria.operation.utils.DialogUtil;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.SPLUtils;
import com.cyreria.operation.utils.ToastUtils;

import java.util.List;

public class ModuleConnectActivity extends BasicPeripheralActivity implements SearchBluetoothFragment.OnBluetoothSelectListener {
    private static final String TAG = "ModuleConnectActivity";
    @BindView(R.id.tv_module_connect_name)
    TextView mModuleName;
    @BindView(R.id.tv_module_connect_mac)
    TextView mModuleMac;
    @BindView(R.id.tv_module_connect_state)
    TextView mModuleState;
    @BindView(R.id.tv_module_connect_signal)
    TextView mModuleSignal;
    @BindView(R.id.rv_module_connect_item)
    RecyclerView mModuleItemView;
    @BindView(R.id.rl_module_connect_information)
    RelativeLayout mModuleInformationWrapper;
    @BindView(R.id.tv_module_connect_to_detection)
    TextView mDetection;
    private BluetoothClient mBluetoothClient;
    private BluetoothDevice mBluetoothDevice;
    private List<PeripheralInformationItem> mPeripheralItemList;
    private ModuleInformationAdapter mPeripheralAdapter;
    /**
     * Number of resends of the address request after a timeout; it is reset on each device
     * selection and after giving up, so it stays between 0 and 3.
     */
    private int mRepeatCount;
    /**
     * Set once the receiver has been removed. Both the back button and onDestroy unregister, and
     * Android throws IllegalArgumentException when an already removed receiver is unregistered
     * again.
     */
    private boolean isUnregisterReceiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_hplc_module);
        ButterKnife.bind(this);
        requestStoragePermission();
        initView();
        initData();
        registerBluetoothReceiver();
    }

    private void initData() {
        mRepeatCount = 0;
        mBluetoothClient = BluetoothClient.getInstance();
        mBluetoothClient.setProtocol(ProtocolEnum.PROTOCOL_PERIPHERAL);
    }

    private void registerBluetoothReceiver() {
        mBluetoothReceiver = new BluetoothStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        // Registered on the application object rather than the activity, so it keeps receiving
        // after this screen finishes unless unregisterBleReceiver runs.
        mApplication.registerReceiver(mBluetoothReceiver, intentFilter);
        isUnregisterReceiver = false;
    }

    private void initView() {
        TitleFragment titleFragment = titleFragment(R.id.fragment_module_connect);
        titleFragment.setTitleText(R.string.op_terminal_connect_simple);
        // Back drops the Bluetooth link and removes the receiver before finishing; the later
        // onDestroy call then returns early because of the flag.
        titleFragment.setPreviousListener(view -> {
            if (mBluetoothClient != null) {
                mBluetoothClient.disconnect();
                unregisterBleReceiver();
            }
            finish();
        });
        titleFragment.setEndText(SPLUtils.getAppVersionCode() + "." + SPLUtils.getAppVersionName());
        mModuleItemView.setLayoutManager(new LinearLayoutManager(mContext));
        mModuleItemView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        // mDevice is inherited and may still hold a module from an earlier connection, so
        // detection is offered on entry only when a client is connected and that module is known.
        if (ClientManager.getManager().isConnected() && mDevice != null) {
            visibleView(mDetection);
        } else {
            invisibleView(mDetection);
        }
        // The information panel stays hidden until a module information reply has been parsed.
        invisibleView(mModuleInformationWrapper);
    }

    private void toConnectUsbSerialActivity(View view) {
        startActivity(new Intent(mContext, ConnectUsbSerialActivity.class));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e(TAG, "new new new");
        // List and adapter are created together in parsePeripheral, so the adapter exists whenever
        // the list has items; clearing removes the previous module's rows when a new intent
        // arrives.
        if (!FrameUtil.isEmpty(mPeripheralItemList)) {
            mPeripheralItemList.clear();
            mPeripheralAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 点击打开搜索蓝牙设备弹框
     */
    @OnClick(R.id.rl_module_connect_state)
    void showSearchDialog() {
        // With the adapter off, asks the system to enable it and stops here; a negative request
        // code delivers no result, so the user must tap again after enabling.
        if (!mBluetoothClient.isOpen()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, -1);
            return;
        }
        // A new search fragment is created on each tap, and it reports the chosen device back
        // through onBluetoothSelect.
        SearchBluetoothFragment mSearchBluetoothFragment = new SearchBluetoothFragment();
        mSearchBluetoothFragment.setOnBluetoothSelectListener(this);
        mSearchBluetoothFragment.show(getSupportFragmentManager(), "search_bluetooth");
    }

    /**
     * 进入侦测页面
     */
    @OnClick(R.id.tv_module_connect_to_detection)
    void toDetection() {
        // Requires a known module and a live link; the module's id bytes are passed to
        // MainPeripheralActivity under the h_module_address extra.
        if (mDevice == null) {
            return;
        }
        if (!mBluetoothClient.isConnected()) {
            ToastUtils.showShort(R.string.first_connect_bluetooth);
            return;
        }
        Intent mIntent = new Intent(mContext, MainPeripheralActivity.class);
        byte[] hAddress = mDevice.idBytes();
        mIntent.putExtra("h_module_address", hAddress);
        startActivity(mIntent);
    }

    @Override
    public void onBluetoothSelect(BluetoothDevice device) {
        // A null device is reported as a connection error and nothing else changes.
        if (device == null) {
            ToastUtils.showShort(R.string.abnormal_connection);
            return;
        }
        // The retry counter is reset so the new device gets the full set of address retries, and
        // any existing link is dropped before the new one is made.
        mRepeatCount = 0;
        mBluetoothDevice = device;
        if (mBluetoothClient.isConnected()) {
            mBluetoothClient.disconnect();
        }
        String deviceName = device.getName();
        String connectDeviceFormat = getStringRes(R.string.connecting) + ": " + deviceName;
        showProgress(connectDeviceFormat);
        // The callbacks are set before connect is started; both onConnect and onConnectError
        // dismiss the progress dialog.
        mBluetoothClient.setConnectDevice(device, new OnConnectBluetoothCppListener() {
            @Override
            public void onConnect(String macAddress) {
                dismissProgress();
                mApplication.setConnectBluetooth(device);
                ClientManager.getManager().connectSuccess(ConnectEnum.CONNECT_BLUETOOTH, mBluetoothClient, ProtocolEnum.PROTOCOL_PERIPHERAL, false);
                LogUtils.iTag(TAG, String.format("连接成功的蓝牙设备: %s", macAddress));
                // The data listener is set before the address request is sent, so it is in place
                // before any reply can arrive.
                setDataListener();
                mModuleName.setText(mBluetoothDevice.getName());
                mModuleMac.setText(mBluetoothDevice.getAddress());
                refreshConnectStateIcon(true);
                // Starts the address request and its timeout cycle; the information list is filled
                // only once this request is answered.
                getPeripheralAddress();
            }

            @Override
            public void onConnectHint(String hint) {
                ToastUtils.showShort(hint);
            }

            @Override
            public void onConnectError(Exception e) {
                dismissProgress();
                String error = String.format(getStringRes(R.string.fail_connect_with_str), e.getMessage());
                ToastUtils.showShort(error);
            }
        });
        // connect runs on a new thread so the UI thread is not blocked while the link is set up;
        // results come back only through the listener above.
        new Thread(() -> mBluetoothClient.connect()).start();
    }

    private void getPeripheralAddress() {
        // Each call builds a fresh request frame and sends it with a new 3000 ms timeout task; a
        // parsed reply cancels that task.
        byte[] bytes = FramingGetPeripheral.peripheralAddressGet();
        sendPeripheralMsg((byte) 0, (byte) 1, bytes, new ConnectTask((byte) 1, (byte) 0), 3000L);
    }

    /**
     * Resends the address request on timeout up to three times. With the count at 0, the first
     * three timeouts raise it to 1, 2 and 3 and resend each time. The fourth timeout shows the
     * disconnect dialog, so four requests and about 12 s pass before giving up.
     */
    private class ConnectTask extends PeripheralTimeoutTask {
        ConnectTask(byte FM, byte FN) {
            super(FM, FN);
        }

        @Override
        public void onTimeout() {
            if (mRepeatCount < 3) {
                mRepeatCount++;
                getPeripheralAddress();
                return;
            }
            // Reset before the dialog so a later attempt counts from zero again.
            mRepeatCount = 0;
            disconnectBluetooth();
        }
    }

    private void disconnectBluetooth() {
        String title = getStringRes(R.string.hint);
        String msg = getStringRes(R.string.op_terminal_connect_timeout);
        String confirm = getStringRes(R.string.confirm);
        String cancel = getStringRes(R.string.cancel);
        // Both buttons close the ClientManager connection, so the dialog only informs the user and
        // either choice ends the link.
        MaterialDialog.SingleButtonCallback confirmListener = (dialog, which) -> ClientManager.getManager().close();
        MaterialDialog.SingleButtonCallback cancelListener = (dialog, which) -> ClientManager.getManager().close();
        DialogUtil.showActionDialog(mContext, title, msg, confirm, confirmListener, cancel, cancelListener);
    }

    @Override
    protected void parsePeripheral(byte[] bytes) {
        // Empty or unparseable frames are dropped without cancelling timeouts, so the retry cycle
        // keeps running.
        if (FrameUtil.isEmpty(bytes)) {
            return;
        }
        GDWPeripheral gdwPeripheral = MessageParserPeripheral.parsePeripheral(bytes);
        if (gdwPeripheral == null) {
            return;
        }
        // fn() gives the function code as two bytes: index 0 is read as FM and index 1 as FN.
        byte FM = gdwPeripheral.fn()[0];
        byte FN = gdwPeripheral.fn()[1];
        LogUtils.iTag(TAG, bytes.length + " - " + FN);
        // Every parsed frame, normal or error, cancels all pending timeout tasks, which also stops
        // further address retries.
        cancelAllTask();
        if (gdwPeripheral.isResponseNormal()) {
            // Only the FM 1 / FN 1 reply builds module information; other normal replies just end
            // the timeouts.
            if (1 == FM && 1 == FN) {
                visibleView(mModuleInformationWrapper);
                visibleView(mDetection);
                // The parsed module replaces mDevice and is stored on the application. A new
                // adapter is built over its information list on each such reply.
                mDevice = new F001F101(gdwPeripheral.data());
                mPeripheralItemList = mDevice.informationList();
                mPeripheralAdapter = new ModuleInformationAdapter(mPeripheralItemList);
                mModuleItemView.setAdapter(mPeripheralAdapter);
                mApplication.setPeripheralDevice(mDevice);
            }
        } else {
            // Error replies show the parser's message and leave the panel unchanged.
            showHintDialog(gdwPeripheral.errorMsg());
        }
    }

    private BluetoothStateReceiver mBluetoothReceiver;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy; the flag makes it do nothing if the back button already
        // unregistered.
        unregisterBleReceiver();
    }

    private void unregisterBleReceiver() {
        if (isUnregisterReceiver) {
            return;
        }
        if (mBluetoothReceiver != null) {
            // Failures are caught and printed so teardown does not crash; the flag stays false
            // then, so a later call tries again.
            try {
                mApplication.unregisterReceiver(mBluetoothReceiver);
                isUnregisterReceiver = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新连接状态图标
     */
    private void refreshConnectStateIcon(boolean isOnline) {
        Drawable stateDrawable;
        if (isOnline) {
            stateDrawable = getDrawableRes(R.mipmap.state_online);
        } else {
            stateDrawable = getDrawableRes(R.mipmap.state_offline);
        }
        // setCompoundDrawables draws with the bounds already set on the drawable, so they are set
        // to its minimum size first; the icon is placed above the state text.
        stateDrawable.setBounds(0, 0, stateDrawable.getMinimumWidth(), stateDrawable.getMinimumHeight());
        mModuleState.setCompoundDrawables(null, stateDrawable, null, null);
    }

    /**
     * Handles adapter on/off and link loss. Adapter off and ACL disconnect both show a toast,
     * switch the icon to offline and call toBluetoothConnectActivity, with the first argument true
     * only for adapter off.
     */
    private class BluetoothStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.w(TAG, TextUtils.isEmpty(action) ? "NULL ACTION!" : action);
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing EXTRA_STATE reads as 0, which matches neither STATE_ON nor STATE_OFF,
                // so such a broadcast changes nothing.
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                if (BluetoothAdapter.STATE_ON == blueState) {
                    ToastUtils.showShort(R.string.bluetooth_opened);
                } else if (BluetoothAdapter.STATE_OFF == blueState) {
                    ToastUtils.showShort(R.string.bluetooth_closed);
                    refreshConnectStateIcon(false);
                    toBluetoothConnectActivity(true, false);
                }
            } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                LogUtils.iTag(TAG, "蓝牙设备已连接");
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                BluetoothDevice lostDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (mBluetoothDevice != null && lostDevice != null
                        && !mBluetoothDevice.getAddress().equals(lostDevice.getAddress())) {
                    return;
                }
                ToastUtils.showShort(R.string.bluetooth_disconnected);
                refreshConnectStateIcon(false);
                toBluetoothConnectActivity(false, false);
            }
        }
    }
}
