/*
 * Shows the three upgrade options as a list and opens the matching screen on tap. It reuses the
 * detection carrier layout and adapter. onCreate sets the layout, initView sets the title and
 * list, and initData builds the menus and installs the adapter and click handler. initView must
 * run first so that mDetectionCarrier exists.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.upgrade;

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

/**
 * 升级菜单
 */
public class SPLUpgradeMenuActivity extends BasicDebugActivity {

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
        titleFragment.setTitleText(R.string.upgrade_module_spl);
        // The title's back action just finishes this screen.
        titleFragment.setPreviousListener(v -> finish());

        mDetectionCarrier = findViewById(R.id.rv_detection_carrier);
        mDetectionCarrier.setLayoutManager(new LinearLayoutManager(mContext));
        mDetectionCarrier.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
    }

    private void initData() {
        List<PeripheralFunctionMenu> detectionMenu = generateUpgradeMenus();
        DetectionCarrierAdapter detectionCarrierAdapter = new DetectionCarrierAdapter(detectionMenu);
        mDetectionCarrier.setAdapter(detectionCarrierAdapter);

        // The tapped item's function byte selects the screen. A null item, or a byte outside 0 to
        // 2, does nothing.
        detectionCarrierAdapter.setOnItemClickListener((adapter, view, position) -> {
            PeripheralFunctionMenu upgradeMenu = (PeripheralFunctionMenu) adapter.getItem(position);
            if (null == upgradeMenu) {
                return;
            }
            // 0: STA升级, 1: CCO升级, 2: 传输升级文件
            byte function = upgradeMenu.function();
            if (0 == function) {
                startActivity(new Intent(mContext, STAModuleUpgradeActivity.class));
            } else if (1 == function) {
                startActivity(new Intent(mContext, CCOModuleUpgradeActivity.class));
            } else if(2 == function) {
                startActivity(new Intent(mContext, TransferUpgradeFileActivity.class));
            }
        });
    }

    /**
     * These function bytes must match the branches in the click handler. For example, a menu added
     * with byte 3 shows a row that opens nothing until a branch is added. The third argument is 0
     * for every entry.
     */
    private List<PeripheralFunctionMenu> generateUpgradeMenus() {
        List<PeripheralFunctionMenu> menus = new ArrayList<>();
        menus.add(new PeripheralFunctionMenu((byte) 0, getStringRes(R.string.upgrade_module_sta), 0));
        menus.add(new PeripheralFunctionMenu((byte) 1, getStringRes(R.string.upgrade_module_cco), 0));
        menus.add(new PeripheralFunctionMenu((byte) 2, getStringRes(R.string.upgrade_transfer_upgrade_file), 0));
        return menus;
    }
}
