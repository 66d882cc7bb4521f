/*
 * Menu screen for a connected peripheral. It shows the connected Bluetooth device's name and
 * address and a function list built by ModelUtils.peripheralMenu, and sends each tap to the
 * matching screen. The module address arrives in the "h_module_address" extra and is passed
 * unchanged to the monitor and court screens. Every tap first checks the Bluetooth link and sends
 * the user to reconnect if it is down. Incoming peripheral frames are only parsed and logged;
 * nothing on screen changes.
 */
package com.cyreria.operation.ui.bluetooth.peripheral;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.cyreria.operation.R;
import com.cyreria.operation.connect.bluetooth.BluetoothClient;
import com.cyreria.operation.frame.parse.MessageParserPeripheral;
import com.cyreria.operation.protocol.peripheral.GDWPeripheral;
import com.cyreria.operation.protocol.peripheral.function.Function0;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.bluetooth.BasicPeripheralActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.adapter.DetectionCarrierAdapter;
import com.cyreria.operation.ui.bluetooth.peripheral.f001.GeneralSettingsQueryActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.f001.GeneralSettingsSetActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.f00f.UpgradeMenuActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.f021.DetectionCarrierMenuActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.f032.DetectionProtocolConformanceActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.model.PeripheralFunctionMenu;
import com.cyreria.operation.ui.bluetooth.peripheral.monitor.PeripheralMonitorFilterActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.upgrade.SPLUpgradeMenuActivity;
import com.cyreria.operation.ui.connect.hplc.ModeDirectCourtsActivity;
import com.cyreria.operation.ui.connect.hplc.ModeVirtualCourtsActivity;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.ModelUtils;
import com.cyreria.operation.utils.ToastUtils;

import java.util.List;

public class MainPeripheralActivity extends BasicPeripheralActivity {

