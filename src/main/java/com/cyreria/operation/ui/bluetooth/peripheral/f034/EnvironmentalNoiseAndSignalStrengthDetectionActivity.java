/*
 * Runs one query of the peripheral for noise and signal strength and shows the reply in four
 * labelled rows. A click on the query button builds a frame from the Function0.E_N_A_S_S code with
 * sub-code 0x01 and sends it with a five-minute QueryTask timeout. The reply comes back through
 * parsePeripheral. That method cancels the matching timeout, then fills the peak-to-peak,
 * effective and reserve rows from F034F101 or writes a failure into the result row.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.f034;

import android.os.Bundle;
import android.util.Log;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyreria.operation.R;
import com.cyreria.operation.frame.parse.MessageParserPeripheral;
import com.cyreria.operation.protocol.peripheral.ControlFieldPeripheral;
import com.cyreria.operation.protocol.peripheral.GDWPeripheral;
import com.cyreria.operation.protocol.peripheral.SEQPeripheral;
import com.cyreria.operation.protocol.peripheral.f001.F001F101;
import com.cyreria.operation.protocol.peripheral.f034.F034F101;
import com.cyreria.operation.protocol.peripheral.function.Function0;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.bluetooth.BasicPeripheralActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.task.PeripheralTimeoutTask;
import com.cyreria.operation.ui.bluetooth.peripheral.view.GeneralItemView;
import com.cyreria.operation.utils.ButtonUtils;

/**
 * 环境噪声和信号强度检测
 */
public class EnvironmentalNoiseAndSignalStrengthDetectionActivity extends BasicPeripheralActivity {

    /**
     * The tag is 23 characters long, the limit that older Android versions place on log tags.
     */
    private final static String TAG = "EnvironmentalNoiseAndSi";

    @BindView(R.id.HPLC_peak_value)
    GeneralItemView HPLCPeakValueView; // 峰峰值

    @BindView(R.id.HPLC_effective_value)
    GeneralItemView HPLCEffectiveValueView; // 有效值

    @BindView(R.id.HPLC_reserve_value)
    GeneralItemView HPLCReserveView; // 预留

    @BindView(R.id.HPLC_query_result)
    GeneralItemView HPLCQueryResultView; // 查询结果

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_environmental_noise_and_signal_strength_detection);
        // Binding has to come before initData, because initData calls the bound GeneralItemView
        // fields and they are null until bind assigns them.
        ButterKnife.bind(this);
        initView();
        initData();
    }

    private void initView() {
        titleFragment(R.id.environmental_noise_and_signal_strength_detection_title)
                .setTitleText("环境噪声和信号强度检测");
    }

    private void initData() {
        // Only the labels are set here; the value side of each row stays empty until a successful
        // reply reaches parsePeripheral.
        HPLCPeakValueView.setPrefix(getStringRes(R.string.value_peak_to_peak) + ":");
        HPLCEffectiveValueView.setPrefix(getStringRes(R.string.value_effective) + ":");
        HPLCReserveView.setPrefix(getStringRes(R.string.deny_alternate) + ":");
        HPLCQueryResultView.setPrefix(getStringRes(R.string.result_detection) + ":");
    }

    @OnClick(R.id.tv_environmental_noise_and_signal_strength_detection_query)
    void environmentalNoiseAndSignalStrengthDetection() {
        // 防止多次点击
        if (ButtonUtils.isFastDoubleClick(R.id.tv_environmental_noise_and_signal_strength_detection_query)) {
            // A second tap that ButtonUtils reports as too fast is dropped with no message, so
            // only one frame goes out.
            return;
        }
        // The second fn byte, 0x01, is the AFN; parsePeripheral reads it back from the reply as
        // fn[1] to find the QueryTask to cancel.
        combiningFrames(new byte[]{Function0.E_N_A_S_S.code(), 0x01});
    }

    /**
     * 组合帧
     *
     * @param fn 功能码
     */
    private void combiningFrames(byte[] fn) {
        F001F101 device = mApplication.peripheralDevice();
        // Each request takes a fresh sequence number, cast down to one byte, and passes it both to
        // the frame and to the timeout task.
        byte seq = (byte) SEQPeripheral.seq();
        byte AFN = 0x01;
        // The frame carries no payload. The 300_000L timeout is 300 seconds, which is far longer
        // than the 10-second timeouts used by the network-listening screen.
        sendPeripheralMsg(seq, AFN, new GDWPeripheral(device.functionConfig(),
                device.idBytes(),
                new ControlFieldPeripheral().field(),
                fn, new byte[0], seq).toBytes(), new QueryTask(AFN, seq), 300_000L);
    }

    @Override
    protected void parsePeripheral(byte[] origin) {
        GDWPeripheral peripheral = MessageParserPeripheral.parsePeripheral(origin);
        // A reply that cannot be parsed or has no data counts as a failed detection and leaves the
        // value rows unchanged.
        if (peripheral == null || FrameUtil.isEmpty(peripheral.data())) {
            if (peripheral != null) {
                cancelTaskWithKeyThenRemove(Byte.toString(peripheral.fn()[1]));
            }
            HPLCQueryResultView.setResult(getStringRes(R.string.fail_detection));
            return;
        }
        byte[] fn = peripheral.fn();
        // An AFN of 0x01 becomes the key "1" through Byte.toString, which matches the key of the
        // task that combiningFrames registered.
        byte AFN = fn[1];
        Log.i(TAG, "parsePeripheral: " + ConvertUtil.byte2Bits(peripheral.getControlField()));
        // The task is cancelled before the status check, so the timeout dialog cannot fire after
        // an error reply either.
        cancelTaskWithKeyThenRemove(Byte.toString(AFN));
        if (!peripheral.isResponseNormal()) {
            Log.d(TAG, peripheral.errorMsg());
            // The device's error text is appended to the failure label, and the value rows keep
            // whatever they showed before.
            HPLCQueryResultView.setResult(getStringRes(R.string.fail_detection) + peripheral.errorMsg());
            return;
        }
        HPLCQueryResultView.setResult(getStringRes(R.string.success_detection));
        F034F101 report = new F034F101(peripheral.data());
        HPLCPeakValueView.setResult(report.HPLCPeakValueStr());
        HPLCEffectiveValueView.setResult(report.HPLCEffectiveValueStr());
        HPLCReserveView.setResult(report.reserveStr());
    }

    /**
     * Query timeout task
     */
    private class QueryTask extends PeripheralTimeoutTask {

        QueryTask(byte AFN, byte SEQ) {
            super(AFN, SEQ);
        }

        @Override
        public void onTimeout() {
            // A timeout only shows a dialog; none of the rows are changed.
            showHintDialog(getStringRes(R.string.timeout_detection));
        }
    }
}
