/*
 * Drives carrier-band monitoring through a peripheral unit over the connection held by
 * ClientManager. A monitor button sends a serial-parameter frame. A 0x30/0x01 reply leads to a
 * switch to transparent mode, and a 0x30/0x02 reply switches the client to the monitor protocol.
 * Each monitor frame is then appended to a text log and, for beacon frames, written as a CSV row.
 * Separate buttons send 645M frames to read the version, read the band and set the band, and
 * onData sends every reply to a parser based on the protocol that ClientManager reports. Leaving
 * the screen while both log paths are set sends an exit-transparent frame. A 0x30/0x03 report sets
 * the peripheral protocol and closes the screen.
 */
package com.cyreria.operation.ui.monitor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cyreria.operation.R;
import com.cyreria.operation.cache.FileCacheUtil;
import com.cyreria.operation.cache.FilePathUtil;
import com.cyreria.operation.cache.SplFileCache;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.connect.listener.OnDataListener;
import com.cyreria.operation.connect.utils.MatchUtil;
import com.cyreria.operation.frame.get.FramingGet645M;
import com.cyreria.operation.frame.get.FramingGetPeripheral;
import com.cyreria.operation.frame.parse.MessageParserPeripheral;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.protocol.dlt698.PiId;
import com.cyreria.operation.protocol.monitor.MPDU;
import com.cyreria.operation.protocol.monitor.SPLMonitor;
import com.cyreria.operation.protocol.monitor.frame.beacon.BeaconFrameLoad;
import com.cyreria.operation.protocol.monitor.frame.beacon.BeaconItem;
import com.cyreria.operation.protocol.monitor.frame.beacon.BeaconPhysicalBlock;
import com.cyreria.operation.protocol.monitor.frame.sof.SOFPhysicalBlock;
import com.cyreria.operation.protocol.peripheral.GDWPeripheral;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.TitleFragment;
import com.cyreria.operation.ui.basic.BasicActivity;
import com.cyreria.operation.ui.debug.model.MonitorCsv;
import com.cyreria.operation.utils.ButtonUtils;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.TimeUtil;
import com.cyreria.operation.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 文件描述: 载波（频段）监控
 */
public class MonitorCarrierActivity extends BasicActivity implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener, OnDataListener {
    private static final String TAG = "MonitorCarrier";

    /**
     * Used as a single-choice group: onCheckedChanged unchecks the other three whenever one is
     * checked.
     */
    private CheckBox mBaud0, mBaud1, mBaud2, mBaud3;

    private TextView mVersionText, mLogPathText, mFlashMonitor, mModuleMonitor;

    /**
     * 模块地址
     */
    private byte[] mModuleId;
    /**
     * 频段设置； 0-频率Ⅰ，1-频率Ⅱ，2-频率Ⅲ，3-频率Ⅳ
     */
    private byte mFrequencyBaud;
    /**
     * 日志文件路径
     */
    private String mTxtPath, mCsvPath;

