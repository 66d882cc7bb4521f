/*
 * Shows a blackout-report screen for a Bluetooth peripheral. onCreate sets the layout, binds the
 * row views, and then titles the page and labels each row. initData gives every row a localized
 * prefix ending in a colon. It fills results only on the two node-address rows, with fixed text.
 * Peripheral data never updates the rows; parsePeripheral answers every payload with a hint
 * dialog.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.f033;

import android.os.Bundle;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyreria.operation.R;
import com.cyreria.operation.ui.bluetooth.BasicPeripheralActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.view.GeneralItemView;

public class BlackoutReportActivity extends BasicPeripheralActivity {
    @BindView(R.id.blackout_report_master_node_address)
    GeneralItemView blackoutReportMasterNodeAddressView;

    @BindView(R.id.blackout_report_slave_node_address)
    GeneralItemView blackoutReportSlaveNodeAddressView;

    @BindView(R.id.blackout_report_module_type)
    GeneralItemView blackoutReportModuleTypeView;

    @BindView(R.id.blackout_report_meter_type)
    GeneralItemView blackoutReportMeterTypeView;

    @BindView(R.id.blackout_report_interval_time)
    GeneralItemView blackoutReportIntervalTimeView;

    @BindView(R.id.blackout_report_off)
    GeneralItemView blackoutReportOffView;

    @BindView(R.id.blackout_report_on)
    GeneralItemView blackoutReportOnView;

    @BindView(R.id.blackout_report_data_length)
    GeneralItemView blackoutReportDataLengthView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blackout_report);
        // Binding must follow setContentView, because the lookup searches the window's views. It
        // must also come before initView and initData, which use the bound fields.
        ButterKnife.bind(this);

        initView();
        initData();
    }

    private void initView() {
        titleFragment(R.id.environmental_noise_and_signal_strength_detection_title).setTitleText(R.string.report_wired_disconnect);
    }

    private void initData() {
        // Each prefix is the resource string plus a colon, for example a label "X" shows as "X:".
        blackoutReportMasterNodeAddressView.setPrefix(getStringRes(R.string.address_main_node)+":");
        blackoutReportMasterNodeAddressView.setResult("123456789012");
        blackoutReportSlaveNodeAddressView.setPrefix(getStringRes(R.string.address_sub_node)+":");
        blackoutReportSlaveNodeAddressView.setResult("666666666666");

        // These rows get only a prefix, so their result stays whatever the view shows by default.
        blackoutReportModuleTypeView.setPrefix(getStringRes(R.string.module_type)+":");
        blackoutReportMeterTypeView.setPrefix(getStringRes(R.string.meter_type)+":");
        blackoutReportIntervalTimeView.setPrefix(getStringRes(R.string.interval_time)+":");

        blackoutReportOffView.setPrefix(getStringRes(R.string.result_wired_disconnect)+":");
        blackoutReportOnView.setPrefix(getStringRes(R.string.result_wired_connect)+":");
        blackoutReportDataLengthView.setPrefix(getStringRes(R.string.result_msg_length)+":");
    }

    @Override
    protected void parsePeripheral(byte[] value) {
        showHintDialog(getStringRes(R.string.unopened_function));
    }
}
