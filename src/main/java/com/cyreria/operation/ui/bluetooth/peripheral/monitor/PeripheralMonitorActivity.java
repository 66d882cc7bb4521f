/*
 * Runs a transmission-monitoring screen for a peripheral module. Buttons send 645M queries for the
 * version and frequency band, or start monitoring by configuring serial parameters, switching the
 * module into transparent mode and then taking monitor frames. Replies arrive in onData, which
 * dispatches by protocol to parse645M, parsePeripheral or parseMonitor. parsePeripheral moves the
 * config, transparent and monitor steps forward and switches the ClientManager protocol at each
 * step. The client protocol, the module id and the two file paths are state shared across these
 * steps. Each monitor frame becomes a text log line and, when it decodes as a carrier frame, a CSV
 * row.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.monitor;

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
import com.cyreria.operation.ui.monitor.MonitorCsvUtil;
import com.cyreria.operation.ui.monitor.MonitorTxtUtil;
import com.cyreria.operation.utils.ButtonUtils;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.TimeUtil;
import com.cyreria.operation.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 周边模块-传输监控
 *
 */
public class PeripheralMonitorActivity extends BasicActivity implements OnDataListener,
        CompoundButton.OnCheckedChangeListener, View.OnClickListener{

    private static final String TAG = "PeripheralMonitor";

    /** 模块地址 */
    private byte[] mModuleId;

    /** 版本信息 */
    private TextView mVersionText;

    /** 报文路径 */
    private TextView mLogPathText;

    /**
     * Start/stop toggles for the two monitor sources; their current label also serves as the
     * running state, which monitorStart compares against mMonitorStopStr.
     */
    private TextView mFlashMonitor;
    private TextView mModuleMonitor;

    /**
     * Band checkboxes kept mutually exclusive by onCheckedChanged; the checked one sets
     * mFrequencyBaud, which the band-set button sends.
     */
    private CheckBox mBaud0, mBaud1, mBaud2, mBaud3;

    /** 监控文件路径 */
    private String mTxtPath, mCsvPath;

    /** 频段 */
    private byte mFrequencyBaud;

    /** 停止接收按钮文本值 */
    private String mMonitorStopStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carrier_monitor);
        initView();

        // The module id is read only here and never re-read, so every config, enter-transparent
        // and exit-transparent frame uses the id present when the screen was created.
        mModuleId = mApplication.peripheralDevice().idBytes();
        mMonitorStopStr = getStringRes(R.string.monitor_stop);
    }

    @Override
    protected void onResume() {
        // Registers this activity as the client's data listener on every resume, so replies
        // received after that are delivered to onData.
        ClientManager.getManager().setDataListener(this);
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Repeated taps on the same view inside the debounce window are dropped, so one tap sends
        // one frame.
        if (ButtonUtils.isFastDoubleClick(id)) {
            return;
        }
        // The reply is handled by the 0x13 branch of parse645M, which fills mVersionText.
        if (R.id.tv_carrier_monitor_version_get == id) {
            sendProtocol645M(FramingGet645M.versionGetM());
        } else if (R.id.tv_carrier_baud_get == id) {
            // 获取频段
            sendProtocol645M(FramingGet645M.frequencyGetM());
        } else if (R.id.tv_carrier_baud_set == id) {
            // 设置频段
            sendProtocol645M(FramingGet645M.frequencySetM(mFrequencyBaud));
        } else if (R.id.tv_carrier_monitor_flash == id) {
            // 内置闪存抄读报文
            monitorStart(mFlashMonitor, getStringRes(R.string.monitor_method_internal), (byte) 5);
        } else if (R.id.tv_carrier_monitor_module == id) {
            // 抄读模块报文
            monitorStart(mModuleMonitor, getStringRes(R.string.monitor_method_external), (byte) 7);
        }
    }

    /**
     * Toggles one monitor source; monitorStart is the label restored on stop, and moduleTransId is
     * passed unchanged to configSerialParams, the only difference between the two sources apart
     * from the label.
     */
    private void monitorStart(TextView monitorMethod, String monitorStart, byte moduleTransId) {
        String chkBuf = monitorMethod.getText().toString().trim();
        // A label equal to the stop text means this source is running, so the tap stops it; any
        // other label starts it.
        if (mMonitorStopStr.equals(chkBuf)) {
            // 停止接收
            exitTransparent();
            monitorMethod.setText(monitorStart);
            // 关闭监控文件
            MonitorCsvUtil.close();
        } else {
            // A fresh log path is created on every start. Before the first start mTxtPath is null,
            // and parseMonitor skips text logging.
            mTxtPath = FilePathUtil.getMonitorLogPath(MonitorTxtUtil.createLogName());

            String csvName = MonitorCsvUtil.createCsvName();
            mCsvPath = FilePathUtil.getMonitorCsvPath(csvName);
            // 当csv文件不存在才创建新文件
            if (!FileCacheUtil.isFileExists(mCsvPath)) {
                FileCacheUtil.createOrExistsFile(mCsvPath);
                try {
                    // 创建monitor头部
                    MonitorCsvUtil.createWorkbookSheet(mCsvPath, csvName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // 配置串口参数
            configSerialParams(moduleTransId);
            // The label switches to the stop text right away, before the module confirms;
            // confirmation arrives later in parsePeripheral with afn 1.
            monitorMethod.setText(mMonitorStopStr);
        }
    }

    /**
     * Switches the client to 645M only if it is on another protocol, then sends; replies reported
     * as 645M go to parse645M.
     */
    private void sendProtocol645M(byte[] send) {
        if (ProtocolEnum.PROTOCOL_645_M != ClientManager.getManager().protocol()) {
            ClientManager.getManager().setProtocolEnum(ProtocolEnum.PROTOCOL_645_M);
        }
        ClientManager.getManager().sendMsg(send);
    }

    private void configSerialParams(byte moduleTransId) {
        // PiId.getPiId() supplies the last config argument, narrowed to a byte; the other values
        // are fixed.
        byte delayCst = (byte) PiId.getPiId();
        byte[] msg = FramingGetPeripheral.configParameters(
                mModuleId,
                moduleTransId,
                (byte) -1,
                (byte) 8,
                (byte) 1,
                (byte) 0,
                delayCst
        );

        // The protocol is set to peripheral before sending; a reply reported as peripheral reaches
        // parsePeripheral, whose afn 1 branch continues with switchTransparentMode.
        ClientManager.getManager().setProtocolEnum(ProtocolEnum.PROTOCOL_PERIPHERAL);
        ClientManager.getManager().sendMsg(msg);
    }

    /**
     * Called only after a successful configuration reply. An empty module id shows a hint and
     * sends nothing, so the sequence stops before transparent mode.
     */
    private void switchTransparentMode() {
        if (FrameUtil.isEmpty(mModuleId)) {
            showHintDialog(getStringRes(R.string.empty_module_address));
            return;
        }

        byte[] msg = FramingGetPeripheral.toTransparent(mModuleId);
        ClientManager.getManager().sendMsg(msg);
    }

    private void exitTransparent() {
        // The protocol goes back to peripheral first, then there is a 200 ms pause through
        // TimeUtil.sleep, then the exit frame is sent; its reply is the afn 3 case in
        // parsePeripheral.
        ClientManager.getManager().setProtocolEnum(ProtocolEnum.PROTOCOL_PERIPHERAL);
        TimeUtil.sleep(200);
        byte[] msg = FramingGetPeripheral.exitTransparent(mModuleId);
        ClientManager.getManager().sendMsg(msg);
    }

    @Override
    public void onData(ProtocolEnum protocol, byte[] rcvMsg) {
        // Replies under any other protocol are ignored.
        if (ProtocolEnum.PROTOCOL_645_M == protocol) {
            parse645M(rcvMsg);
        } else if (ProtocolEnum.PROTOCOL_MONITOR == protocol) {
            parseMonitor(rcvMsg);
        } else if (ProtocolEnum.PROTOCOL_PERIPHERAL == protocol) {
            parsePeripheral(rcvMsg);
        }
    }

    private void parsePeripheral(byte[] rcvMsg) {
        if (FrameUtil.isEmpty(rcvMsg)) {
            ToastUtils.showShort(R.string.empty_rcv_msg);
            return;
        }

        // A null result means the reply could not be parsed; a hint is shown and the reply is
        // dropped.
        GDWPeripheral peripheral = MessageParserPeripheral.parsePeripheral(rcvMsg);

        if (peripheral == null) {
            showHintDialog(getStringRes(R.string.fail_detection));
            return;
        }

        dismissProgress();
        // The first two bytes of fn() are read as the function code and the afn that choose the
        // branch below.
        byte funCode = peripheral.fn()[0];
        byte afn = peripheral.fn()[1];
        LogUtils.iTag(TAG, rcvMsg.length + " - " + funCode + " - " + afn);

        // Only function code 48 is handled; any other reply is logged above and dropped.
        if (funCode != 48) {
            return;
        }

        // 退出透传时不判断应答状态
        if (afn != 3 && !peripheral.isResponseNormal()) {
            showHintDialog(peripheral.errorMsg());
            return;
        }

        // afn 1 means configuration succeeded and leads to the enter-transparent request. afn 2
        // marks the application as in transparent mode and switches the client to monitor, so
        // later frames reach parseMonitor. afn 3 clears the flag and returns to the peripheral
        // protocol.
        if (afn == 1) {
            // 参数配置成功
            ToastUtils.showShort(R.string.success_param_set);
            // 切换-透明传输模式
            switchTransparentMode();
        } else if (afn == 2) {
            LogUtils.iTag(TAG, "-> transparent;");
            mApplication.setInTransparent(true);
            // 切换-监控模式
            mLogPathText.setText(FilePathUtil.getMonitorDir());
            if (ProtocolEnum.PROTOCOL_MONITOR != ClientManager.getManager().protocol()) {
                ClientManager.getManager().setProtocolEnum(ProtocolEnum.PROTOCOL_MONITOR);
            }
        } else if (afn == 3) {
            LogUtils.eTag(TAG, "<- transparent!");
            mApplication.setInTransparent(false);
            if (ProtocolEnum.PROTOCOL_PERIPHERAL != ClientManager.getManager().protocol()) {
                ClientManager.getManager().setProtocolEnum(ProtocolEnum.PROTOCOL_PERIPHERAL);
            }
        }
    }

    /**
     * Turns one monitor frame into a text log line and, for carrier frames, a CSV row; an empty
     * frame or an empty payload produces nothing.
     */
    private void parseMonitor(byte[] rcvMsg) {
        if (FrameUtil.isEmpty(rcvMsg)) {
            return;
        }
        SPLMonitor splMonitor = new SPLMonitor(rcvMsg);

        byte[] payload = splMonitor.getData();
        if (FrameUtil.isEmpty(payload)) {
            ToastUtils.showShort(R.string.empty_monitor_msg_payload);
            return;
        }

        // 保存报文至日志
        if (!TextUtils.isEmpty(mTxtPath)) {
            // 一行日志
            String logLine = MonitorTxtUtil.generateLogStr(TimeUtil.getNowMills(), rcvMsg);
            SplFileCache.saveMonitorLog(mTxtPath, logLine);
        }

        // A payload matching any of these meter or concentrator formats is not treated as carrier
        // data: its hex is saved to the exception-message file and no CSV row is written.
        if (MatchUtil.match645M(payload)
                || MatchUtil.match645(payload)
                || MatchUtil.match3761(payload)
                || MatchUtil.match3762(payload)
                || MatchUtil.match698(payload)) {
            // 非载波监控报文, 按异常报文保存
            String info = ConvertUtil.bytes2HexString(payload);
            SplFileCache.saveTranscriberExceptionMsg(info);
            Log.e(TAG, info);
        } else {
            MPDU mpdu = new MPDU(payload);
            LogUtils.iTag(TAG, mpdu.showControlProperty());
            MonitorCsv monitorCsv = new MonitorCsv();
            // These common columns are filled for every delimiter type, so types 2 and 3 below
            // write rows that have only these columns.
            monitorCsv.setSerial(MonitorCsvUtil.rcvNum());
            monitorCsv.setRcvTime(MonitorTxtUtil.rcvDateStr(TimeUtil.getNowMills()));

            // 时间间隔
            monitorCsv.setInterval(new byte[]{0, 0});

            // 帧长度
            monitorCsv.setFrameLength(splMonitor.lengthInt());

            monitorCsv.setRssi(splMonitor.getSnr());
            // The NTB and difference columns get fixed bytes, not values taken from the frame.
            monitorCsv.setNtb((byte) 0xf1);
            monitorCsv.setDiffValue((byte) 0xa1);

            // 帧类型
            monitorCsv.setFrameType(mpdu.csvFrameType());
            monitorCsv.setChangeableField(mpdu.csvControlStr());

            // The delimiter type picks the parser. 0 is beacon, 1 is SOF, 2 and 3 write only the
            // common columns, and any other value shows a toast and writes no row.
            int type = mpdu.delimiterType();
            if (0 == type) {
                BeaconPhysicalBlock beacon = new BeaconPhysicalBlock(mpdu.getPayload());
                LogUtils.wTag(TAG, beacon.toString());
                BeaconFrameLoad load = beacon.frameLoad();
                // 信标条目数
                String sub = getStringRes(R.string.beacon_item_count);
                monitorCsv.setFrameLoadFormat(sub + load.beaconItemSize());

                // 信标 信息载荷内容
                monitorCsv.setFrameContent(load.toCsvFrameContent());

                // 信标条目
                List<BeaconItem> items = load.informationItems();
                List<String> itemStrList = new ArrayList<>();
                // Items are numbered from 1, so the first becomes the beacon_item text, then "1",
                // then its CSV string.
                if (!FrameUtil.isEmpty(items)) {
                    String informationStr = getStringRes(R.string.beacon_item);
                    for (int i = 0; i < items.size(); i++) {
                        BeaconItem item = items.get(i);
                        itemStrList.add(informationStr + (i + 1) + item.toCsvString());

                        // 时隙条目单独输出
                        if (item.isTimeSlotItem()) {
                            monitorCsv.setSpecialInformation(item.itemSpecialCsv());
                        }
                    }
                }
                monitorCsv.setItemStrList(itemStrList);
                monitorCsv.setSpace("");

                // 帧校验
                monitorCsv.setFrameLoadCheck(load.frameLoadCheckStr());
                monitorCsv.setPhysicalBlockCheck(beacon.blockCheckStr());

                // 开始将物理层报文写入CSV文件
                if (!TextUtils.isEmpty(mCsvPath)) {
                    saveMonitorCsv(monitorCsv);
                }
            } else if (1 == type) {
                String sofSub = getStringRes(R.string.mac_long);
                // Exactly one SOF physical block selects the short-MAC label; any other count
                // keeps the long-MAC label.
                if (mpdu.sofPhysicalBlockCount() == 1) {
                    sofSub = getStringRes(R.string.mac_short);
                }
                monitorCsv.setFrameLoadFormat(sofSub);

                // 开始数据帧解析
                SOFPhysicalBlock block = new SOFPhysicalBlock(mpdu.getPayload());

                Log.w(TAG, block.logStr());

                // 物理块解释
                monitorCsv.setFrameContent(block.frameContentCsv());

                monitorCsv.setItemStrList(block.csvItems());
                monitorCsv.setSpace("");

                // 校验
                monitorCsv.setFrameLoadCheck(block.macIntegralityCheckStr());
                monitorCsv.setPhysicalBlockCheck(block.physicalCheckStr());

                // 开始将物理层报文写入CSV文件
                if (!TextUtils.isEmpty(mCsvPath)) {
                    saveMonitorCsv(monitorCsv);
                }
            } else if (2 == type) {
                LogUtils.iTag(TAG, "选择确认帧: " + ConvertUtil.bytes2HexString(rcvMsg));
                if (!TextUtils.isEmpty(mCsvPath)) {
                    saveMonitorCsv(monitorCsv);
                }
            } else if (3 == type) {
                LogUtils.iTag(TAG, "网间协调帧: " + ConvertUtil.bytes2HexString(rcvMsg));
                if (!TextUtils.isEmpty(mCsvPath)) {
                    saveMonitorCsv(monitorCsv);
                }
            } else {
                ToastUtils.showShort(mpdu.delimiterStr() + getStringRes(R.string.alternate_delimiter));
            }
        }
    }

    /**
     * Writes at the row number MonitorCsvUtil reports; a write exception is only printed, so the
     * frame's row is lost but monitoring continues.
     */
    private void saveMonitorCsv(MonitorCsv monitorCsv) {
        Log.i(TAG, monitorCsv.toString());
        try {
            // 写入一行监控数据
            MonitorCsvUtil.writeMonitor2Csv(MonitorCsvUtil.getWorkbookRowNum(), monitorCsv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parse645M(byte[] rcvMsg) {
        // Non-645M frames are ignored. Byte 8 is read as the function code, and data starts at
        // byte 9.
        if (!MatchUtil.match645M(rcvMsg)) {
            return;
        }

        byte funCode = rcvMsg[8];
        // 读取当前频段
        if (0x11 == funCode) {
            int pos = 9;
            // Byte 9 is used directly as the index into the hplc_frequency array; for example 2
            // selects arr[2].
            int index = rcvMsg[pos];
            String[] arr = getStringArrayRes(R.array.hplc_frequency);

            showHintDialog(String.format(getStringRes(R.string.current_frequency), arr[index]));
        } else if (0x12 == funCode) {
            // 设置频段应答
            int pos = 9;
            int index = rcvMsg[pos];
            String[] arr = getStringArrayRes(R.array.hplc_frequency);

            showHintDialog(String.format(getStringRes(R.string.current_frequency), arr[index]));
        } else if (0x13 == funCode) {
            // 读取版本号
            int pos = 9;
            // From byte 9 the reply is read as two hardware bytes, two software bytes and three
            // date bytes.
            byte[] hardwareVersion = Arrays.copyOfRange(rcvMsg, pos, pos + 2);
            pos += 2;

            byte[] softVersion = Arrays.copyOfRange(rcvMsg, pos, pos + 2);
            pos += 2;

            byte[] pileVersion = Arrays.copyOfRange(rcvMsg, pos, pos + 3);

            String hardwareV = ConvertUtil.byte2HexString(hardwareVersion[0]) + "." +
                    ConvertUtil.byte2HexString(hardwareVersion[1]);
            String softV = ConvertUtil.byte2HexString(softVersion[0]) + "." +
                    ConvertUtil.byte2HexString(softVersion[1]);

            // Splitting and rejoining the nibbles gives the unsigned byte value, the same as &
            // 0xff. With toHexString below, a byte 0x24 prints as "24" and 0x05 prints as "5".
            int dateY = (pileVersion[0] >> 4 & 0x0f) << 4 | (pileVersion[0] & 0x0f);
            int dateM = (pileVersion[1] >> 4 & 0x0f) << 4 | (pileVersion[1] & 0x0f);
            int dateD = pileVersion[2] & 0xff;

            String date = String.format(getStringRes(R.string.format_monitor_date),
                    Integer.toHexString(dateY), Integer.toHexString(dateM), Integer.toHexString(dateD));

            String version = String.format(getStringRes(R.string.format_monitor_version),
                    hardwareV, softV, date);

            mVersionText.setText(version);
            showHintDialog(version);
        }
    }

    @Override
    public void onRunningError(Exception e) {
        // Any client error shows its message and sends the user to reconnect.
        ToastUtils.showShort(e.getMessage());
        // 重连
        toBluetoothConnectActivity(true, true);
    }

    private void initView() {
        TitleFragment fragment = titleFragment(R.id.fragment_carrier_monitor);
        fragment.setTitleText(getStringRes(R.string.monitor) + "测试");
        // The title's back arrow runs stopMonitor, the same path as the system back button.
        fragment.setPreviousListener(view -> stopMonitor());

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

        // 隐藏选择日志路径
        goneView(R.id.tv_carrier_monitor_select_log_path);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking the other boxes calls this listener again, but the isChecked guard makes
        // those calls do nothing. Unchecking the checked box leaves mFrequencyBaud at its last
        // value, which is 0 before any selection.
        int id = buttonView.getId();
        if (R.id.cb_carrier_monitor_band0 == id && buttonView.isChecked()) {
            mFrequencyBaud = 0;
            mBaud1.setChecked(false);
            mBaud2.setChecked(false);
            mBaud3.setChecked(false);
        }
        if (R.id.cb_carrier_monitor_band1 == id && buttonView.isChecked()) {
            mFrequencyBaud = 1;
            mBaud0.setChecked(false);
            mBaud2.setChecked(false);
            mBaud3.setChecked(false);
        }
        if (R.id.cb_carrier_monitor_band2 == id && buttonView.isChecked()) {
            mFrequencyBaud = 2;
            mBaud0.setChecked(false);
            mBaud1.setChecked(false);
            mBaud3.setChecked(false);
        }
        if (R.id.cb_carrier_monitor_band3 == id && buttonView.isChecked()) {
            mFrequencyBaud = 3;
            mBaud1.setChecked(false);
            mBaud2.setChecked(false);
            mBaud0.setChecked(false);
        }
    }

    @Override
    public void onBackPressed() {
        stopMonitor();
        super.onBackPressed();
    }

    /**
     * 停止监控
     */
    private void stopMonitor() {
        // The exit-transparent frame is always sent, whether or not monitoring was started, before
        // the CSV is closed and the activity finishes.
        exitTransparent();
        MonitorCsvUtil.close();
        finish();
    }
}
