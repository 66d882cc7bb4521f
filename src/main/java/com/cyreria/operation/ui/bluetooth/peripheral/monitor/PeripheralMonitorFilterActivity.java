/*
 * Puts a carrier module behind a peripheral device into transparent monitoring, then decodes each
 * captured frame, logs it to text and CSV files and lists the rows that pass a display filter.
 * Starting a run sends a serial-configuration frame in the peripheral protocol. A normal reply
 * with fn 48/1 triggers the enter-transparent frame, and the 48/2 reply switches the shared
 * ClientManager to the monitor protocol, so later data is routed to parseMonitor. The protocol
 * value handed to onData chooses the parser, so each send first sets the protocol its reply must
 * be read in. Version and frequency queries use the 645M protocol, and stopping sends the
 * exit-transparent frame and closes the CSV workbook.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.monitor;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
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
import com.cyreria.operation.protocol.monitor.frame.mac.MacFrame;
import com.cyreria.operation.protocol.monitor.frame.mac.applicationLayer.MessageId;
import com.cyreria.operation.protocol.monitor.frame.mac.manage.MMTYPE;
import com.cyreria.operation.protocol.monitor.frame.sof.SOFPhysicalBlock;
import com.cyreria.operation.protocol.peripheral.GDWPeripheral;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.TitleFragment;
import com.cyreria.operation.ui.basic.BasicActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.monitor.fragment.HplcFilterFragment;
import com.cyreria.operation.ui.bluetooth.peripheral.monitor.model.MonitorFilter;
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
 * Registers itself as the ClientManager data listener on every resume, so replies sent from this
 * screen come back here.
 */
public class PeripheralMonitorFilterActivity extends BasicActivity implements View.OnClickListener, OnDataListener {

    private static final String TAG = "MonitorFilter";