    private static final String TAG = "MainPeripheralActivity";
    /**
     * Module address from the launching intent. It stays null if that extra is missing, and the
     * null is forwarded as-is to the screens that receive it.
     */
    private byte[] mModuleId;
    private RecyclerView mSupportView;
    private TextView mBluetoothName;
    private TextView mBluetoothMac;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_detection);
        ImmersionBar.with(this)
                .statusBarColor(R.color.colorPrimaryDark)
                .init();

        resolveIntent();
        initView();
        initData();
        // setInTransparent(false) is called both here and in onNewIntent, so it runs whether the
        // screen is created or brought back with a new intent.
        mApplication.setInTransparent(false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i(TAG, "np -> np -> np");
        mApplication.setInTransparent(false);
    }

    private void resolveIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        mModuleId = intent.getByteArrayExtra("h_module_address");
    }

    private void initView() {
        titleFragment(R.id.include_module_detection)
                .setTitleText(R.string.fault_discern_module_test);
        mBluetoothName = findViewById(R.id.tv_module_detection_device_name);
        mBluetoothMac = findViewById(R.id.tv_module_detection_device_mac);
        mSupportView = findViewById(R.id.rv_module_detection_item);
        mSupportView.setLayoutManager(new LinearLayoutManager(mContext));
        mSupportView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));

        // The module information panel from the shared layout is hidden on this screen.
        goneView(R.id.rl_module_detection_information);
    }

    private void initData() {
        final BluetoothDevice device = mApplication.connectedBluetooth();
        // Name and address stay blank when the application has no connected device recorded.
        if (device != null) {
            mBluetoothName.setText(device.getName());
            mBluetoothMac.setText(device.getAddress());
        }

        final List<PeripheralFunctionMenu> menus = ModelUtils.peripheralMenu(mContext);
        DetectionCarrierAdapter adapter = new DetectionCarrierAdapter(menus);
        mSupportView.setAdapter(adapter);
        // The tapped item's function code is compared against the Function0 codes in order. Each
        // matching branch returns, so one tap opens at most one screen, and a code with no match
        // does nothing.
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            // The link is checked on every tap rather than once at start, so a connection lost
            // while the menu is open leads to the connect screen instead of a function screen.
            if (!BluetoothClient.getInstance().isConnected()) {
                toBluetoothConnectActivity(true, true);
                return;
            }
            final PeripheralFunctionMenu item = (PeripheralFunctionMenu) adapter1.getItem(position);
            if (item == null) {
                return;
            }

            if (Function0.QUERY.code() == item.function()) {
                startActivity(new Intent(mContext, GeneralSettingsQueryActivity.class));
                return;
            }

            if (Function0.SET.code() == item.function()) {
                startActivity(new Intent(mContext, GeneralSettingsSetActivity.class));
                return;
            }

            if (Function0.DETECTION_HPLC.code() == item.function()) {
                //start carrier
                Intent intent1 = new Intent(mContext, DetectionCarrierMenuActivity.class);
                intent1.putExtra("detection_type", 2);
                startActivity(intent1);
                return;
            }

            if (Function0.DETECTION_CONSISTENCY.code() == item.function()) {
                //start consistency
                startActivity(new Intent(mContext, DetectionProtocolConformanceActivity.class));
                return;
            }

            // Network debug opens ModeVirtualCourtsActivity and network courts opens
            // ModeDirectCourtsActivity. Both pass on the module address.
            if (Function0.DETECTION_NETWORK_DEBUG.code() == item.function()) {
                toSelectSerialModeActivity();
                return;
            }

            if (Function0.DETECTION_NETWORK_COURTS.code() == item.function()) {
                //start network court
                toSelectCourtsSerialActivity();
                return;
            }

            if (Function0.DETECTION_MONITOR.code() == item.function()) {
                //start monitor
                Intent intent1 = new Intent(mContext, PeripheralMonitorFilterActivity.class);
                intent1.putExtra("h_module_address", mModuleId);
                startActivity(intent1);
                return;
            }

            if (Function0.ONLINE_UPGRADE.code() == item.function()) {
                //start upgrade
                startActivity(new Intent(mContext, UpgradeMenuActivity.class));
                return;
            }

            // PLC_UPGRADE opens the SPL upgrade menu.
            if (Function0.PLC_UPGRADE.code() == item.function()) {
                startActivity(new Intent(mContext, SPLUpgradeMenuActivity.class));
            }
        });
    }

    @Override
    protected void parsePeripheral(byte[] data) {
        // An empty frame only shows a toast; parsing is skipped.
        if (FrameUtil.isEmpty(data)) {
            ToastUtils.showShort(R.string.empty_rcv_msg);
            return;
        }
        LogUtils.iTag(TAG, ConvertUtil.bytes2HexString(data));
        final GDWPeripheral peripheral = MessageParserPeripheral.parsePeripheral(data);
        // When parsing yields null, the frame is dropped without any message to the user.
        if (peripheral == null) {
            return;
        }
        // Logs the byte at index 1 of fn() with the response data for a normal reply, or the error
        // message otherwise. No other action is taken on replies here.
        byte function = peripheral.fn()[1];
        if (peripheral.isResponseNormal()) {
            Log.w(TAG, function + " - " + ConvertUtil.bytes2HexString(peripheral.data()));
        } else {
            Log.i(TAG, "main peripheral rcv error peripheral -> " + peripheral.errorMsg());
        }
    }

    /**
     * The network-courts menu item uses this helper; it opens ModeDirectCourtsActivity with the
     * module address.
     */
    private void toSelectCourtsSerialActivity() {
        Intent intent = new Intent(mContext, ModeDirectCourtsActivity.class);
        intent.putExtra("h_module_address", mModuleId);
        startActivity(intent);
    }

    private void toSelectSerialModeActivity() {
        Intent intent = new Intent(mContext, ModeVirtualCourtsActivity.class);
        intent.putExtra("h_module_address", mModuleId);
        startActivity(intent);
    }

}
