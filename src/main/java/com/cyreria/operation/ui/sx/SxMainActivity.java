/*
 * Shows the device menu once a Bluetooth peripheral is connected: the connected device's name and
 * address at the top, and below them a list of entries from a string-array resource. Tapping an
 * entry opens the matching screen by list position. Only the network-mode screen receives the
 * module address that this activity got through its intent. Both the title's back control and the
 * system back button close the shared ClientManager connection before the activity ends, and
 * incoming peripheral frames are ignored.
 */
package com.cyreria.operation.ui.sx;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyreria.operation.R;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.ui.TitleFragment;
import com.cyreria.operation.ui.bluetooth.BasicPeripheralActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.f001.GeneralSettingsQueryActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.f001.GeneralSettingsSetActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.f003.HardwareResetActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.f00f.UpgradeRequestActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.f021.DetectionModuleActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.f021.DetectionWholeActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.f028.RS485ParameterActivity;
import com.cyreria.operation.ui.sx.adapter.SxMainAdapter;

import java.util.Arrays;
import java.util.List;

public class SxMainActivity extends BasicPeripheralActivity {

    @BindView(R.id.tv_main_sx_device_name)
    TextView mBluetoothName;
    @BindView(R.id.tv_main_sx_device_mac)
    TextView mBluetoothMac;
    @BindView(R.id.rv_main_sx_content)
    RecyclerView mItemView;

    @BindArray(R.array.sx_main)
    String[] mSxMenu;

    /**
     * Module address from the launching intent. It is null when the intent carried no such extra,
     * and this activity only forwards it, never reads it.
     */
    private byte[] mModuleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_sx);
        ButterKnife.bind(this);
        // The intent is read before the views and data are set up, so mModuleId is ready before
        // the menu's click handler can forward it.
        resolveIntent();
        initView();
        initData();
    }

    private void resolveIntent() {
        Intent intent = getIntent();
        if (null == intent) {
            return;
        }
        mModuleId = intent.getByteArrayExtra("h_module_address");
    }

    private void initData() {
        // When no device is connected, the name and address views keep their layout defaults.
        BluetoothDevice bluetoothDevice = mApplication.connectedBluetooth();
        if (null != bluetoothDevice) {
            mBluetoothName.setText(bluetoothDevice.getName());
            mBluetoothMac.setText(bluetoothDevice.getAddress());
        }
        // Menu text comes only from the sx_main array, so the positions in nextActivitySkip depend
        // on that array's order.
        List<String> menus = Arrays.asList(mSxMenu);
        SxMainAdapter menuAdapter = new SxMainAdapter(menus);
        mItemView.setAdapter(menuAdapter);
        menuAdapter.setOnItemClickListener((adapter, view, position) -> nextActivitySkip(position));
    }

    /**
     * Maps a list position to a screen. Positions 0 to 7 each open one activity, and any other
     * position does nothing. Example: tapping the fifth entry gives position 4 and opens
     * SxNetworkModeActivity with the module address.
     */
    private void nextActivitySkip(int position) {
        if (position == 0) {
            startActivity(new Intent(mContext, GeneralSettingsQueryActivity.class));
        } else if (position == 1) {
            startActivity(new Intent(mContext, GeneralSettingsSetActivity.class));
        } else if (position == 2) {
            startActivity(new Intent(mContext, DetectionModuleActivity.class));
        } else if (position == 3) {
            startActivity(new Intent(mContext, DetectionWholeActivity.class));
        } else if (position == 4) {
            Intent intent = new Intent(mContext, SxNetworkModeActivity.class);
            // Uses the same extra key this activity reads, so the next screen can send its
            // transparent request to that module.
            intent.putExtra("h_module_address", mModuleId);
            startActivity(intent);
        } else if (position == 5) {
            startActivity(new Intent(mContext, RS485ParameterActivity.class));
        } else if (position == 6) {
            startActivity(new Intent(mContext, HardwareResetActivity.class));
        } else if (position == 7) {
            startActivity(new Intent(mContext, UpgradeRequestActivity.class));
        }
    }

    private void initView() {
        TitleFragment fragment = titleFragment(R.id.fragment_main_sx);
        fragment.setTitleText(getStringRes(R.string.op_hand_held_terminal));
        // The title back control closes the connection and finishes, the same as the system back
        // button.
        fragment.setPreviousListener(v -> exitClient());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
        mItemView.setLayoutManager(linearLayoutManager);
        mItemView.addItemDecoration(itemDecoration);
    }

    @Override
    public void onBackPressed() {
        // The connection is closed before the default back handling ends the activity.
        ClientManager.getManager().close();
        super.onBackPressed();
    }

    /**
     * Left empty: this menu screen does not react to frames from the peripheral.
     */
    @Override
    protected void parsePeripheral(byte[] rcv) {

    }

    private void exitClient() {
        ClientManager.getManager().close();
        finish();
    }
}
