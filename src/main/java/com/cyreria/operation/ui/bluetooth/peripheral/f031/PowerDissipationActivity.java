/*
 * Runs a power-consumption detection on the connected peripheral and shows eight readings: static
 * and dynamic, average and peak, for the concentrator module and the meter module.
 * powerDissipation builds a request frame with function POWER_DISSIPATION and identifier 1 and
 * sends it together with a timeout task. parsePeripheral later receives the reply, cancels that
 * task by its fn key and fills the item views from F031F101. If no reply comes in time, the task's
 * onTimeout shows a timeout hint.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.f031;

import android.os.Bundle;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyreria.operation.R;
import com.cyreria.operation.frame.parse.MessageParserPeripheral;
import com.cyreria.operation.protocol.peripheral.ControlFieldPeripheral;
import com.cyreria.operation.protocol.peripheral.GDWPeripheral;
import com.cyreria.operation.protocol.peripheral.SEQPeripheral;
import com.cyreria.operation.protocol.peripheral.f031.F031F101;
import com.cyreria.operation.protocol.peripheral.function.Function0;
import com.cyreria.operation.ui.bluetooth.BasicPeripheralActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.task.PeripheralTimeoutTask;
import com.cyreria.operation.ui.bluetooth.peripheral.view.GeneralItemView;
import com.cyreria.operation.utils.LogUtils;

public class PowerDissipationActivity extends BasicPeripheralActivity {

    private static final String TAG = "PowerDissipation";

    @BindView(R.id.giv_power_dissipation_courts_static_average)
    GeneralItemView mCourtsStaticAverage;
    @BindView(R.id.giv_power_dissipation_courts_static_peak)
    GeneralItemView mCourtsStaticPeak;
    @BindView(R.id.giv_power_dissipation_courts_dynamic_average)
    GeneralItemView mCourtsDynamicAverage;
    @BindView(R.id.giv_power_dissipation_courts_dynamic_peak)
    GeneralItemView mCourtsDynamicPeak;
    @BindView(R.id.giv_power_dissipation_meter_static_average)
    GeneralItemView mMeterStaticAverage;
    @BindView(R.id.giv_power_dissipation_meter_static_peak)
    GeneralItemView mMeterStaticPeak;
    @BindView(R.id.giv_power_dissipation_meter_dynamic_average)
    GeneralItemView mMeterDynamicAverage;
    @BindView(R.id.giv_power_dissipation_meter_dynamic_peak)
    GeneralItemView mMeterDynamicPeak;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power_dissipation);
        ButterKnife.bind(this);
        initView();
    }

    @OnClick(R.id.tv_power_dissipation_query)
    void powerDissipation() {
        // Without mDevice no frame can be built, so the user is asked to detect the terminal
        // first.
        if (null == mDevice) {
            showHintDialog(getStringRes(R.string.first_detection_terminal_info));
            return;
        }

        ControlFieldPeripheral controlField = new ControlFieldPeripheral();
        byte[] identification = mDevice.idBytes();
        // 功能码 + 标识码 F1
        byte[] functionDataRegion = {Function0.POWER_DISSIPATION.code(), 1};
        // No access code is sent, so the array stays empty.
        byte[] accessCode = {};
        // The same sequence number goes into the frame, the send and the task, which ties
        // the reply and the timeout to this request.
        byte seqNumber = (byte) SEQPeripheral.seq();
        GDWPeripheral peripheral = new GDWPeripheral(mDevice.functionConfig(),
                identification,
                controlField.field(),
                functionDataRegion,
                accessCode,
                seqNumber);
        byte[] msg = peripheral.toBytes();

        PowerDissipationTask task = new PowerDissipationTask((byte) 1,
                seqNumber);

        // 5 × 60 × 1000 gives 300000, passed as the wait for this request along with FN 1, whose
        // flag "1" parsePeripheral passes to cancelTaskWithKeyThenRemove.
        sendPeripheralMsg(seqNumber, (byte) 1,
                msg, task, 5 * 60 * 1000L);
    }

    @Override
    protected void parsePeripheral(byte[] received) {
        GDWPeripheral peripheral = MessageParserPeripheral.parsePeripheral(received);
        if (null == peripheral) {
            showHintDialog(getStringRes(R.string.fail_detection));
        } else {
            // The second fn byte is the key: a reply with fn 1 cancels the task stored under "1",
            // and it is the only reply that gets decoded.
            byte fn = peripheral.fn()[1];
            LogUtils.iTag(TAG, received.length + " - " + fn);
            cancelTaskWithKeyThenRemove(Byte.toString(fn));

            // A non-normal response has already cancelled the timeout above, then shows the
            // peripheral's error text after the failure prefix.
            if (peripheral.isResponseNormal()) {
                if (1 == fn) {
                    F031F101 power = new F031F101(peripheral.data());
                    showF031F101(power);
                }
            } else {
                showHintDialog(
                        getStringRes(R.string.fail_detection_power_consume) + peripheral.errorMsg());
            }
        }
    }

    /**
     * Each value goes through F031F101.toShowStr before display, so the formatting lives there.
     */
    private void showF031F101(F031F101 power) {
        mCourtsStaticAverage.setResult(power.toShowStr(power.getStaticAverageCourts()));
        mCourtsStaticPeak.setResult(power.toShowStr(power.getStaticPeakCourts()));

        mCourtsDynamicAverage.setResult(power.toShowStr(power.getDynamicAverageCourts()));
        mCourtsDynamicPeak.setResult(power.toShowStr(power.getDynamicPeakCourts()));

        mMeterStaticAverage.setResult(power.toShowStr(power.getStaticAverageMeter()));
        mMeterStaticPeak.setResult(power.toShowStr(power.getStaticPeakMeter()));

        mMeterDynamicAverage.setResult(power.toShowStr(power.getDynamicAverageMeter()));
        mMeterDynamicPeak.setResult(power.toShowStr(power.getDynamicPeakMeter()));
    }

    private void initView() {
        titleFragment(R.id.fragment_power_dissipation).setTitleText(R.string.power_consume);

        mCourtsStaticAverage.setPrefix("集中器模块静态平均功耗");
        mCourtsStaticPeak.setPrefix("集中器模块静态峰值功耗");

        mCourtsDynamicAverage.setPrefix("集中器模块动态平均功耗");
        mCourtsDynamicPeak.setPrefix("集中器模块动态峰值功耗");

        mMeterStaticAverage.setPrefix("表模块静态平均功耗");
        mMeterStaticPeak.setPrefix("表模块静态峰值功耗");

        mMeterDynamicAverage.setPrefix("表模块动态平均功耗");
        mMeterDynamicPeak.setPrefix("表模块动态峰值功耗");
    }

    /**
     * An inner class, so onTimeout can call the activity's showHintDialog; it only shows a hint
     * and does not resend.
     */
    private class PowerDissipationTask extends PeripheralTimeoutTask {

        PowerDissipationTask(byte FN, byte SEQ) {
            super(FN, SEQ);
        }

        @Override
        public void onTimeout() {
            showHintDialog(getStringRes(R.string.timeout_detection_power_consume));
        }
    }
}