    /**
     * Read once in onCreate. monitorStart compares a button's current text with it to tell a
     * running monitor from an idle one.
     */
    private String mMonitorStopStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carrier_monitor);
        resolveIntent();
        initView();

        mMonitorStopStr = getStringRes(R.string.monitor_stop);
    }

    /**
     * 解析Intent
     */
    private void resolveIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        mModuleId = intent.getByteArrayExtra("h_module_address");
        // 未传入时取已连接外设的地址（同 PeripheralMonitorFilterActivity）
        if (FrameUtil.isEmpty(mModuleId) && mApplication.peripheralDevice() != null) {
            mModuleId = mApplication.peripheralDevice().idBytes();
        }
    }

    @Override
    protected void onResume() {
        // Registered before super.onResume so that replies arriving after the screen returns come
        // to this activity's onData.
        ClientManager.getManager().setDataListener(this);
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        // Returns early when ButtonUtils.isFastDoubleClick reports a repeated click on the same
        // view id.
        if (ButtonUtils.isFastDoubleClick(resId)) {
            return;
        }
        if (R.id.tv_carrier_monitor_version_get == resId) {
            byte[] msg = FramingGet645M.versionGetM();
            sendProtocol645M(msg);
        } else if (R.id.tv_carrier_baud_get == resId) {
            byte[] msg = FramingGet645M.frequencyGetM();
            sendProtocol645M(msg);
        } else if (R.id.tv_carrier_baud_set == resId) {
            byte[] msg = FramingGet645M.frequencySetM(mFrequencyBaud);
            sendProtocol645M(msg);
        } else if (R.id.tv_carrier_monitor_select_log_path == resId) {
            ToastUtils.showShort(R.string.unopened_function);
        } else if (R.id.tv_carrier_monitor_flash == resId) {
            // Byte 5 is the internal monitor method and byte 7 the external one, going by the
            // label each button gets back when it stops.
            monitorStart(mFlashMonitor, getStringRes(R.string.monitor_method_internal), (byte) 5);
        } else if (R.id.tv_carrier_monitor_module == resId) {
            monitorStart(mModuleMonitor, getStringRes(R.string.monitor_method_external), (byte) 7);
        }
    }

    /**
     * Toggles on the button's own text. If the text is the stop label, monitoring is running: the
     * label goes back to str, transparent mode is exited, the CSV is closed and mTxtPath and
     * mCsvPath are cleared. Otherwise
     * new log and CSV paths are made and the serial config frame is sent. The button then shows
     * the stop label so that the next click stops.
     */
    private void monitorStart(TextView textView, String str, byte monitorManner) {
        String currentStr = textView.getText().toString().trim();
        boolean isMonitorStop = mMonitorStopStr.equals(currentStr);
        if (isMonitorStop) {
            textView.setText(str);
            stopMonitor();
            mTxtPath = null;
            mCsvPath = null;
            return;
        }
        String logName = MonitorTxtUtil.createLogName();
        mTxtPath = FilePathUtil.getMonitorLogPath(logName);

        String csvName = MonitorCsvUtil.createCsvName();
        mCsvPath = FilePathUtil.getMonitorCsvPath(csvName);
        // The workbook sheet is created only for a file that did not already exist. A failure is
        // printed and monitoring still goes on.
        if (!FileCacheUtil.isFileExists(mCsvPath)) {
            FileCacheUtil.createOrExistsFile(mCsvPath);
            try {
                MonitorCsvUtil.createWorkbookSheet(mCsvPath, csvName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Its reply, 0x30/0x01 in parsePeripheral, is what moves the flow on to transparent mode.
        configSerialParams(monitorManner);

        textView.setText(mMonitorStopStr);
    }

    private void sendProtocol645M(byte[] msg) {
        // The protocol is set before sending so that onData hands the 645M reply to parse645M.
        if (ProtocolEnum.PROTOCOL_645_M != ClientManager.getManager().protocol()) {
            ClientManager.getManager().setProtocolEnum(ProtocolEnum.PROTOCOL_645_M);
        }
        ClientManager.getManager().sendMsg(msg);
    }

    /**
     * 配置串口参数
     */
    private void configSerialParams(byte monitorManner) {
        byte baudRateUnit = (byte) 0xf0;
        byte dataBitUnit = 8;
        byte stopBit = 1;
        byte parityBitUnit = 0;
        // The same PiId.getPiId() value is passed as the frame's last argument, narrowed to a
        // byte.
        byte addNum = (byte) PiId.getPiId();
        // 配置串口参数报文
        byte[] msg = FramingGetPeripheral.configParameters(mModuleId, monitorManner, baudRateUnit, dataBitUnit, stopBit,
                parityBitUnit, addNum);
        // The protocol is switched before sending, so the 0x30/0x01 reply is parsed in
        // parsePeripheral.
        ClientManager.getManager().setProtocolEnum(ProtocolEnum.PROTOCOL_PERIPHERAL);
        ClientManager.getManager().sendMsg(msg);
    }

    /**
     * 切换为透明模式
     */
    private void switchTransparentMode() {
        if (FrameUtil.isEmpty(mModuleId)) {
            showHintDialog(getStringRes(R.string.empty_module_address));
            return;
        }
        // 透明传输报文
        byte[] msg = FramingGetPeripheral.toTransparent(mModuleId);
        ClientManager.getManager().sendMsg(msg);
    }

    /**
     * 退出透明模式
     */
    private void exitTransparent() {
        // The flag and protocol are reset before the frame goes out, so the reply is routed to
        // parsePeripheral and not to parseMonitor.
        mApplication.setInTransparent(false);
        ClientManager.getManager().setProtocolEnum(ProtocolEnum.PROTOCOL_PERIPHERAL);

        // Blocks the calling thread for 200 ms before the exit frame is sent.
        TimeUtil.sleep(200);
        byte[] msg = FramingGetPeripheral.exitTransparent(mModuleId);
        ClientManager.getManager().sendMsg(msg);
    }

    @Override
    public void onData(ProtocolEnum protocol, byte[] data) {
        if (ProtocolEnum.PROTOCOL_645_M == protocol) {
            parse645M(data);
        } else if (ProtocolEnum.PROTOCOL_MONITOR == protocol) {
            parseMonitor(data);
        } else if (ProtocolEnum.PROTOCOL_PERIPHERAL == protocol) {
            parsePeripheral(data);
        }
    }

    private void parsePeripheral(byte[] data) {
        if (FrameUtil.isEmpty(data)) {
            // 空数据
            ToastUtils.showShort(R.string.empty_rcv_msg);
            return;
        }
        GDWPeripheral gdwPeripheral = MessageParserPeripheral.parsePeripheral(data);
        if (gdwPeripheral == null) {
            showHintDialog(getStringRes(R.string.fail_detection));
            return;
        }
        // The progress dialog is dismissed only after a frame parses. Empty or unparseable data
        // leaves it showing.
        dismissProgress();

        byte funMain = gdwPeripheral.fn()[0];
        byte funSecondary = gdwPeripheral.fn()[1];

        LogUtils.iTag(TAG, data.length + " - " + funMain + " - " + funSecondary);

        // Only main function 0x30 is handled. Any other main code has already been logged above
        // and is then dropped.
        if (funMain != 0x30) {
            return;
        }
        // 0x03（主动上报）不校验响应状态
        if (funSecondary != 0x03 && !gdwPeripheral.isResponseNormal()) {
            showHintDialog(gdwPeripheral.errorMsg());
            return;
        }
        if (funSecondary == 0x01) {
            // 配置串口参数响应
            ToastUtils.showShort(R.string.success_param_set);
            switchTransparentMode();
        } else if (funSecondary == 0x02) {
            // 切换透明
            LogUtils.iTag(TAG, "-> transparent;");
            mApplication.setInTransparent(true);

            if (ProtocolEnum.PROTOCOL_MONITOR != ClientManager.getManager().protocol()) {
                ClientManager.getManager().setProtocolEnum(ProtocolEnum.PROTOCOL_MONITOR);
            }
        } else if (funSecondary == 0x03) {
            // 主动上报
            LogUtils.eTag(TAG, "<- transparent!");
            mApplication.setInTransparent(false);

            if (ProtocolEnum.PROTOCOL_PERIPHERAL != ClientManager.getManager().protocol()) {
                ClientManager.getManager().setProtocolEnum(ProtocolEnum.PROTOCOL_PERIPHERAL);
            }
            // Closes this screen after an unrequested exit from transparent mode, once the
            // protocol has been set back to peripheral.
            if (!TextUtils.isEmpty(mCsvPath)) {
                MonitorCsvUtil.close();
            }
            finish();
        }
    }

    /**
     * Handles frames received in transparent mode. The whole frame, header included, goes to the
     * text log when a path is set. Payloads that match a 645M, 645, 376.1, 376.2 or 698 frame are
     * saved as exception messages. Anything else is read as an MPDU and handled by its delimiter
     * type.
     */
    private void parseMonitor(byte[] data) {
        if (FrameUtil.isEmpty(data)) {
            return;
        }
        SPLMonitor splMonitor = new SPLMonitor(data);
        byte[] payload = splMonitor.getData();
        if (FrameUtil.isEmpty(payload)) {
            ToastUtils.showShort(R.string.empty_monitor_msg_payload);
            return;
        }

        // This log keeps every non-empty-payload frame, including those later filed as exception
        // messages.
        if (!TextUtils.isEmpty(mTxtPath)) {
            String logStr = MonitorTxtUtil.generateLogStr(TimeUtil.getNowMills(), data);
            SplFileCache.saveMonitorLog(mTxtPath, logStr);
        }

        if (MatchUtil.match645M(payload) || MatchUtil.match645(payload) || MatchUtil.match3761(payload)
                || MatchUtil.match3762(payload) || MatchUtil.match698(payload)) {
            // 非载波帧，记录为异常报文
            String hexStr = ConvertUtil.bytes2HexString(payload);
            SplFileCache.saveTranscriberExceptionMsg(hexStr);
            Log.e(TAG, hexStr);
        } else {
            // 直接监测载波协议
            MPDU mpdu = new MPDU(payload);
            LogUtils.iTag(TAG, mpdu.showControlProperty());

            int delimiter = mpdu.delimiterType();
            // Type 0 is read as a beacon physical block and is the only kind turned into a CSV
            // row. Types 1 and 2 are only logged, and any other type raises a toast.
            if (delimiter == 0) {
                // 物理块
                BeaconPhysicalBlock physicalBlock = new BeaconPhysicalBlock(mpdu.getPayload());
                // 打印日志检查
                LogUtils.wTag(TAG, physicalBlock.toString());

                // 信标帧负载
                BeaconFrameLoad frameLoade = physicalBlock.frameLoad();

                MonitorCsv monitorCsv = new MonitorCsv();
                monitorCsv.setSerial(MonitorCsvUtil.rcvNum());
                monitorCsv.setRcvTime(MonitorTxtUtil.rcvDateStr(TimeUtil.getNowMills()));
                // The interval, NTB and difference columns are set from these fixed values, not
                // from the frame.
                monitorCsv.setInterval(new byte[]{0x00, 0x00});
                // 接收字节数
                monitorCsv.setFrameLength(data.length);
                monitorCsv.setRssi(splMonitor.getSnr());
                monitorCsv.setNtb((byte) 0xf1);
                monitorCsv.setDiffValue((byte) 0xa1);
                monitorCsv.setFrameType(mpdu.delimiterType() + "（" + mpdu.delimiterStr() + "）");
                monitorCsv.setChangeableField(mpdu.csvControlStr());
                monitorCsv.setFrameLoadFormat(getStringRes(R.string.beacon_item_count) + frameLoade.beaconItemSize());
                monitorCsv.setFrameContent(frameLoade.toCsvFrameContent());
                // 信息项列表
                List<BeaconItem> itemList = frameLoade.informationItems();
                List<String> itemStrList = new ArrayList<>();
                if (!FrameUtil.isEmpty(itemList)) {
                    for (int i = 0; i < itemList.size(); i++) {
                        BeaconItem beaconItem = itemList.get(i);
                        // Items are numbered from 1 in the CSV text, so list index 0 appears as
                        // item 1.
                        itemStrList.add(getStringRes(R.string.beacon_item) + (i + 1) + beaconItem.toCsvString());
                        // 若是时间槽信息项， 则设置
                        if (beaconItem.isTimeSlotItem()) {
                            // If several items are time-slot items, the last one sets the
                            // special-information column.
                            monitorCsv.setSpecialInformation(beaconItem.itemSpecialCsv());
                        }
                    }
                }
                // 信息项列表
                monitorCsv.setItemStrList(itemStrList);
                // 空上行同步项
                monitorCsv.setSpace("");
                // 信息项集校验
                monitorCsv.setFrameLoadCheck(frameLoade.frameLoadCheckStr());
                // 硬校验
                monitorCsv.setPhysicalBlockCheck(physicalBlock.blockCheckStr());

                // A row is written only after monitorStart has set a CSV path.
                if (!TextUtils.isEmpty(mCsvPath)) {
                    saveMonitorCsv(monitorCsv);
                }
            } else if (1 == delimiter) {
                SOFPhysicalBlock sofPhysicalBlock = new SOFPhysicalBlock(mpdu.getPayload());
                Log.w(TAG, sofPhysicalBlock.logStr());
                LogUtils.iTag(TAG, "SOF: " + ConvertUtil.bytes2HexString(data));
            } else if (2 == delimiter) {
                LogUtils.iTag(TAG, "选择确认帧: " + ConvertUtil.bytes2HexString(data));
            } else {
                ToastUtils.showShort(String.format(getStringRes(R.string.frame_un_parse), mpdu.delimiterStr()));
            }
        }
    }

    private void saveMonitorCsv(MonitorCsv monitorCsv) {
        Log.i(TAG, monitorCsv.toString());
        try {
            // The row is written at the index returned by getWorkbookRowNum. A write failure is
            // printed and the frame is dropped.
            MonitorCsvUtil.writeMonitor2Csv(MonitorCsvUtil.getWorkbookRowNum(), monitorCsv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parse645M(byte[] data) {
        if (!MatchUtil.match645M(data)) {
            return;
        }
        // Byte 8 is the control code and byte 9 starts the data. The code only matches on 17, 18
        // and 19.
        byte ctrl = data[8];
        if (17 == ctrl) {
            byte regionCode = data[9];
            // The region byte is used directly as an index into the hplc_frequency string array.
            String regionCodeStr = getStringArrayRes(R.array.hplc_frequency)[regionCode];
            String serialStr = String.format(getStringRes(R.string.current_frequency), regionCodeStr);
            showHintDialog(serialStr);
        } else if (18 == ctrl) {
            byte regionCode = data[9];
            String regionCodeStr = getStringArrayRes(R.array.hplc_frequency)[regionCode];
            String serialStr = String.format(getStringRes(R.string.current_frequency), regionCodeStr);
            showHintDialog(serialStr);
        } else if (19 == ctrl) {
            byte[] master = Arrays.copyOfRange(data, 9, 11);
            byte[] slave = Arrays.copyOfRange(data, 11, 13);
            byte[] version = Arrays.copyOfRange(data, 13, 16);
            String masterStr = ConvertUtil.byte2HexString(master[0]) + "." + ConvertUtil.byte2HexString(master[1]);
            String slaveStr = ConvertUtil.byte2HexString(slave[0]) + "." + ConvertUtil.byte2HexString(slave[1]);
            // high holds the high nibble and low holds the low nibble, so year is the unsigned
            // byte value. toHexString then prints it as its two BCD digits.
            int high = (version[0] >> 4) & 0x0f;
            int low = ((version[0] >> 0) & 0x0f);
            int year = low + (high << 4);
            // Rebuilds the byte from its nibbles as an unsigned value. A BCD byte 0x12 prints as
            // "12", and a byte 0x05 prints as "5" with no leading zero.
            int month = ((version[1] >> 4) & 0x0f) << 4 | (version[1] & 0x0f);
            int sequential = (version[2] & 0xff);
            String dateStr = "20" + (year < 0x10 ? "0" : "") + Integer.toHexString(year) + "-" + Integer.toHexString(month)
                    + "-" + Integer.toHexString(sequential) + ".";
            String hardVersionStr = String.format(getStringRes(R.string.format_monitor_version), masterStr, slaveStr, dateStr);
            // 打印版本号
            showHintDialog(hardVersionStr);
        }
    }


    @Override
    public void onRunningError(Exception e) {
        ToastUtils.showShort(e.getMessage());
        // Any connection error shows its message and sends the user back to the Bluetooth connect
        // screen.
        toBluetoothConnectActivity(true, true);
    }

    private void initView() {
        TitleFragment fragment = titleFragment(R.id.fragment_carrier_monitor);
        fragment.setTitleText(R.string.title_carrier_monitor);
        // The title's back action runs only stopMonitor and does not call finish here.
        fragment.setPreviousListener(v -> stopMonitor());

        mVersionText = findViewById(R.id.tv_carrier_monitor_version_information);
        mLogPathText = findViewById(R.id.tv_carrier_monitor_log_path);
        mFlashMonitor = findViewById(R.id.tv_carrier_monitor_flash);
        mModuleMonitor = findViewById(R.id.tv_carrier_monitor_module);
        mBaud0 = findViewById(R.id.cb_carrier_monitor_band0);
        mBaud1 = findViewById(R.id.cb_carrier_monitor_band1);
        mBaud2 = findViewById(R.id.cb_carrier_monitor_band2);
        mBaud3 = findViewById(R.id.cb_carrier_monitor_band3);

        mBaud0.setOnCheckedChangeListener(this);
        mBaud1.setOnCheckedChangeListener(this);
        mBaud2.setOnCheckedChangeListener(this);
        mBaud3.setOnCheckedChangeListener(this);

        mFlashMonitor.setOnClickListener(this);
        mModuleMonitor.setOnClickListener(this);
        findViewById(R.id.tv_carrier_monitor_version_get).setOnClickListener(this);
        findViewById(R.id.tv_carrier_baud_get).setOnClickListener(this);
        findViewById(R.id.tv_carrier_baud_set).setOnClickListener(this);
        findViewById(R.id.tv_carrier_monitor_select_log_path).setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int resId = buttonView.getId();
        // buttonView.isChecked() is true on checking and false on unchecking. An uncheck therefore
        // changes nothing, and mFrequencyBaud keeps the last band that was checked.
        if (R.id.cb_carrier_monitor_band0 == resId && buttonView.isChecked()) {
            mFrequencyBaud = 0x00;
            mBaud1.setChecked(false);
            mBaud2.setChecked(false);
            mBaud3.setChecked(false);
        }
        if (R.id.cb_carrier_monitor_band1 == resId && buttonView.isChecked()) {
            mFrequencyBaud = 0x01;
            mBaud0.setChecked(false);
            mBaud2.setChecked(false);
            mBaud3.setChecked(false);
        }
        if (R.id.cb_carrier_monitor_band2 == resId && buttonView.isChecked()) {
            mFrequencyBaud = 0x02;
            mBaud0.setChecked(false);
            mBaud1.setChecked(false);
            mBaud3.setChecked(false);
        }
        if (R.id.cb_carrier_monitor_band3 == resId && buttonView.isChecked()) {
            mFrequencyBaud = 0x03;
            mBaud1.setChecked(false);
            mBaud2.setChecked(false);
            mBaud0.setChecked(false);
        }
    }

    @Override
    public void onBackPressed() {
        // Stops monitoring before the default back handling runs, so the exit-transparent frame is
        // sent while the screen is still open.
        stopMonitor();
        super.onBackPressed();
    }

    private void stopMonitor() {
        // Both paths are set only after monitorStart has run at least once. Before that, leaving
        // sends nothing and closes nothing.
        if (!TextUtils.isEmpty(mTxtPath) && !TextUtils.isEmpty(mCsvPath)) {
            exitTransparent();
            MonitorCsvUtil.close();
        }
    }
}
