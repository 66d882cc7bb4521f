/*
 * Shows an online-upgrade menu with two entries and opens the matching upgrade screen when an
 * entry is tapped. The menu items are built in code and shown in a vertical list with dividers.
 * The list reuses the detection-carrier layout and adapter. Each item carries a function byte, and
 * the click listener uses that byte to pick the activity to start.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.f00f;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyreria.operation.R;
import com.cyreria.operation.ui.TitleFragment;
import com.cyreria.operation.ui.basic.BasicDebugActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.adapter.DetectionCarrierAdapter;
import com.cyreria.operation.ui.bluetooth.peripheral.model.PeripheralFunctionMenu;

import java.util.ArrayList;
import java.util.List;

public class UpgradeMenuActivity extends BasicDebugActivity {

    private RecyclerView mDetectionCarrier;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detection_carrier);
        initView();
        initData();
    }

    private void initView() {
        TitleFragment titleFragment = titleFragment(R.id.include_detection_carrier);
        titleFragment.setTitleText(R.string.upgrade_online);
        titleFragment.setPreviousListener(v -> finish());
        mDetectionCarrier = findViewById(R.id.rv_detection_carrier);
        mDetectionCarrier.setLayoutManager(new LinearLayoutManager(mContext));
        mDetectionCarrier.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
    }

    private void initData() {
        List<PeripheralFunctionMenu> data = generateUpgradeMenus();
        DetectionCarrierAdapter adapter = new DetectionCarrierAdapter(data);
        mDetectionCarrier.setAdapter(adapter);
        adapter.setOnItemClickListener((baseQuickAdapter, view, position) -> {
            PeripheralFunctionMenu peripheralFunction = (PeripheralFunctionMenu) baseQuickAdapter.getItem(position);
            if (null == peripheralFunction) {
                return;
            }
            byte f0 = peripheralFunction.function();
            // The function byte set in generateUpgradeMenus chooses the screen: 0 opens
            // HPLCOPHTUpgradeActivity and 1 opens HPLCFlashUpgradeActivity. Any other value, or a
            // null item, does nothing.
            if (f0 == 0) {
                // 运维终端升级
                startActivity(new Intent(mContext, HPLCOPHTUpgradeActivity.class));
            } else if (1 == f0) {
                // flash升级
                startActivity(new Intent(mContext, HPLCFlashUpgradeActivity.class));
            }
        });
    }

    /**
     * Item order matches the function bytes 0 and 1, which the click listener compares against;
     * adding an entry needs a new byte and a new branch there.
     */
    private List<PeripheralFunctionMenu> generateUpgradeMenus() {
        List<PeripheralFunctionMenu> data = new ArrayList<>();
        data.add(new PeripheralFunctionMenu((byte) 0,
                getStringRes(R.string.op_terminal_upgrade), 0));
        data.add(new PeripheralFunctionMenu((byte) 1,
                getStringRes(R.string.upgrade_flash), 0));
        return data;
    }
}
