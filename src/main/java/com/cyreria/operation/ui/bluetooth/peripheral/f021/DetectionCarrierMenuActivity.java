/*
 * Shows a two-entry menu of carrier checks, whole unit and module, and opens the matching
 * detection screen when one is tapped. onCreate reads the detection_type extra into
 * mDetectionType, sets up the title bar and list, then builds the menu and its click handler. The
 * handler reads mDetectionType at tap time, so the value 1 selects the activities in this package
 * and every other value selects the HPLC activities.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.f021;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyreria.operation.R;
import com.cyreria.operation.protocol.peripheral.function.Function21;
import com.cyreria.operation.ui.TitleFragment;
import com.cyreria.operation.ui.basic.BasicDebugActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.adapter.DetectionCarrierAdapter;
import com.cyreria.operation.ui.bluetooth.peripheral.f031.DetectionModuleHplcActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.f031.DetectionWholeHplcActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.model.PeripheralFunctionMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * 载波检测
 */
public class DetectionCarrierMenuActivity extends BasicDebugActivity {

    /**
     * Filled by ButterKnife.bind in onCreate; it is null before that call.
     */
    @BindView(R.id.rv_detection_carrier)
    RecyclerView mDetectionCarrier;

    /**
     * Stays 0 when there is no intent or no extra, which routes taps to the HPLC screens.
     */
    private int mDetectionType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detection_carrier);

        // Must run before initView and initData, both of which use mDetectionCarrier.
        ButterKnife.bind(this);
        resolveIntent();
        initView();
        initData();
    }

    private void resolveIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        mDetectionType = intent.getIntExtra("detection_type", 0);
    }

    private void initData() {
        List<PeripheralFunctionMenu> carriers = generateDetectionCarriers();

        DetectionCarrierAdapter adapter = new DetectionCarrierAdapter(carriers);
        mDetectionCarrier.setAdapter(adapter);
        // Routes on the function code stored in each menu entry rather than on the row position,
        // so reordering the list in generateDetectionCarriers keeps the routing intact.
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            PeripheralFunctionMenu carrier = (PeripheralFunctionMenu) adapter1.getItem(position);
            if (carrier == null) {
                return;
            }

            byte function = carrier.function();

            if (Function21.DETECTION_METER.code() == function) {
                Intent intent = new Intent();
                // Example: detection_type 1 opens DetectionWholeActivity, while 0 or 2 opens
                // DetectionWholeHplcActivity.
                if (1 == mDetectionType) {
                    intent.setClass(mContext, DetectionWholeActivity.class);
                } else {
                    intent.setClass(mContext, DetectionWholeHplcActivity.class);
                }
                startActivity(intent);

            } else if (Function21.DETECTION_MODULE_METER.code() == function) {
                // Same type rule as the whole-unit branch, applied to the module screens; a code
                // matching neither branch does nothing.
                Intent intent = new Intent();
                if (1 == mDetectionType) {
                    intent.setClass(mContext, DetectionModuleActivity.class);
                } else {
                    intent.setClass(mContext, DetectionModuleHplcActivity.class);
                }
                startActivity(intent);
            }
        });
    }

    private void initView() {
        TitleFragment title = titleFragment(R.id.include_detection_carrier);
        title.setTitleText(R.string.peripheral_type_carrier_detection);
        title.setPreviousListener(v -> finish());
        mDetectionCarrier.setLayoutManager(new LinearLayoutManager(mContext));
        mDetectionCarrier.addItemDecoration(new DividerItemDecoration(mContext, LinearLayoutManager.VERTICAL));
    }

    private List<PeripheralFunctionMenu> generateDetectionCarriers() {
        List<PeripheralFunctionMenu> data = new ArrayList<>();
        // Each entry's function code is what the click handler compares against the Function21
        // codes.
        data.add(new PeripheralFunctionMenu(Function21.DETECTION_METER.code(), getStringRes(R.string.carrier_detection_whole), 0));
        data.add(new PeripheralFunctionMenu(Function21.DETECTION_MODULE_METER.code(), getStringRes(R.string.carrier_detection_module), 0));
        return data;
    }
}