    /**
     * Shared by reference with the adapter; rows are only appended in parseMonitor, and each
     * append is followed by notifyDataSetChanged.
     */
    private List<MonitorCsv> mCsvList;
    private MonitorAdapter mAdapter;
    private TextView mFlashMonitor;
    private TextView mModuleMonitor;
    /**
     * Address put into every peripheral frame; comes from the "h_module_address" extra, or from
     * the peripheral device id when the extra is absent or empty.
     */
    private byte[] mModuleId;
    /**
     * Set when a run starts; while null or empty, parseMonitor writes no text log.
     */
    private String mTxtPath;
    /**
     * Set when a run starts; while null or empty, decoded frames are not written to the CSV
     * workbook.
     */
    private String mCsvPath;
    /**
     * The stop label doubles as run state: a monitor button whose text equals it is treated as
     * running.
     */
    private String mMonitorStopStr;
    /**
     * 5 for the flash button and 7 for the module button; only 7 sets the application
     * in-transparent flag when the 48/2 reply arrives.
     */
    private byte mTransparentPort;
    private String[] mHplcFrequencyArray;
    private byte mFrequencyBaud;
    /**
     * Null until the display dialog reports a selection; while null, frames are still saved to the
     * files, but none are added to the list.
     */
    private MonitorFilter mFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monitor_peripheral);
        initView();
        initData();
    }

    private void initData() {
        mModuleId = getIntent().getByteArrayExtra("h_module_address");
        if (FrameUtil.isEmpty(mModuleId)) {
            mModuleId = mApplication.peripheralDevice().idBytes();
        }
        mMonitorStopStr = getStringRes(R.string.monitor_stop);
        mHplcFrequencyArray = getStringArrayRes(R.array.hplc_monitor_frequency);
    }

    @Override
    protected void onResume() {
        // Set before super.onResume so the listener is already in place when the screen becomes
        // active again after another screen took the connection.
        ClientManager.getManager().setDataListener(this);
        super.onResume();
    }

    private void initView() {
        TitleFragment titleFragment = titleFragment(R.id.fragment_monitor_peripheral_filter);
        titleFragment.setTitleText(R.string.monitor);
        // The title back arrow leaves through stopMonitor, so transparent mode is exited and the
        // CSV closed, just as with the system back key.
        titleFragment.setPreviousListener(v -> {
            stopMonitor();
        });
        RecyclerView recyclerView = findViewById(R.id.rv_monitor_peripheral_filter_data);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        mCsvList = new ArrayList<>();
        mAdapter = new MonitorAdapter(mCsvList);
        recyclerView.setAdapter(mAdapter);
        mFlashMonitor = findViewById(R.id.tv_monitor_peripheral_filter_flash);
        mModuleMonitor = findViewById(R.id.tv_monitor_peripheral_filter_module);
        findViewById(R.id.tv_monitor_peripheral_filter_version).setOnClickListener(this);
        findViewById(R.id.tv_monitor_peripheral_filter_frequency_get).setOnClickListener(this);
        findViewById(R.id.tv_monitor_peripheral_filter_frequency_set).setOnClickListener(this);
        findViewById(R.id.tv_monitor_peripheral_filter_display).setOnClickListener(this);
        mFlashMonitor.setOnClickListener(this);
        mModuleMonitor.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Repeated taps on the same view within the debounce window are ignored, so a command
        // frame is not sent twice.
        if (ButtonUtils.isFastDoubleClick(id)) {
            return;
        }
        if (R.id.tv_monitor_peripheral_filter_version == id) {
            // Version and frequency requests are 645M frames; their replies are handled by
            // parse645M, which then switches the protocol to monitor.
            byte[] getVersionCommand = FramingGet645M.versionGetM();
            sendProtocol645M(getVersionCommand);
        } else if (R.id.tv_monitor_peripheral_filter_frequency_get == id) {
            byte[] getFrequencyCommand = FramingGet645M.frequencyGetM();
            sendProtocol645M(getFrequencyCommand);
        } else if (R.id.tv_monitor_peripheral_filter_frequency_set == id) {
            new MaterialDialog.Builder(mContext)
                    .title(R.string.frequency)
                    .items(mHplcFrequencyArray)
                    .itemsCallbackSingleChoice(0, (dialog, view, which, text) -> {
                        // The selected list position is sent as the frequency byte itself, e.g.
                        // choosing the third entry sends 2; the dialog preselects position 0.
                        mFrequencyBaud = (byte) which;
                        byte[] setFrequencyCommand = FramingGet645M.frequencySetM(mFrequencyBaud);
                        sendProtocol645M(setFrequencyCommand);
                        return true;
                    })
                    .show();
        } else if (R.id.tv_monitor_peripheral_filter_display == id) {
            HplcFilterFragment fragment = new HplcFilterFragment();
            // Replaces the filter each time the dialog reports a choice; only frames arriving
            // afterwards are filtered by it.
            fragment.setOnHplcFilterCheckedListener(filter -> mFilter = filter);
            fragment.show(getSupportFragmentManager(), TAG);
        } else if (R.id.tv_monitor_peripheral_filter_flash == id) {
            mTransparentPort = 5;
            monitorStart(mFlashMonitor, getStringRes(R.string.monitor_method_internal), mTransparentPort);
        } else if (R.id.tv_monitor_peripheral_filter_module == id) {
            mTransparentPort = 7;
            monitorStart(mModuleMonitor, getStringRes(R.string.monitor_method_external), mTransparentPort);
        }
    }

    /**
     * Toggles a run. If the button shows the stop label, it exits transparent mode, restores the
     * label and closes the CSV. Otherwise it creates fresh text and CSV paths, builds a workbook
     * when the CSV file does not exist yet, sends the serial configuration and switches the label
     * to stop.
     */
    private void monitorStart(TextView monitorView, String monitorStr, byte port) {
        String monitor = monitorView.getText().toString().trim();
        if (mMonitorStopStr.equals(monitor)) {
            exitTransparent();
            monitorView.setText(monitorStr);
            MonitorCsvUtil.close();
        } else {
            mTxtPath = FilePathUtil.getMonitorLogPath(MonitorTxtUtil.createLogName());
            String csvName = MonitorCsvUtil.createCsvName();
            mCsvPath = FilePathUtil.getMonitorCsvPath(csvName);
            // The workbook is created only for a new file; if the generated name already exists,
            // rows go into the existing workbook. A failure while creating it is only printed, and
            // the run still starts.
            if (!FileCacheUtil.isFileExists(mCsvPath)) {
                FileCacheUtil.createOrExistsFile(mCsvPath);
                try {
                    MonitorCsvUtil.createWorkbookSheet(mCsvPath, csvName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            configSerialParams(port);
            monitorView.setText(mMonitorStopStr);
        }
    }

    private void sendProtocol645M(byte[] command) {
        // Switches the shared protocol only when it differs, so the reply to this command is
        // parsed as 645M.
        if (ProtocolEnum.PROTOCOL_645_M != ClientManager.getManager().protocol()) {
            ClientManager.getManager().setProtocolEnum(ProtocolEnum.PROTOCOL_645_M);
        }
        ClientManager.getManager().sendMsg(command);
    }

    private void configSerialParams(byte transparentPort) {
        // Fixed line settings (8 data bits and 1 stop bit as named, plus the given baud index and
        // check type) are framed with the module address, the chosen port and a fresh PiId value.
        byte baudIndex = -1;
        byte dataBits = 8;
        byte stopBits = 1;
        byte checkType = 0;
        byte piId = (byte) PiId.getPiId();
        byte[] configSerial = FramingGetPeripheral.configParameters(mModuleId, transparentPort, baudIndex, dataBits, stopBits, checkType, piId);
        // The protocol must be peripheral before sending, otherwise the 48/1 acknowledgement would
        // not reach parsePeripheral and the enter-transparent step would never run.
        ClientManager.getManager().setProtocolEnum(ProtocolEnum.PROTOCOL_PERIPHERAL);
        ClientManager.getManager().sendMsg(configSerial);
    }

    private void enterTransparentMode() {
        // Without a module address no enter frame can be built, so a hint is shown and the start
        // chain stops here.
        if (FrameUtil.isEmpty(mModuleId)) {
            showHintDialog(getStringRes(R.string.empty_module_address));
        } else {
            byte[] transparent = FramingGetPeripheral.toTransparent(mModuleId);
            ClientManager.getManager().sendMsg(transparent);
        }
    }

    private void exitTransparent() {
        // The flag is cleared and the protocol set back to peripheral before the exit frame goes
        // out, so its 48/3 reply is parsed as a peripheral frame rather than a monitor frame. The
        // calling thread then pauses 200 ms before sending.
        mApplication.setInTransparent(false);
        ClientManager.getManager().setProtocolEnum(ProtocolEnum.PROTOCOL_PERIPHERAL);
        TimeUtil.sleep(200L);
        byte[] exitTransparent = FramingGetPeripheral.exitTransparent(mModuleId);
        ClientManager.getManager().sendMsg(exitTransparent);
    }

    @Override
    public void onData(ProtocolEnum protocolEnum, byte[] receive) {
        // Any other protocol value is dropped without handling.
        if (ProtocolEnum.PROTOCOL_645_M == protocolEnum) {
            parse645M(receive);
        } else if (ProtocolEnum.PROTOCOL_MONITOR == protocolEnum) {
            parseMonitor(receive);
        } else if (ProtocolEnum.PROTOCOL_PERIPHERAL == protocolEnum) {
            parsePeripheral(receive);
        }
    }

    private void parsePeripheral(byte[] rcvBytes) {
        if (FrameUtil.isEmpty(rcvBytes)) {
            ToastUtils.showShort(R.string.empty_rcv_msg);
            return;
        }
        // A null result means the bytes could not be parsed as a peripheral frame; a failure hint
        // is shown instead of acting on fn.
        GDWPeripheral parsePeripheral = MessageParserPeripheral.parsePeripheral(rcvBytes);
        if (null == parsePeripheral) {
            showHintDialog(getStringRes(R.string.fail_detection));
        } else {
            dismissProgress();
            // fn byte 0 selects the group and byte 1 the command; only group 48 is acted on, and
            // other values are only logged.
            byte center = parsePeripheral.fn()[0];
            byte child = parsePeripheral.fn()[1];
            LogUtils.iTag(TAG, "" + rcvBytes.length + " - " + center + " - " + child);
            //中心
            if (center == 48) {
                // An abnormal response stops the chain with its error message for commands 1 and
                // 2. Command 3 (exit) is applied even when the response is abnormal, so local
                // state always leaves transparent mode.
                if (child != 3 && !parsePeripheral.isResponseNormal()) {
                    showHintDialog(parsePeripheral.errorMsg());
                    return;
                }
                // The configuration is acknowledged, so the next step of the chain sends the
                // enter-transparent frame.
                if (child == 1) {
                    ToastUtils.showShort(R.string.success_param_set);
                    enterTransparentMode();
                } else if (child == 2) {
                    LogUtils.iTag(TAG, "-> transparent;");
                    if (mTransparentPort == 7) {
                        mApplication.setInTransparent(true);
                    }
                    // From here on, captured frames arrive as monitor data and go to parseMonitor.
                    if (ProtocolEnum.PROTOCOL_MONITOR != ClientManager.getManager().protocol()) {
                        ClientManager.getManager().setProtocolEnum(ProtocolEnum.PROTOCOL_MONITOR);
                    }
                } else if (child == 3) {
                    LogUtils.eTag(TAG, "<- transparent!");
                    mApplication.setInTransparent(false);
                    if (ProtocolEnum.PROTOCOL_PERIPHERAL != ClientManager.getManager().protocol()) {
                        ClientManager.getManager().setProtocolEnum(ProtocolEnum.PROTOCOL_PERIPHERAL);
                    }
                }
            }
        }
    }

    private void parseMonitor(byte[] rcvBytes) {
        // Empty input is ignored silently, unlike an empty payload, which shows a toast.
        if (FrameUtil.isEmpty(rcvBytes)) {
            return;
        }
        SPLMonitor monitor = new SPLMonitor(rcvBytes);
        byte[] msgPayloadBytes = monitor.getData();
        if (FrameUtil.isEmpty(msgPayloadBytes)) {
            ToastUtils.showShort(R.string.empty_monitor_msg_payload);
            return;
        }
        //保存报文到文本
        if (!TextUtils.isEmpty(mTxtPath)) {
            String rcvMonitorStr = MonitorTxtUtil.generateLogStr(TimeUtil.getNowMills(), rcvBytes);
            SplFileCache.saveMonitorLog(mTxtPath, rcvMonitorStr);
        }
        //报文过滤
        if (MatchUtil.match645M(msgPayloadBytes) || MatchUtil.match645(msgPayloadBytes)
                || MatchUtil.match3761(msgPayloadBytes) || MatchUtil.match3762(msgPayloadBytes)
                || MatchUtil.match698(msgPayloadBytes)) {
            String msgPayloadHexStr = ConvertUtil.bytes2HexString(msgPayloadBytes);
            SplFileCache.saveTranscriberExceptionMsg(msgPayloadHexStr);
            Log.e(TAG, msgPayloadHexStr);
            return;
        }
        MPDU mpdu = new MPDU(msgPayloadBytes);
        LogUtils.iTag(TAG, mpdu.showControlProperty());
        MonitorCsv csv = new MonitorCsv();
        // Fields shared by every frame type are filled first; interval, NTB and difference are
        // fixed bytes, while length and SNR come from the monitor wrapper.
        csv.setSerial(MonitorCsvUtil.rcvNum());
        csv.setRcvTime(MonitorTxtUtil.rcvDateStr(TimeUtil.getNowMills()));
        csv.setInterval(new byte[]{0x00, 0x00});
        csv.setFrameLength(monitor.lengthInt());
        csv.setRssi(monitor.getSnr());
        csv.setNtb((byte) 0xf1);
        csv.setDiffValue((byte) 0xa1);
        csv.setFrameType(mpdu.csvFrameType());
        csv.setChangeableField(mpdu.csvControlStr());
        // The delimiter type selects the decoding: 0 beacon, 1 SOF, 2 selective acknowledgement
        // and 3 inter-network coordination; any other value only shows a toast.
        int delimiterType = mpdu.delimiterType();
        if (0 == delimiterType) {
            BeaconPhysicalBlock physicalBlock = new BeaconPhysicalBlock(mpdu.getPayload());
            LogUtils.wTag(TAG, physicalBlock.toString());
            BeaconFrameLoad frameLoad = physicalBlock.frameLoad();
            csv.setFrameLoadFormat(getStringRes(R.string.beacon_item_count) + frameLoad.beaconItemSize());
            csv.setFrameContent(frameLoad.toCsvFrameContent());
            List<BeaconItem> beaconItems = frameLoad.informationItems();
            List<String> itemStrList = new ArrayList<>();
            if (!FrameUtil.isEmpty(beaconItems)) {
                String beaconItem = getStringRes(R.string.beacon_item);
                // Items are numbered from 1, e.g. the second item is the item label followed by 2
                // and its CSV text. If several items are time-slot items, the last one sets the
                // special information.
                for (int i = 0; i < beaconItems.size(); i++) {
                    BeaconItem item = beaconItems.get(i);
                    itemStrList.add(beaconItem + (i + 1) + item.toCsvString());
                    if (item.isTimeSlotItem()) {
                        csv.setSpecialInformation(item.itemSpecialCsv());
                    }
                }
            }
            csv.setItemStrList(itemStrList);
            csv.setSpace("");
            csv.setFrameLoadCheck(frameLoad.frameLoadCheckStr());
            csv.setPhysicalBlockCheck(physicalBlock.blockCheckStr());
            //操作文档
            if (!TextUtils.isEmpty(mCsvPath)) {
                saveMonitorCsv(csv);
            }
            //界面显示
            if (null != mFilter && mFilter.filterBeacon()) {
                if (frameLoad.getBeaconType() == 0 && mFilter.filterBeaconDiscover()) {
                    mCsvList.add(csv);
                } else if (frameLoad.getBeaconType() == 1 && mFilter.filterBeaconProxy()) {
                    mCsvList.add(csv);
                } else if (frameLoad.getBeaconType() == 2 && mFilter.filterBeaconCentral()) {
                    mCsvList.add(csv);
                } else if (!mFilter.filterBeaconDiscover() && !mFilter.filterBeaconProxy()
                        && !mFilter.filterBeaconCentral()) {
                    mCsvList.add(csv);
                }
                mAdapter.notifyDataSetChanged();
            }
        } else if (1 == delimiterType) {
            // One SOF physical block gives the short MAC label, any other count gives the long
            // one.
            csv.setFrameLoadFormat(getStringRes(mpdu.sofPhysicalBlockCount() == 1 ?
                    R.string.mac_short : R.string.mac_long));
            SOFPhysicalBlock physicalBlock = new SOFPhysicalBlock(mpdu.getPayload());
            //操作文档
            Log.w(TAG, physicalBlock.logStr());
            csv.setFrameContent(physicalBlock.frameContentCsv());
            csv.setItemStrList(physicalBlock.csvItems());
            csv.setSpace("");
            csv.setFrameLoadCheck(physicalBlock.macIntegralityCheckStr());
            csv.setPhysicalBlockCheck(physicalBlock.physicalCheckStr());
            if (!TextUtils.isEmpty(mCsvPath)) {
                saveMonitorCsv(csv);
            }
            //界面显示
            if (null != mFilter && mFilter.filterSof()) {
                MacFrame macFrame = physicalBlock.macFrame();
                int msduType = macFrame.frameHead().msduType();
                if (mFilter.checkSof()) {
                    if (mFilter.filterSofBusiness() || mFilter.filterSofRelevanceReq() || mFilter.filterSofRelevanceResp()) {
                        // MSDU type 48 with the business option: MSDU bytes 1 and 2 are compared
                        // with the three active-reading message ids, and only a match is listed.
                        if (48 == msduType && mFilter.filterSofBusiness()) {
                            byte[] msdu = macFrame.msdu();
                            if (!FrameUtil.isEmpty(msdu) && msdu.length > 2) {
                                byte[] msduReadType = Arrays.copyOfRange(macFrame.msdu(), 1, 3);
                                if (FrameUtil.mmtypeEquals(MessageId.IdActiveReadingCourts.id(), msduReadType)
                                        || FrameUtil.mmtypeEquals(MessageId.IdActiveReadingRouter.id(), msduReadType)
                                        || FrameUtil.mmtypeEquals(MessageId.IdActiveConcurrentReadingRouter.id(), msduReadType)) {
                                    mCsvList.add(csv);
                                }
                            }
                        } else if (0 == msduType && mFilter.filterSofRelevanceReq()) {
                            byte[] msduReq = Arrays.copyOfRange(macFrame.msdu(), 0, 2);
                            if (FrameUtil.mmtypeEquals(MMTYPE.MMeAssocReq.mimeType(), msduReq)) {
                                mCsvList.add(csv);
                            }
                        }
                        if (0 == msduType && mFilter.filterSofRelevanceResp()) {
                            byte[] msduResp = Arrays.copyOfRange(macFrame.msdu(), 0, 2);
                            if (FrameUtil.mmtypeEquals(MMTYPE.MMeAssocCnf.mimeType(), msduResp)) {
                                mCsvList.add(csv);
                            }
                        }
                    } else if (mFilter.filterSofOther()) {
                        mCsvList.add(csv);
                    }
                } else {
                    mCsvList.add(csv);
                }
                mAdapter.notifyDataSetChanged();
            }
        } else if (2 == delimiterType) {
            // Acknowledgement frames carry no decoded items, so an empty item list is stored
            // before saving and optional display.
            LogUtils.iTag(TAG, "选择确认帧: " + ConvertUtil.bytes2HexString(rcvBytes));
            csv.setItemStrList(new ArrayList<>());
            if (!TextUtils.isEmpty(mCsvPath)) {
                saveMonitorCsv(csv);
            }
            if (null != mFilter && mFilter.filterAck()) {
                mCsvList.add(csv);
                mAdapter.notifyDataSetChanged();
            }
        } else if (3 == delimiterType) {
            // Coordination frames are handled like acknowledgements: no items, saved to CSV,
            // listed only when the coordinate filter is on.
            LogUtils.iTag(TAG, "网间协调帧: " + ConvertUtil.bytes2HexString(rcvBytes));
            csv.setItemStrList(new ArrayList<>());
            if (!TextUtils.isEmpty(mCsvPath)) {
                saveMonitorCsv(csv);
            }
            if (null != mFilter && mFilter.filterCoordinate()) {
                mCsvList.add(csv);
                mAdapter.notifyDataSetChanged();
            }
        } else {
            ToastUtils.showShort(mpdu.delimiterStr() + getStringRes(R.string.alternate_delimiter));
        }
    }

    /**
     * Writes at the workbook's current row number; a write failure is only printed, so that frame
     * is missing from the file while processing goes on.
     */
    private void saveMonitorCsv(MonitorCsv csv) {
        Log.i(TAG, csv.toString());
        try {
            MonitorCsvUtil.writeMonitor2Csv(MonitorCsvUtil.getWorkbookRowNum(), csv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parse645M(byte[] rcvBytes) {
        // Non-645M replies are ignored, and the protocol is not switched to monitor for them.
        if (!MatchUtil.match645M(rcvBytes)) {
            return;
        }
        // The byte at offset 8 chooses the reply: 17 (frequency query) and 18 (frequency set) both
        // read a list index at offset 9 and show the matching entry of the frequency array.
        byte controlField = rcvBytes[8];
        if (17 == controlField) {
            byte frequencyINT = rcvBytes[9];
            String frequencyStr = getStringArrayRes(R.array.hplc_frequency)[frequencyINT];
            showHintDialog(String.format(getStringRes(R.string.current_frequency), frequencyStr));
        } else if (18 == controlField) {
            byte frequencyINT = rcvBytes[9];
            String frequencyStr = getStringArrayRes(R.array.hplc_frequency)[frequencyINT];
            showHintDialog(String.format(getStringRes(R.string.current_frequency), frequencyStr));
        } else if (19 == controlField) {
            // Bytes 9–10 hold the hardware version, 11–12 the software version and 13–15 the date;
            // each version byte is rendered by byte2HexString and the two are joined with a dot.
            byte[] hardVersion = Arrays.copyOfRange(rcvBytes, 9, 11);
            byte[] softVersion = Arrays.copyOfRange(rcvBytes, 11, 13);
            byte[] createDate = Arrays.copyOfRange(rcvBytes, 13, 16);
            String hardVersionStr = ConvertUtil.byte2HexString(hardVersion[0]) + "." + ConvertUtil.byte2HexString(hardVersion[1]);
            String softVersionStr = ConvertUtil.byte2HexString(softVersion[0]) + "." + ConvertUtil.byte2HexString(softVersion[1]);
            // The nibble shifts rebuild the same byte value, and it is printed in hex, e.g. 0x23
            // gives (2 << 4) | 3 = 0x23, shown as "23"; day is masked with 0xff and printed the
            // same way.
            int year = ((createDate[0] >> 4) & 0x0f) << 4 | (createDate[0] & 0x0f);
            int month = ((createDate[1] >> 4) & 0x0f) << 4 | (createDate[1] & 0x0f);
            int day = (createDate[2] & 0xff);
            String createDateStr = String.format(getStringRes(R.string.format_monitor_date),
                    Integer.toHexString(year), Integer.toHexString(month), Integer.toHexString(day));

            showHintDialog(String.format(getStringRes(R.string.format_monitor_version), hardVersionStr, softVersionStr, createDateStr));
        }
        //切换为监控协议
        if (ProtocolEnum.PROTOCOL_MONITOR != ClientManager.getManager().protocol()) {
            ClientManager.getManager().setProtocolEnum(ProtocolEnum.PROTOCOL_MONITOR);
        }
    }

    @Override
    public void onRunningError(Exception e) {
        // On a connection error the exit frame is still attempted and the CSV closed before
        // returning to the Bluetooth connect screen.
        exitTransparent();
        MonitorCsvUtil.close();
        ToastUtils.showShort(e.getMessage());
        toBluetoothConnectActivity(true, true);
    }

    @Override
    public void onBackPressed() {
        // stopMonitor already calls finish; super.onBackPressed then runs on an activity that is
        // already finishing.
        stopMonitor();
        super.onBackPressed();
    }

    /**
     * The exit frame is sent first while the connection is still open, then the workbook is
     * closed; the screen finishes without waiting for the 48/3 reply.
     */
    private void stopMonitor() {
        exitTransparent();
        MonitorCsvUtil.close();
        finish();
    }
}
