/*
 * Runs a handshake with a peripheral so that it passes traffic through, then reads and sets an
 * HPLC frequency band using 3762 frames. onCreate sends a configure frame (sub-command 1). When
 * the reply comes back, parsePeripheral sends a connect frame (sub-command 2). The reply to that
 * switches the client to 3762 protocol, and only then do the get and set buttons send AFN 03 and
 * AFN 05 Fn 16 frames, whose replies parse3762 handles. Every send goes through
 * sendGeneralSettingsMsg, which stores a timeout task under the string of its afn or sub-command
 * byte, and each reply cancels the task under that same string. Leaving the screen switches back
 * to peripheral protocol and sends sub-command 3.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.f001;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cyreria.operation.R;
import com.cyreria.operation.cache.SplFileCache;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.frame.get.Frame3762Util;
import com.cyreria.operation.frame.get.Framing3762Get;
import com.cyreria.operation.frame.parse.MessageParser2;
import com.cyreria.operation.frame.parse.MessageParserPeripheral;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.protocol.dlt698.FrameDlt698;
import com.cyreria.operation.protocol.gdw3761.GDW3761;
import com.cyreria.operation.protocol.gdw3762.GDW3762;
import com.cyreria.operation.protocol.gdw3762.PacketSerial;
import com.cyreria.operation.protocol.peripheral.ControlFieldPeripheral;
import com.cyreria.operation.protocol.peripheral.GDWPeripheral;
import com.cyreria.operation.protocol.peripheral.SEQPeripheral;
import com.cyreria.operation.protocol.peripheral.f001.F001F101;
import com.cyreria.operation.protocol.peripheral.function.Function0;
import com.cyreria.operation.protocol.util.ByteBufferUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.TitleFragment;
import com.cyreria.operation.ui.basic.BasicQueueActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.task.PeripheralTimeoutTask;
import com.cyreria.operation.ui.model.SPLCommand;
import com.cyreria.operation.utils.ButtonUtils;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.TimeUtil;
import com.cyreria.operation.utils.ToastUtils;

import java.nio.ByteBuffer;

/**
 * 设置本号CCO频点
 *
 */
