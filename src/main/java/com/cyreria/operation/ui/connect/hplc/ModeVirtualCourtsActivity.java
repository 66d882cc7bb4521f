/*
 * Puts a module into transparent pass-through so that 3762 frames can query the CCO and read its
 * main node address. Connect sends a peripheral parameter frame with port code 0, and the hint
 * icon sends port code 6. The fn 1 reply triggers the transparent request. The fn 2 reply sets the
 * application's transparent flag, shows the start button and schedules a one-shot AFN 3 Fn 0x0A
 * query for one minute later. A reply to that query marks the CCO as launched, and only then does
 * start send the AFN 3 Fn 4 request, whose address reply opens the debug screen. Exiting clears
 * the transparent flag and finishes on the fn 3 reply.
 */
package com.cyreria.operation.ui.connect.hplc;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.cyreria.operation.R;
import com.cyreria.operation.cache.SplFileCache;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.frame.get.Frame3762Util;
import com.cyreria.operation.frame.get.Framing3762Get;
import com.cyreria.operation.frame.get.FramingGetPeripheral;
import com.cyreria.operation.frame.parse.MessageParserPeripheral;
import com.cyreria.operation.frame.parse.ParseUtils;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.protocol.dlt698.FrameDlt698;
import com.cyreria.operation.protocol.dlt698.PiId;
import com.cyreria.operation.protocol.gdw3761.GDW3761;
import com.cyreria.operation.protocol.gdw3762.GDW3762;
import com.cyreria.operation.protocol.gdw3762.PacketSerial;
import com.cyreria.operation.protocol.gdw3762.afn03.AFN03F10;
import com.cyreria.operation.protocol.peripheral.GDWPeripheral;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.TitleFragment;
import com.cyreria.operation.ui.basic.BasicCommunicationActivity;
import com.cyreria.operation.utils.ButtonUtils;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.ThreadUtils;
import com.cyreria.operation.utils.TimeUtil;
import com.cyreria.operation.utils.ToastUtils;

import java.util.concurrent.TimeUnit;

public class ModeVirtualCourtsActivity extends BasicCommunicationActivity implements View.OnClickListener {

    private static final String TAG = "ModeVirtualCourts";

    /**
     * The delayed status query started on entering transparent mode. It is kept so that a status
     * reply or leaving transparent mode can cancel it.
     */
    private Query03F10Task m03F10Task;
    private TextView mStartTest;
    private TextView mCCOStatusText;

    /**
     * Set to true only by an AFN 3 Fn 0x0A reply and never cleared in this class. The start button
     * refuses to run while it is false.
     */
    private boolean mCCOLaunchStatus;
    /**
     * Module address from the "h_module_address" extra. If it is null or empty, entering
     * transparent mode is refused with a hint.
     */
    private byte[] mModuleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hplc_mode_virtual_courts);
        resolveIntent();
        initView();
    }

    private void resolveIntent() {
        Intent intent = getIntent();
        if (intent == null) return;
        mModuleId = intent.getByteArrayExtra("h_module_address");
    }

    private void initView() {
        TitleFragment titleFragment = titleFragment(R.id.fragment_mode_virtual_courts);
        titleFragment.setTitleText(R.string.detection_network_virtual_courts);
        // The back action only sends the exit frame, and the fn 3 reply in parsePeripheral then
        // finishes the screen.
        titleFragment.setPreviousListener(v -> exitTransparent());
        TextView connectPCTV = findViewById(R.id.tv_mode_virtual_courts_connect);
        mStartTest = findViewById(R.id.tv_mode_virtual_courts_skip);
        mCCOStatusText = findViewById(R.id.tv_mode_virtual_courts_cco_status);

        // The status text starts in the unlaunched state, in red, until a status reply arrives.
        switchCCOLaunchStatus(false);

        connectPCTV.setOnClickListener(this);
        mStartTest.setOnClickListener(this);

        // The hint icon reuses the config path with port code 6 instead of 0, and both then follow
        // the same reply chain.
        findViewById(R.id.iv_mode_virtual_courts_hint).setOnClickListener(v -> configSerialParams((byte) 6));
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Unlike the direct screen, no connection check is made before frames are sent.
        if (ButtonUtils.isFastDoubleClick(vId)) {
            ToastUtils.showShort(R.string.click_too_often);
            return;
        }

        if (R.id.tv_mode_virtual_courts_connect == vId) {
            configSerialParams((byte) 0);
            return;
        }

        if (R.id.tv_mode_virtual_courts_skip == vId) {
            if (!mCCOLaunchStatus) {
                ToastUtils.showShort(R.string.status_cco_unlaunch);
                return;
            }
            getMainNodeAddress3762();
            visibleView(mCCOStatusText);
        }
    }

    private void configSerialParams(byte targetSerial) {
        // Sends the same fixed parameter bytes as the direct screen; only the port code passed in
        // differs.
        ClientManager.getManager().setProtocolEnum(ProtocolEnum.PROTOCOL_PERIPHERAL);
        byte piId = (byte) PiId.getPiId();
        byte[] configFrame = FramingGetPeripheral.configParameters(mModuleId, targetSerial, (byte) 32, (byte) 8, (byte) 1, (byte) 0, piId);
        ClientManager.getManager().sendMsg(configFrame);
    }

    private void getMainNodeAddress3762() {
        // Switches to 3762 and builds the information field with a fresh packet serial number. The
        // request uses AFN 3 and Fn 0x04, which parse3762 matches as afn 3, fn 4, and its hex is
        // also saved to SplFileCache.
        ClientManager.getManager().setProtocolEnum(ProtocolEnum.PROTOCOL_3762);
        byte[] informationField = Frame3762Util.getInformationField(PacketSerial.getSerialNumber());
        byte[] readMainNodeMsg = Framing3762Get.getDataFreeUnitMsg(informationField, (byte) 3, 0x04);
        SplFileCache.saveTranscriberExceptionMsg(ConvertUtil.bytes2HexString(readMainNodeMsg));
        ClientManager.getManager().sendMsg(readMainNodeMsg);
    }

    @Override
    protected void parse3761(String msg, GDW3761 gdw3761) {

    }

    @Override
    protected void parse3762(GDW3762 gdw3762, ProtocolEnum protocolEnum) {
        // Reads AFN, Fn and the data segment up front. Both handled replies are AFN 3 and are told
        // apart by Fn.
        byte afn = gdw3762.getAFN();
        int fn = gdw3762.getDATAS().getFn();
        byte[] dataSegment = gdw3762.getDATAS().getDATA();

        LogUtils.wTag(TAG, "serial afn: " + afn + ", fn: " + fn);

        if (afn == 3 && fn == 4) {
            // 查询主节点地址
            if (FrameUtil.isEmpty(dataSegment)) {
                String msgHint = getStringRes(R.string.only_query) + getStringRes(R.string.address_main_node);
                showHintDialog(String.format(getStringRes(R.string.empty_msg_payload_s), msgHint));
                return;
            }

            // parseIdBCD turns the payload into an address string. An empty result ends quietly
            // and the screen stays open.
            String idBcd = ParseUtils.parseIdBCD(dataSegment, false, false);
            if (!TextUtils.isEmpty(idBcd)) {
                mApplication.setCourtsId(idBcd);
                String hintMsg = getStringRes(R.string.address_main_node) + ": " + idBcd;
                SplFileCache.saveTranscriberExceptionMsg(hintMsg);
                ToastUtils.showLong(hintMsg);
                // false marks the debug session as virtual; the direct screen passes true.
                ClientManager.getManager().setDebugCourts(false);
                toDebugActivity(idBcd);
            }

            return;
        }

        if (afn == 3 && fn == 0x0A) {
            // 检测CCO启动状态
            mCCOLaunchStatus = true;
            switchCCOLaunchStatus(true);
            // Cancels the delayed query in case it has not run yet.
            cancel03F10delayTask();

            AFN03F10 afn03F10 = new AFN03F10(dataSegment);
            Log.i(TAG, afn03F10.toString());
            return;
        }
    }

    @Override
    protected void parse698(FrameDlt698 frame) {

    }

    @Override
    protected void parsePeripheral(byte[] msg) {
        if (FrameUtil.isEmpty(msg)) {
            ToastUtils.showShort(R.string.empty_rcv_msg);
            return;
        }

        GDWPeripheral peripheral = MessageParserPeripheral.parsePeripheral(msg);
        if (peripheral == null) {
            showHintDialog(getStringRes(R.string.fail_detection));
        } else {
            dismissProgress();
            byte fnHigh = peripheral.fn()[0];
            byte fnLow = peripheral.fn()[1];
            LogUtils.iTag(TAG, msg.length + " - " + fnHigh + " - " + fnLow);

            // Only function-high 48 replies drive this flow; others are dropped after the progress
            // dialog closes.
            if (fnHigh != 48) return;

            // As on the direct screen, fn 3 finishes even without a normal response, while fn 1
            // and fn 2 need one.
            if (fnLow == 0x03 || peripheral.isResponseNormal()) {
                if (fnLow == 1) {
                    // 参数设置
                    ToastUtils.showShort(R.string.success_param_set);
                    // Parameters accepted, so the transparent request follows at once.
                    switchTransparentMode();
                } else if (fnLow == 2) {
                    // 开启透传
                    launch03F10delayTask();
                    visibleView(mStartTest);
                    mApplication.setInTransparent(true);
                    LogUtils.iTag(TAG, "-> transparent;");
                } else if (fnLow == 3) {
                    // 退出透传
                    invisibleView(mStartTest);
                    LogUtils.eTag(TAG, "<- transparent!");
                    // The screen closes only on this exit acknowledgement.
                    finish();
                }
            } else {
                showHintDialog(peripheral.errorMsg());
            }
        }
    }

    /**
     * Only updates the status text and its colour; the launch flag is set separately in parse3762.
     */
    private void switchCCOLaunchStatus(boolean launched) {
        if (launched) {
            mCCOStatusText.setText(R.string.status_cco_launched);
            mCCOStatusText.setTextColor(getResources().getColor(R.color.green_light));
        } else {
            mCCOStatusText.setText(R.string.status_cco_unlaunch);
            mCCOStatusText.setTextColor(getResources().getColor(R.color.red_light));
        }
    }

    private void switchTransparentMode() {
        if (FrameUtil.isEmpty(mModuleId)) {
            showHintDialog(getStringRes(R.string.empty_module_address));
            return;
        }
        byte[] frame = FramingGetPeripheral.toTransparent(mModuleId);
        ClientManager.getManager().sendMsg(frame);
    }

    private void exitTransparent() {
        // The application's transparent flag is cleared first, so it reads false even if no exit
        // reply arrives; the pending status query is dropped so it cannot switch the link later.
        mApplication.setInTransparent(false);
        cancel03F10delayTask();
        ClientManager.getManager().setProtocolEnum(ProtocolEnum.PROTOCOL_PERIPHERAL);
        // Pauses 200 ms on the calling thread between switching protocol and sending the exit
        // frame.
        TimeUtil.sleep(200);
        byte[] frame = FramingGetPeripheral.exitTransparent(mModuleId);
        ClientManager.getManager().sendMsg(frame);
    }

    @Override
    public void onBackPressed() {
        // Sends the exit frame before the default back handling closes the activity.
        exitTransparent();
        super.onBackPressed();
    }

    private void launch03F10delayTask() {
        cancel03F10delayTask();
        m03F10Task = new Query03F10Task();
        // Runs once on a cached pool after one minute and is not repeated. If no 0x0A reply
        // arrives, the status stays unlaunched.
        ThreadUtils.executeByCachedWithDelay(m03F10Task, 1, TimeUnit.MINUTES);
    }

    private void cancel03F10delayTask() {
        ThreadUtils.cancel(m03F10Task);
    }

    /**
     * A one-shot background task. It switches ClientManager to 3762 and sends the AFN 3 Fn 0x0A
     * status query from a worker thread, and returns 0 only to signal that the send ran.
     */
    private class Query03F10Task extends ThreadUtils.Task<Integer> {

        @Override
        public Integer doInBackground() {
            // 透传状态下检测CCO启动状态的Runnable
            ClientManager.getManager().setProtocolEnum(ProtocolEnum.PROTOCOL_3762);
            byte[] msgContent = Frame3762Util.getInformationField(PacketSerial.getSerialNumber());
            byte[] msg03F10Frame = Framing3762Get.getDataFreeUnitMsg(msgContent, (byte) 3, 0x0A);
            ClientManager.getManager().sendMsg(msg03F10Frame);
            return 0;
        }

        @Override
        public void onSuccess(Integer result) {
            // doInBackground always returns 0, so this always logs the send.
            if (result == 0) {
                LogUtils.iTag(TAG, "03HF10 send!");
            }
        }

        @Override
        public void onCancel() {
            LogUtils.iTag(TAG, "CCO launched, 03HF10 cancel...");
        }

        @Override
        public void onFail(Throwable t) {

        }
    }
}