public class InternalModuleSetActivity extends BasicQueueActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * These four boxes form a group where at most one is checked, kept so by onCheckedChanged; box
     * N stands for band value N (0 to 3).
     */
    private CheckBox mCcoFrequency0;
    private CheckBox mCcoFrequency1;
    private CheckBox mCcoFrequency2;
    private CheckBox mCcoFrequency3;
    private TextView mFrequencyResult;
    /**
     * Starts at 0 and is only overwritten when a box is checked, so with nothing checked the last
     * value set (or 0) is sent again.
     */
    private int mFrequencySet;//将要设置成的频点
    private F001F101 mDevice;
    private static final String TAG = "InternalModuleSet";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hplc_frequency_band);
        // The device must be fetched before internalCcoParamConfig, because every peripheral frame
        // takes its function config and id bytes.
        mDevice = mApplication.peripheralDevice();
        initView();
        // Starts the handshake chain; 3762 requests only reach the module after the reply to
        // sub-command 2 switches the protocol.
        internalCcoParamConfig();
    }

    @Override
    public void onClick(View v) {

        int viewId = v.getId();

        // The debounce is tracked per view id, so a quick tap on a different button is not
        // blocked.
        if (ButtonUtils.isFastDoubleClick(viewId)) {
            ToastUtils.showShort(R.string.click_too_often);
            return;
        }

        if (R.id.btn_hplc_frequency_get == viewId) {//获取频点
            getFrequencyHPLC();
        } else {
            if (R.id.btn_hplc_frequency_enter == viewId) {//设置频点
                // The first checked box in order 0 to 3 wins.
                if (mCcoFrequency0.isChecked()) {
                    mFrequencySet = 0;
                } else {
                    if (mCcoFrequency1.isChecked()) {
                        mFrequencySet = 1;
                    } else {
                        if (mCcoFrequency2.isChecked()) {
                            mFrequencySet = 2;
                        } else {
                            if (mCcoFrequency3.isChecked()) {
                                mFrequencySet = 3;
                            }
                        }
                    }
                }
                setFrequencyHPLC(mFrequencySet);
            }
        }
    }

    //配置内部CCO参数，应答成功后进入透传
    private void internalCcoParamConfig() {
        ByteBuffer byteBuffer = ByteBufferUtil.getByteBuffer(5);
        byteBuffer.put((byte) 0x20);
        byteBuffer.put((byte) 0x01);
        byteBuffer.put((byte) 0x08);
        byteBuffer.put((byte) 0x00);
        byteBuffer.put((byte) 0x09);
        byte[] dataDlt = byteBuffer.array();
        // The second byte is the sub-command that the reply echoes in fn()[1], which steers
        // parsePeripheral to the next step.
        byte[] funcData = {Function0.TRANSPARENT_WORK.code(), 1};
        byte seq = (byte) SEQPeripheral.seq();
        ControlFieldPeripheral controlField = new ControlFieldPeripheral();
        GDWPeripheral gdwPeripheral = new GDWPeripheral(mDevice.functionConfig(),mDevice.idBytes(), controlField.field(), funcData, dataDlt, seq);
        // The key 0x01 matches the sub-command, so the reply cancels this timeout; type 1 picks
        // the peripheral labels in desGet.
        sendGeneralSettingsMsg(seq,(byte)0x01,gdwPeripheral.toBytes(),1);
    }

    //透传
    private void enterTransparent() {
        byte seq = (byte) SEQPeripheral.seq();
        ControlFieldPeripheral controlField = new ControlFieldPeripheral();
        byte[] funcData = {Function0.TRANSPARENT_WORK.code(), 2};
        // Sub-command 2 carries no data; when it is acknowledged, the client switches to 3762
        // framing.
        GDWPeripheral gdw = new GDWPeripheral(mDevice.functionConfig(),mDevice.idBytes(), controlField.field(), funcData, new byte[0], seq);
        sendGeneralSettingsMsg(seq,(byte)0x02,gdw.toBytes(),1);
    }

    private void exitTransparent() {
        // This undoes the 3762 switch made when sub-command 2 succeeded, before the disconnect
        // frame is built; the 200 ms sleep blocks the calling thread.
        ClientManager.getManager().setProtocolEnum(ProtocolEnum.PROTOCOL_PERIPHERAL);
        TimeUtil.sleep(200);
        byte seq = (byte) SEQPeripheral.seq();
        ControlFieldPeripheral controlField = new ControlFieldPeripheral();
        // When sub-command 3 is acknowledged, parsePeripheral finishes the activity.
        byte[] funcData = {Function0.TRANSPARENT_WORK.code(), 3};//透传断开
        GDWPeripheral gdw = new GDWPeripheral(mDevice.functionConfig(),mDevice.idBytes(), controlField.field(), funcData, new byte[0], seq);
        sendGeneralSettingsMsg(seq,(byte)0x03,gdw.toBytes(),1);
    }

    /**
     * 获取频点
     */
    private void getFrequencyHPLC() {
        showProgress(getStringRes(R.string.getting_frequency));
        int sequence = PacketSerial.getSerialNumber();//序列号
        // This is an AFN 03 Fn 16 query with no data unit; the low byte of the serial number
        // becomes the command's pn.
        byte[] data = Framing3762Get.getDataFreeUnitMsg(Frame3762Util.getInformationField(sequence), (byte) 0x03, 16);

        // Its timeout key is "3", which parse3762 cancels when the AFN 03 Fn 16 answer arrives.
        sendGeneralSettingsMsg((byte)(sequence),(byte)0x03,data,2);
    }

    /**
     * 设置频点
     */
    private void setFrequencyHPLC(int frequency) {
        showProgress(getStringRes(R.string.setting_frequency));

        byte afn = (byte) 0x05;
        int fn = 16;
        byte[] btData = new byte[1];
        // The band index goes into the single data byte, e.g. box 2 gives btData {0x02}.
        btData[0] = (byte) frequency;

        int sequence = PacketSerial.getSerialNumber();//序列号

        byte[] data = Framing3762Get.getDataUnitMsg(Frame3762Util.getInformationField(sequence), btData, afn, fn);

        // The key is "5"; a confirm or deny reply (AFN 00) cancels it rather than an AFN 05 reply.
        sendGeneralSettingsMsg((byte)(sequence),afn,data,2);
    }

    private void sendGeneralSettingsMsg(byte pn,byte afnOrFn, byte[] data,int protocolType) {
        SPLCommand commandEntity = new SPLCommand(pn, data);
        commandEntity.setTask(new SetTask(afnOrFn, pn,protocolType));
        // Byte.toString gives the signed decimal form, e.g. 0x03 becomes "3", and parse methods
        // rebuild the same string to cancel.
        commandEntity.setFlag(Byte.toString(afnOrFn));
        sendThenScheduleTimeoutTask(commandEntity);
    }

    /**
     * 返回解析当前频宽
     *
     */
    @Override
    protected void parse3762(GDW3762 gdw3762, ProtocolEnum protocolEnum) {
        // The progress dialog closes on any 3762 reply, even one that matches no branch below.
        dismissProgress();
        if (null == gdw3762) {
            ToastUtils.showShort(R.string.empty_rcv_msg);
            return;
        }
        byte afn = gdw3762.getAFN();
        int fn = gdw3762.getDATAS().getFn();

        byte[] pointHPLC = gdw3762.getDATAS().getDATA();

        byte afnToFind = 0x03;
        int fnToFind = 16;
        if (afn == afnToFind && fn == fnToFind) {
            // This cancels the get timeout before the data is checked, so an empty answer does not
            // also raise a timeout.
            cancelTaskWithKeyThenRemove(Byte.toString(afn));
            if (FrameUtil.isEmpty(pointHPLC)) {
                showHintDialog(getStringRes(R.string.fail_get_frequency));
                return;
            }
            // Only the first data byte is read; values 5 and 9 show a toast, and any value outside
            // 0 to 3 clears the result text.
            mFrequencyResult.setText(getFrequencyDescription(pointHPLC[0]));
        } else {
            // Any AFN 00 reply is taken as the answer to the set command: fn 1 confirms and fn 2
            // denies, while other fn values only cancel the timeout.
            if (afn == 0x00) {
                cancelTaskWithKeyThenRemove(Byte.toString((byte)0x05));
                if (fn == 1) {//肯定
                    showHintDialog(getStringRes(R.string.success_set_frequency));
                } else {
                    if (fn == 2) {//否定
                        //16进制3762的报文
                        int denyErr = MessageParser2.getErrorCode(gdw3762.toBytes());
                        String denyDes = MessageParser2.get3762DenyMsg(denyErr);
                        if (denyErr == 0x09) {
                            denyDes = getStringRes(R.string.error_node_busy);
                        }
                        showHintDialog(denyDes);
                        // Denials are also written to the file cache with a 3762 prefix.
                        SplFileCache.saveTranscriberExceptionMsg("3762否认: " + denyDes);
                        return;
                    }
                }
            }
        }
    }

    //这里只对进出透传做处理。
    @Override
    protected void parsePeripheral(byte[] dataRcv) {
        GDWPeripheral gdw = MessageParserPeripheral.parsePeripheral(dataRcv);
        if (null == gdw) {
            ToastUtils.showShort(R.string.empty_rcv_msg);
            return;
        }
        // fn()[0] is the control command and fn()[1] the sub-command that served as the timeout
        // key.
        byte afn = gdw.fn()[0];//控制命令
        byte afnDet = gdw.fn()[1];//子命令
        LogUtils.iTag(TAG, dataRcv.length + " - " + (int) afnDet);
        // The timeout is cancelled before the status check, so an abnormal reply shows its error
        // without a later timeout dialog as well.
        cancelTaskWithKeyThenRemove(Byte.toString(afnDet));
        if (!gdw.isResponseNormal()) {
            showHintDialog(gdw.errorMsg());
            return;
        }
        // For control command 48, sub-command 1 leads to enterTransparent, 2 switches to 3762, and
        // 3 closes the screen.
        if (Function0.TRANSPARENT_WORK.code() == afn) {
            if (1 == afnDet) {
                enterTransparent();
            } else {
                if (2 == afnDet) {//透传成功，切换到3762协议
                    ToastUtils.showShort(R.string.success_connect_internal_cco);
                    ClientManager.getManager().setProtocolEnum(ProtocolEnum.PROTOCOL_3762);
                } else {
                    if (3 == afnDet) {
                        finish();
                    }
                }
            }
        }
    }

    /**
     * Builds the label for timeout messages. Type 1 maps peripheral sub-commands 1 to 3, and type
     * 2 maps 3762 AFN 3 (get) or 5 (set). Any other pair returns an empty string.
     */
    private String desGet(byte afnOrFn,int type) {
        String description = "";
        if (1 == type) {
            if (1 == afnOrFn) {
                description = getStringRes(R.string.cco_config);
            } else {
                if (2 == afnOrFn) {
                    description = getStringRes(R.string.cco_connect);
                } else {
                    if (3 == afnOrFn) {
                        description = getStringRes(R.string.cco_disconnect);
                    }
                }
            }
        } else {
            if (2 == type) {
                if (3 == afnOrFn) {
                    description = getStringRes(R.string.btn_hplc_frequency_get);
                } else {
                    if (5 == afnOrFn) {
                        description = getStringRes(R.string.frequency_set);
                    }
                }
            }
        }
        return description;
    }

    private void initView() {
        TitleFragment titleFragment = titleFragment(R.id.fragment_hplc_frequency);
        titleFragment.setTitleText(R.string.set_general_inner_cco_frequency);
        // The title back arrow matches onBackPressed: it sends the disconnect and schedules finish
        // after 1500 ms, so the screen closes even if no reply comes.
        titleFragment.setPreviousListener(v -> {
            exitTransparent();
            mApplication.mainRunnableDelayed(this::finish,1500);
        });
        // This screen has no concentrator-id input, so that row is hidden.
        goneView(R.id.lv_hplc_frequency_jzqid);
        mFrequencyResult = findViewById(R.id.tv_hplc_frequency_current);
        mCcoFrequency0 = findViewById(R.id.cb_hplc_frequency_band0);
        mCcoFrequency1 = findViewById(R.id.cb_hplc_frequency_band1);
        mCcoFrequency2 = findViewById(R.id.cb_hplc_frequency_band2);
        mCcoFrequency3 = findViewById(R.id.cb_hplc_frequency_band3);
        mCcoFrequency0.setOnCheckedChangeListener(this);
        mCcoFrequency1.setOnCheckedChangeListener(this);
        mCcoFrequency2.setOnCheckedChangeListener(this);
        mCcoFrequency3.setOnCheckedChangeListener(this);
        findViewById(R.id.btn_hplc_frequency_get).setOnClickListener(this);
        findViewById(R.id.btn_hplc_frequency_enter).setOnClickListener(this);
        // The progress dialog can't be closed by touching outside it while a request is pending.
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking a box clears the other three. The setChecked(false) calls come back here with
        // isChecked false and do nothing, so the listener does not loop. Unchecking the checked
        // box leaves none checked.
        int id = buttonView.getId();
        if (R.id.cb_hplc_frequency_band0 == id) {
            if (isChecked) {
                mCcoFrequency1.setChecked(false);
                mCcoFrequency2.setChecked(false);
                mCcoFrequency3.setChecked(false);
            }
        } else {
            if (R.id.cb_hplc_frequency_band1 == id) {
                if (isChecked) {
                    mCcoFrequency0.setChecked(false);
                    mCcoFrequency2.setChecked(false);
                    mCcoFrequency3.setChecked(false);
                }
            } else {
                if (R.id.cb_hplc_frequency_band2 == id) {
                    if (isChecked) {
                        mCcoFrequency0.setChecked(false);
                        mCcoFrequency1.setChecked(false);
                        mCcoFrequency3.setChecked(false);
                    }
                } else {
                    if (R.id.cb_hplc_frequency_band3 == id) {
                        if (isChecked) {
                            mCcoFrequency0.setChecked(false);
                            mCcoFrequency1.setChecked(false);
                            mCcoFrequency2.setChecked(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps the band byte to its label; 0x00 to 0x03 return text and anything else returns an empty
     * string.
     */
    private String getFrequencyDescription(byte hplc) {
        if (hplc == 0x00) {
            return getStringRes(R.string.tv_hplc_frequency_band0);
        } else {
            if (hplc == 0x01) {
                return getStringRes(R.string.tv_hplc_frequency_band1);
            } else {
                if (hplc == 0x02) {
                    return getStringRes(R.string.tv_hplc_frequency_band2);
                } else {
                    if (hplc == 0x03) {
                        return getStringRes(R.string.tv_hplc_frequency_band3);
                    } else {
                        if (hplc == 0x05) {
                            ToastUtils.showShort(R.string.unsupport_frequency);
                        } else {
                            if (hplc == 0x09) {
                                ToastUtils.showShort(R.string.error_node_busy);
                            }
                        }
                    }
                }
            }
        }
        return "";
    }

    @Override
    protected void parse3761(String msg, GDW3761 gdw3761) {
    }

    @Override
    protected void parse698(FrameDlt698 frame698) {
    }

    @Override
    protected void errorRetryStop() {
    }

    @Override
    protected void denyRetryStop() {
    }

    @Override
    public void onBackPressed() {
        // The disconnect frame is sent first, and the delayed finish follows as a fallback if the
        // sub-command 3 reply is lost.
        exitTransparent();
        mApplication.mainRunnableDelayed(this::finish,1500);
    }

    /**
     * The timeout task for one request: the key and pn go to PeripheralTimeoutTask, and
     * protocolType picks which label set desGet uses.
     */
    private class SetTask extends PeripheralTimeoutTask{

        int protocolType;

        SetTask(byte afnOrFn,byte pn,int protocolType) {
            super(afnOrFn,pn);
            this.protocolType = protocolType;
        }

        @Override
        public void onTimeout() {
            // The timeout text names the request through desGet, e.g. type 2 with AFN 5 uses the
            // frequency_set label.
            showHintDialog(String.format(getStringRes(R.string.timeout_reason), desGet(key,protocolType)));
        }
    }
}
