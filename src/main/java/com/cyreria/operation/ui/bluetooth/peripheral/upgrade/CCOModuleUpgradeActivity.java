/*
 * Runs a CCO module firmware upgrade through the connected peripheral in stages: read the module
 * version, pick and vet an upgrade file, send the 0x03 transparent request, clear the module's
 * loaded file, then send the file packet by packet. Peripheral frames with function 0x36 carry the
 * version read, the 0x03 request and the reset request, and their replies arrive in
 * parsePeripheral. Clearing and file packets are AFN 0x15 F1 frames, and their replies arrive in
 * parse3762, where each acknowledgement chooses the next packet. Timeout tasks resend or abort.
 * The flags inUpgrade, transferDone and upgradeSuccess carry state between these callbacks.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.upgrade;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.qqtheme.framework.picker.FilePicker;
import cn.qqtheme.framework.util.StorageUtils;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.cyreria.operation.R;
import com.cyreria.operation.cache.FileCacheUtil;
import com.cyreria.operation.cache.SplitFileTask;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.frame.get.Frame3762Util;
import com.cyreria.operation.frame.get.Framing3762Get;
import com.cyreria.operation.frame.parse.MessageParserPeripheral;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.protocol.dlt698.FrameDlt698;
import com.cyreria.operation.protocol.gdw3761.GDW3761;
import com.cyreria.operation.protocol.gdw3762.GDW3762;
import com.cyreria.operation.protocol.gdw3762.PacketSerial;
import com.cyreria.operation.protocol.peripheral.GDWPeripheral;
import com.cyreria.operation.protocol.peripheral.SEQPeripheral;
import com.cyreria.operation.protocol.peripheral.f036.F036F101Result;
import com.cyreria.operation.protocol.peripheral.f036.F036F102Result;
import com.cyreria.operation.protocol.peripheral.f036.F036F103Result;
import com.cyreria.operation.protocol.peripheral.function.Function0;
import com.cyreria.operation.protocol.util.ByteBufferUtil;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.TitleFragment;
import com.cyreria.operation.ui.bluetooth.BasicPeripheralActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.task.PeripheralTimeoutTask;
import com.cyreria.operation.ui.bluetooth.peripheral.upgrade.model.MatchUpgradeFile;
import com.cyreria.operation.ui.bluetooth.peripheral.upgrade.model.SimpleUpgradeFile;
import com.cyreria.operation.ui.bluetooth.peripheral.upgrade.model.UpgradeFile;
import com.cyreria.operation.ui.bluetooth.peripheral.upgrade.parse.UpgradeFileParse;
import com.cyreria.operation.utils.ButtonUtils;
import com.cyreria.operation.utils.DialogUtil;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.SPLUtils;
import com.cyreria.operation.utils.ToastUtils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class CCOModuleUpgradeActivity extends BasicPeripheralActivity {

    private static final String TAG = "CCOModuleUpgrade";
    /**
     * Bytes per file packet. It is copied into mPacketLength in initData and used both to split
     * the file and to estimate progress.
     */
    public static final int PACKET_LENGTH = 1024;
    private File mUpgradeFile;
    /**
     * Set when a file is picked. It is shown in the file line and is the denominator in
     * calculateUpgradePercent, where zero or less gives 0 percent.
     */
    private long mUpgradeFileSize;
    private F036F102Result mModuleInfo;
    /**
     * Two bytes holding the chosen baud rate divided by 100, so 115200 becomes 1152. startUpgrade
     * refuses to go on while this is empty or both bytes are zero.
     */
    private byte[] mBaudrate;
    /**
     * Taken from the last version reply. startUpgrade treats 0 as no module and 2 or 3 as a
     * connected STA, and both block the upgrade.
     */
    private int mModuleType;
    @BindView(R.id.tv_module_upgrade_file_information)
    TextView mFileInformation;
    @BindView(R.id.tv_module_upgrade_module_information)
    TextView mModuleInformation;
    @BindView(R.id.ll_module_upgrade_baudrate)
    View mBaudrateLayout;
    @BindView(R.id.tfl_module_upgrade_baudrate)
    TagFlowLayout mBaudrateTag;
    @BindView(R.id.npb_module_upgrade_progress)
    NumberProgressBar mProgressBar;
    @BindView(R.id.tv_module_upgrade_state)
    TextView mTransmitState;
    private int mPacketLength;
    /**
     * Packets produced by SplitFileTask, indexed by packet number. mFilePacketTotal and
     * mLastPacketNo are derived from its size once splitting succeeds.
     */
    private List<byte[]> mFileSplitList;
    /**
     * 文件段号，自0开始
     */
    private int mPacketNo;
    private int mFilePacketTotal;
    /**
     * Index of the final packet, which is the total minus one. transferFile flags this packet with
     * 0x01, and the transfer counts as complete when the module acknowledges this number.
     */
    private int mLastPacketNo;
    private UpgradeFileParse mParser;
    private UpgradeFile mParsedFile;
    /**
     * Upgrade type of the chosen file, sent as the fourth byte of the 0x03 request.
     */
    private byte mUpgradeType;
    /**
     * Serial of the clear-loaded frame, kept so parse3762 can tell its reply apart from packet
     * acknowledgements.
     */
    private byte mClearSerial;
    /**
     * Resend counter shared by packet timeouts and exit timeouts. transferFile resets it for each
     * new packet.
     */
    private int mTransferRetryCount;
    /**
     * True from the first packet until failure, completion or exit. While it is false, a packet
     * acknowledgement does not send the next packet. While it is true, the read and start buttons
     * refuse to act.
     */
    private boolean inUpgrade;
    private boolean canUpgrade;
    private boolean upgradeSuccess;
    /**
     * Set when the last packet is acknowledged and cleared once a later version read has been
     * compared with the file. Only that first read after a transfer judges success.
     */
    private boolean transferDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_upgrade);
        ButterKnife.bind(this);
        initView();
        initData();
    }

    @OnClick(R.id.tv_module_upgrade_module_information_get)
    void getModuleInformation() {
        if (ButtonUtils.isFastDoubleClick(R.id.tv_module_upgrade_module_information_get)) {
            return;
        }
        if (inUpgrade) {
            showHintDialog(getStringRes(R.string.refuse_in_file_transfer));
            return;
        }

        mModuleInformation.setText("");

        // Subfunction 2 asks for the module version. Its reply fills mModuleInfo and mModuleType,
        // which startUpgrade requires.
        getHplcModuleInformation((byte) 2, new byte[0], 20 * 1000);
        showProgress(getStringRes(R.string.reading_module_version));
    }

    @OnClick(R.id.tv_module_upgrade_choose_file)
    void chooseFile() {
        FilePicker picker = new FilePicker(this, FilePicker.FILE);
        picker.setShowHideDir(false);
        picker.setRootPath(StorageUtils.getExternalRootPath());
        picker.setFileIcon(getDrawableRes(android.R.drawable.ic_menu_agenda));
        picker.setFolderIcon(getDrawableRes(R.mipmap.ic_dir));

        picker.setOnFilePickListener(path -> {
            if (TextUtils.isEmpty(path)) {
                return;
            }
            mUpgradeFile = FileCacheUtil.getFileByPath(path);
            if (!mParser.isValidFile(mUpgradeFile)) {
                String reason = mParser.fileValidReason(mUpgradeFile);
                showHintDialog(reason);
                mUpgradeFile = null;
                return;
            }
            MatchUpgradeFile result = mParser.matchUpgradeFile(mUpgradeFile);
            if (!result.isMatch()) {
                showHintDialog(result.unmatchedReason());
                mUpgradeFile = null;
                return;
            }

            mUpgradeFileSize = FileCacheUtil.getFileLength(mUpgradeFile);

            mParsedFile = new UpgradeFile(mUpgradeFile);
            SimpleUpgradeFile information = mParser.staFileInformation(mParsedFile);

            byte upgradeType = information.upgradeType();
            // Files with upgrade type 42 or 43 are refused here. The file's own description is
            // shown and the selection is dropped, so checkFile later reports that no file is
            // chosen.
            if (upgradeType == 42 || upgradeType == 43) {
                showHintDialog(information.fileDesc());
                mFileInformation.setText("");
                mUpgradeFile = null;
                return;
            }

            if ((null != mModuleInfo && mModuleInfo.temp1020N())
                    || !mParsedFile.is1020Chip()) {
                // 已获取模块信息且为1020N，或文件非1020芯片时，使用固定波特率，不需要选择
                mBaudrate = ConvertUtil.int2byte2(115200 / 100);
                goneView(mBaudrateLayout);
            } else {
                visibleView(mBaudrateLayout);
            }

            fillFileInformation(information);
        });
        picker.show();
    }

    @OnClick(R.id.tv_module_upgrade_start)
    void startUpgrade() {
        if (ButtonUtils.isFastDoubleClick(R.id.tv_module_upgrade_start)) {
            return;
        }
        if (inUpgrade) {
            showHintDialog(getStringRes(R.string.refuse_in_file_transfer));
            return;
        }
        if (null == mModuleInfo) {
            showHintDialog(getStringRes(R.string.first_get_module_version));
            return;
        }
        if (0 == mModuleType) {
            showHintDialog(getStringRes(R.string.module_unconnected));
            return;
        }
        if (2 == mModuleType || 3 == mModuleType) {
            showHintDialog(getStringRes(R.string.replace_connected_sta2cco));
            return;
        }
        if (FrameUtil.isEmpty(mBaudrate) || FrameUtil.equals(mBaudrate, new byte[]{0, 0})) {
            showHintDialog(getStringRes(R.string.select_baudrate) + "!");
            return;
        }

        // checkFile reads mModuleInfo, which the null test above guarantees is set.
        canUpgrade = checkFile();
        if (canUpgrade) {
            CharSequence message = mParser.upgradeHint(mModuleInfo, mParsedFile);
            // The request goes out only after the user confirms the hint that compares the module
            // with the file.
            DialogUtil.showActionDialogNegativeDismiss(mContext, message, (dialog, which) -> {
                long fileSize = FileCacheUtil.getFileLength(mUpgradeFile);
                ByteBuffer buffer = ByteBufferUtil.getByteBuffer(7);

                // Seven bytes: a zero byte, the two baud bytes, the upgrade type, then the file
                // size in three bytes, low byte first. A size of 0x012345 is written as 45 23 01.
                buffer.put((byte) 0).put(mBaudrate).put(mUpgradeType)
                        .put((byte) (fileSize & 0xFF))
                        .put((byte) ((fileSize >> 8) & 0xFF))
                        .put((byte) ((fileSize >> 16) & 0xFF));
                // Subfunction 0x03 has a 15-second timeout. A successful reply makes
                // parsePeripheral call clearLoaded.
                getHplcModuleInformation((byte) 0x03, buffer.array(), 15 * 1000);
            });
        }
    }

    /**
     * Last checks before the upgrade request: a picked and parsed file, a valid module type and a
     * file meant for a CCO. Each failure shows its own message and returns false.
     */
    private boolean checkFile() {
        if (null == mUpgradeFile || null == mParsedFile) {
            ToastUtils.showShort(R.string.select_upgrade_file);
            return false;
        }

        if (mModuleInfo.typeInvalid()) {
            showHintDialog(getStringRes(R.string.retry_module_abnormal));
            return false;
        }

        if (!mParsedFile.fileCCO()) {
            showHintDialog(getStringRes(R.string.select_again_not_cco_file));
            return false;
        }

        return true;
    }

    /**
     * Builds the file line from the name, the size, and the file and version descriptions. It also
     * stores the file's upgrade type for the later 0x03 request.
     */
    private void fillFileInformation(SimpleUpgradeFile file) {
        mFileInformation.setText(mUpgradeFile.getName());

        mFileInformation.append(", ");
        mFileInformation.append(getStringRes(R.string.file_size));
        mFileInformation.append(": ");
        mFileInformation.append(mUpgradeFileSize + "");

        mUpgradeType = file.upgradeType();
        mFileInformation.append(file.fileDesc());
        mFileInformation.append(file.versionDesc());
    }

    /**
     * Sends a function 0x36 peripheral frame with subfunction f1 and a fresh sequence number. The
     * TimeoutTask reports a version-read timeout unless a reply cancels it first.
     */
    private void getHplcModuleInformation(byte f1, byte[] data, long timeout) {
        byte f0 = Function0.PLC_UPGRADE.code();
        byte seq = (byte) SEQPeripheral.seq();

        GDWPeripheral gdw = new GDWPeripheral(new byte[]{f0, f1}, data, seq);
        byte[] msg = gdw.toBytes();

        Log.d(TAG, gdw.errorMsg());
        sendPeripheralMsg(seq, f1, msg, new TimeoutTask(f1, seq), timeout);
    }

    /**
     * Asks the module to drop any loaded file with an AFN 0x15 F1 frame whose data unit is 11 zero
     * bytes. The serial is kept in mClearSerial so parse3762 can match the reply.
     */
    private void clearLoaded() {
        mClearSerial = (byte) PacketSerial.getSerialNumber();

        byte[] informationField = Frame3762Util.getInformationField(mClearSerial);
        ByteBuffer buffer = ByteBufferUtil.getByteBuffer(11);

        byte[] updateData = new byte[11];
        buffer.put(updateData);
        byte[] informationData = buffer.array();

        byte[] msg = Framing3762Get.getDataUnitMsg(informationField,
                informationData, (byte) 0x15, 1);

        // A func0 of 0 routes a timeout to the clear-loaded branch of UpgradeTimeoutTask, which
        // reports the timeout without resending.
        framingSend((byte) 0, mClearSerial, msg, 5 * 1000);
    }

    /**
     * Splits the file into packets of packetLength bytes off the main thread. On success it
     * records the packet count and the last index, then begins sending from mPacketNo.
     */
    private void splitFile(int packetLength) {
        SPLUtils.doAsync(new SplitFileTask(mUpgradeFile, packetLength, result -> {
            if (FrameUtil.isEmpty(result)) {
                showHintDialog(getStringRes(R.string.fail_split_file));
                return;
            }

            mFileSplitList = result;
            mFilePacketTotal = mFileSplitList.size();
            mLastPacketNo = mFilePacketTotal - 1;

            ToastUtils.showShort(R.string.done_split_file);
            startFileTransfer();
        }));
    }

    private void startFileTransfer() {
        if (FrameUtil.isEmpty(mFileSplitList)) {
            showHintDialog(getStringRes(R.string.select_upgrade_file));
            return;
        }

        // The buttons stay disabled until the transfer ends by success, error or timeout, or until
        // a non-normal peripheral reply re-enables them.
        disableView(R.id.tv_module_upgrade_start);
        disableView(R.id.tv_module_upgrade_choose_file);
        disableView(R.id.tv_module_upgrade_module_information_get);
        transferFile(mPacketNo);
        inUpgrade = true;

        upgradeSuccess = false;
    }

    /**
     * Sends one packet. It takes the packet's bytes, marks it as last or not, wraps it in an AFN
     * 0x15 F1 frame with a new serial, and waits 30 seconds for the acknowledgement.
     */
    private void transferFile(int fileNo) {
        mTransferRetryCount = 0;
        byte[] file = mFileSplitList.get(fileNo);
        byte serial = (byte) PacketSerial.getSerialNumber();

        byte packetIdentifier = (byte) 0x00; // 非最后一段
        if (fileNo == mLastPacketNo) {
            packetIdentifier = (byte) 0x01; // 最后一段
        }
        byte[] paragraphBytes = fileTransferPayload(packetIdentifier,
                mFilePacketTotal, fileNo, file.length, file);
        byte[] informationField = Frame3762Util.getInformationField(serial);

        byte[] msg = Framing3762Get.getDataUnitMsg(informationField,
                paragraphBytes, (byte) 0x15, 1);

        // A func0 of 3 routes a timeout to the resend branch of UpgradeTimeoutTask, which repeats
        // this same frame.
        framingSend((byte) 3, serial, msg, 30 * 1000);
    }

    private void framingSend(byte func0, byte func1, byte[] msg, long timeout) {
        // The task receives func1 first and func0 second, the reverse of this method's parameters,
        // and keeps msg so a timeout can resend it unchanged.
        sendPeripheralMsg(func0, func1, msg, new UpgradeTimeoutTask(func1, func0, msg), timeout);
    }

    /**
     * Data unit for one packet: a byte 3, the last-packet flag, a zero byte, the packet count in
     * two bytes, the packet number in four, the content length in two, then the content. That is
     * 11 header bytes, so a 1024-byte packet makes a 1035-byte unit.
     */
    private byte[] fileTransferPayload(byte paragraphFlag, int paragraphCount,
                                       int paragraphNo, int contentLength, byte[] content) {
        ByteBuffer buffer = ByteBufferUtil.getByteBuffer(11 + content.length);
        buffer.put((byte) 3).put(paragraphFlag).put((byte) 0);
        buffer.put(ConvertUtil.int2byte2(paragraphCount));
        buffer.put(ConvertUtil.int2byte4(paragraphNo));
        buffer.put(ConvertUtil.int2byte2(contentLength)).put(content);
        return buffer.array();
    }

    @Override
    protected void parse3762(GDW3762 gdw, ProtocolEnum protocol) {
        dismissProgress();

        if (null == gdw) {
            showHintDialog(getStringRes(R.string.empty_rcv_msg));
            return;
        }

        byte afn = gdw.getAFN();
        int fn = gdw.getDATAS().getFn();
        byte[] data = gdw.getDATAS().getDATA();
        int serial = gdw.getSerialNumber();
        LogUtils.iTag(TAG, String.format(Locale.getDefault(),
                "afn: %s, fn: %d, serial: %d, data: %s",
                ConvertUtil.byte2HexString(afn), fn, serial,
                ConvertUtil.bytes2HexString(data)));

        // Only AFN 0x15 F1 replies are handled here. They answer both the clear request and each
        // file packet.
        if ((0x15 == afn) && (1 == fn)) {
            if (FrameUtil.isEmpty(data)) {
                showHintDialog(getStringRes(R.string.data_exception));
                return;
            }

            // The first four bytes are read as one number. For the clear reply, zero means
            // cleared. For a packet reply, it is the packet number the module received.
            int result = ConvertUtil.bytes2Int(data, 0, 4, false); // 0：清除成功
            // A reply carrying the clear frame's serial is handled on its own path. Any other
            // serial is treated as a packet acknowledgement.
            if (mClearSerial == serial) {
                if (result == 0) {
                    cancelTaskWithKeyThenRemove(String.valueOf(serial));
                    DialogUtil.showActionDialogNegativeDismiss(mContext,
                            getStringRes(R.string.ask_transfer_start_clear_loaded),
                            (dialog, which) -> {
                                // Moves mClearSerial off the clear frame's serial before sending,
                                // so later packet replies take the acknowledgement path.
                                mClearSerial = -1;
                                splitFile(mPacketLength);
                            });
                } else {
                    showHintDialog(getStringRes(R.string.fail_clear_loaded));
                }
                return;
            }

            cancelTaskWithKeyThenRemove(String.valueOf(serial));
            int rcvParagraph = result;
            LogUtils.wTag(TAG, "rcvParagraph: " + rcvParagraph);
            // 0xFF 0xFF in the first two bytes marks a failed packet. The transfer stops and the
            // packet number it had reached is reported. mPacketNo returns to 0, so a new start
            // begins at the first packet.
            if (FrameUtil.equals(Arrays.copyOfRange(data, 0, 2), new byte[]{(byte) 0xFF, (byte) 0xFF})) {
                int errorPacketNo = mPacketNo;
                mPacketNo = 0;
                inUpgrade = false;
                enableView(R.id.tv_module_upgrade_start);
                enableView(R.id.tv_module_upgrade_choose_file);
                enableView(R.id.tv_module_upgrade_module_information_get);
                showHintDialog(String.format(getStringRes(R.string.fail_transfer_error_pkt_no), errorPacketNo));
            } else if (rcvParagraph == mLastPacketNo) {
                dismissProgress();
                mPacketNo = 0;
                inUpgrade = false;
                transferDone = true;
                // 传输完成后等待模块复位，再重新读取版本信息
                enableView(R.id.tv_module_upgrade_start);
                enableView(R.id.tv_module_upgrade_choose_file);
                enableView(R.id.tv_module_upgrade_module_information_get);
                // A 0x04 reply only cancels its timeout in parsePeripheral, because no branch
                // there acts on subfunction 4.
                getHplcModuleInformation((byte) 0x04, new byte[0], 5 * 1000);
                showProgress(getStringRes(R.string.waiting_module_reset));
                scheduleTimeoutTask(new WaitModuleResetTime((byte) 0, (byte) 0), 40 * 1000);
            } else {
                // Progress is drawn for the packet just acknowledged. The next number then comes
                // from the module's report rather than a local counter, so a report of 4 sends
                // packet 5.
                updateProgressBar(mPacketNo);
                mPacketNo = rcvParagraph + 1;
                // Skipped once the user confirms exit, because that clears inUpgrade.
                if (inUpgrade) {
                    transferFile(mPacketNo);
                }
            }
        }
    }

    @Override
    protected void parsePeripheral(byte[] msg) {
        GDWPeripheral gdw = MessageParserPeripheral.parsePeripheral(msg);
        if (null == gdw) {
            showHintDialog(getStringRes(R.string.empty_rcv_msg));
            return;
        }

        byte f0 = gdw.fn()[0];
        byte f1 = gdw.fn()[1];
        LogUtils.iTag(TAG, msg.length + ", f0 - " + f0 + ", f1 - " + f1);

        byte func0PlcUpgrade = Function0.PLC_UPGRADE.code();
        // Replies with any other function code are ignored here.
        if ((func0PlcUpgrade != f0) && (Function0.EXIT_TASK.code() != f0)) {
            return;
        }

        // The pending timeout is cancelled by key f0 for an exit reply and by key f1 otherwise,
        // before the result is read.
        if (Function0.EXIT_TASK.code() == f0) {
            cancelTaskWithKeyThenRemove(Byte.toString(f0));
        } else {
            cancelTaskWithKeyThenRemove(Byte.toString(f1));
        }

        byte[] result = gdw.data();
        LogUtils.iTag(TAG, ConvertUtil.bytes2HexString(result));
        if (gdw.isResponseNormal()) {
            // A normal exit reply cancels every pending task and closes the screen.
            if (Function0.EXIT_TASK.code() == f0) {
                cancelAllTask();
                finish();
                return;
            }

            // Subfunction 0x01 only shows the reported module type.
            if (0x01 == f1) {
                F036F101Result moduleTypeResult = new F036F101Result(result);
                ToastUtils.showShort(moduleTypeResult.moduleType());
            } else if (0x02 == f1) {
                dismissProgress();
                // The first version read after a finished transfer decides success by comparing
                // the module's version with the file. Clearing transferDone stops later reads from
                // being judged again.
                if (transferDone && !upgradeSuccess) {
                    F036F102Result check = new F036F102Result(result);
                    if (mParser.compareVersion(check, mParsedFile)) {
                        showHintDialog(getStringRes(R.string.success_upgrade_r));
                        fillTransmitStateText(getStringRes(R.string.success_upgrade));
                        upgradeSuccess = true;
                    } else {
                        showHintDialog(getStringRes(R.string.fail_upgrade_version_inconformity));
                        fillTransmitStateText(getStringRes(R.string.fail_upgrade));
                        upgradeSuccess = false;
                    }
                    transferDone = false;
                }

                // Every version reply replaces mModuleInfo and mModuleType and sets the baud
                // choice again. A 1020N module fixes the rate at 115200; otherwise the selector is
                // shown.
                mModuleInfo = new F036F102Result(result);
                mModuleType = mModuleInfo.moduleType();
                mModuleInformation.setText(mModuleInfo.resultBootStr());
                if (mModuleInfo.temp1020N()) {
                    mBaudrate = ConvertUtil.int2byte2(115200 / 100);
                    goneView(mBaudrateLayout);
                } else {
                    visibleView(mBaudrateLayout);
                }
            } else if (0x03 == f1) {
                // Subfunction 0x03 answers the transparent request. On success with a file chosen,
                // the flow continues with clearLoaded, whose reply arrives in parse3762.
                F036F103Result transparent = new F036F103Result(result);
                if (!transparent.transparentSuccess()) {
                    ToastUtils.showShort(R.string.fail_transparent);
                    return;
                }
                if (null == mUpgradeFile) {
                    ToastUtils.showShort(R.string.select_upgrade_file);
                    return;
                }
                LogUtils.iTag(TAG, "0x03 success, start transfer!");
                clearLoaded();
            }

        } else {
            // An abnormal reply shows the peripheral's error, hides the progress bar and unlocks
            // the buttons so the user can retry.
            dismissProgress();
            showHintDialog(gdw.errorMsg());

            goneView(mProgressBar);
            enableView(R.id.tv_module_upgrade_start);
            enableView(R.id.tv_module_upgrade_choose_file);
            enableView(R.id.tv_module_upgrade_module_information_get);
        }
    }

    /**
     * Appends state on a new line unless the view is blank. Empty input is ignored.
     */
    private void fillTransmitStateText(String state) {
        if (TextUtils.isEmpty(state)) {
            return;
        }

        if (TextUtils.isEmpty(mTransmitState.getText().toString().trim())) {
            mTransmitState.setText(state);
        } else {
            mTransmitState.append("\n" + state);
        }
    }

    private void updateProgressBar(int packetNo) {
        visibleView(mProgressBar);
        int percent = calculateUpgradePercent(packetNo);
        mProgressBar.setProgress(percent);
    }

    /**
     * Estimates the percent sent: (packetNo + 1) times mPacketLength, divided by the file size,
     * capped at 100. With 1024-byte packets and a 10240-byte file, packet 4 gives 5120 / 10240,
     * which is 50.
     */
    private int calculateUpgradePercent(int packetNo) {
        if (mUpgradeFileSize <= 0) {
            return 0;
        }

        long packetPosition = (packetNo + 1) * mPacketLength;
        if (packetPosition >= mUpgradeFileSize) {
            return 100;
        } else {
            float percent = ((float) packetPosition / (float) mUpgradeFileSize) * 100;
            return (int) percent;
        }
    }

    @Override
    protected void errorRetryStop() {

    }

    @Override
    protected void denyRetryStop() {

    }

    @Override
    protected void parse3761(String msg, GDW3761 gdw) {

    }

    @Override
    protected void parse698(FrameDlt698 message) {

    }

    /**
     * Timeout for frames sent through framingSend and for the exit request. It holds the frame so
     * it can be resent. The values tested in onTimeout match the func0 used by transferFile (3),
     * clearLoaded (0) and exitInUpgrade (43).
     */
    private class UpgradeTimeoutTask extends PeripheralTimeoutTask {
        private byte[] cmd;

        UpgradeTimeoutTask(byte f1, byte f0, byte[] msg) {
            super(f1, f0);
            this.cmd = msg;
        }

        @Override
        public void onTimeout() {
            LogUtils.iTag(TAG, "f1 -> " + key);
            if (3 == serial) {
                // While the count is 3 or below, the same frame is resent and the count rises.
                // Past 3, the transfer is abandoned, inUpgrade is cleared and mPacketNo returns to
                // 0.
                if (mTransferRetryCount <= 3) {
                    ClientManager.getManager().sendMsg(cmd);
                    scheduleTimeoutTask(this, 30 * 1000);
                    ++mTransferRetryCount;
                    String info = String.format(getStringRes(R.string.retry_timeout_progress),
                            (mPacketNo + 1), mFilePacketTotal, mTransferRetryCount);
                    showProgress(info);
                } else {
                    mTransferRetryCount = 0;
                    dismissProgress();
                    inUpgrade = false;
                    int timeoutPacketNo = mPacketNo;
                    mPacketNo = 0;
                    enableView(R.id.tv_module_upgrade_start);
                    enableView(R.id.tv_module_upgrade_choose_file);
                    enableView(R.id.tv_module_upgrade_module_information_get);
                    // The packet number is shown one-based, so packet index 9 is reported as 10 of
                    // the total.
                    String info = String.format(getStringRes(R.string.end_file_transfer_timeout_with_pkt_no),
                            getStringRes(R.string.file_transfer), (timeoutPacketNo + 1), mFilePacketTotal);
                    showHintDialog(info);
                }
                return;
            }

            if (0 == serial) { // 清除已加载文件
                dismissProgress();
                showHintDialog(String.format(getStringRes(R.string.timeout_reason),
                        getStringRes(R.string.clear_loaded)));
                return;
            }

            // Exit timeouts reuse mTransferRetryCount with the same limit of 3. When the limit is
            // passed, only a failure message is shown.
            if (43 == serial) {
                if (mTransferRetryCount <= 3) {
                    ClientManager.getManager().sendMsg(cmd);
                    scheduleTimeoutTask(this, 3000);
                    ++mTransferRetryCount;
                    String info = String.format(getStringRes(R.string.retry_d_reason_timeout_s),
                            "退出", mTransferRetryCount);
                    showProgress(info);
                } else {
                    mTransferRetryCount = 0;
                    dismissProgress();
                    showHintDialog("退出失败!");
                }
            }
        }
    }

    /**
     * Timeout for the function 0x36 requests made by getHplcModuleInformation. It removes its own
     * entry and always reports a version-read timeout, whatever subfunction was sent.
     */
    private class TimeoutTask extends PeripheralTimeoutTask {

        TimeoutTask(byte func0, byte func1) {
            super(func0, func1);
        }

        @Override
        public void onTimeout() {
            cancelTaskWithKeyThenRemove(Byte.toString(key));
            dismissProgress();
            String info = String.format(getStringRes(R.string.timeout_reason),
                    getStringRes(R.string.get_module_version));
            DialogUtil.showHintDialog(mContext, info, (dialog, which) -> {
                dialog.dismiss();
            });
        }
    }

    /**
     * Fires after the 40-second wait that follows the last packet. It starts a version read with a
     * 30-second timeout, and that reply drives the success check in parsePeripheral.
     */
    private class WaitModuleResetTime extends PeripheralTimeoutTask {
        WaitModuleResetTime(byte func0, byte key) {
            super(func0, key);
        }

        @Override
        public void onTimeout() {
            showProgress(getStringRes(R.string.reading_module_version));
            getHplcModuleInformation((byte) 2, new byte[0], 30 * 1000);
        }
    }

    /**
     * Sets the title, sends the back arrow to the exit dialog, and fills a single-choice baud
     * selector from a resource array. A tapped entry is stored as its value divided by 100, so
     * 9600 becomes 96.
     */
    private void initView() {
        TitleFragment titleFragment = titleFragment(R.id.include_module_upgrade);
        titleFragment.setTitleText(R.string.upgrade_module_cco);
        titleFragment.setPreviousListener(view -> exitInUpgrade());
        List<String> list = Arrays.asList(getResources().getStringArray(R.array.baudrate_chip_upgrade_cco));
        TagAdapter<String> adapter = new TagAdapter<String>(list) {
            @Override
            public View getView(FlowLayout parent, int position, String item) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                TextView view = (TextView) inflater.inflate(R.layout.layout_text_view, parent, false);
                view.setText(String.valueOf(item));
                return view;
            }
        };

        mBaudrateTag.setMaxSelectCount(1);
        mBaudrateTag.setAdapter(adapter);
        mBaudrateTag.setOnTagClickListener((view, position, parent) -> {
            String item = list.get(position);
            mBaudrate = ConvertUtil.int2byte2(Integer.parseInt(item) / 100);
            return true;
        });

        mFileInformation.setTypeface(Typeface.MONOSPACE);
        mModuleInformation.setTypeface(Typeface.MONOSPACE);
    }

    /**
     * Resets all flags and counters. mPacketNo of 0 makes the first transfer start at packet 0.
     */
    private void initData() {
        inUpgrade = false;
        canUpgrade = false;
        transferDone = false;
        upgradeSuccess = false;
        mParser = UpgradeFileParse.parse();
        mPacketNo = 0;
        mTransferRetryCount = 0;
        mPacketLength = PACKET_LENGTH;
    }

    @Override
    public void onBackPressed() {
        // Leaves directly only when no transfer runs, either nothing was sent or the last transfer
        // finished, and the packet number is 0 or at least the last index. Every other case goes
        // through the exit dialog.
        if (!inUpgrade && (mPacketNo <= 0 || transferDone)) {
            if ((mPacketNo <= 0) || (mPacketNo >= mLastPacketNo)) {
                super.onBackPressed();
                return;
            }
        }

        exitInUpgrade();
    }

    private void exitInUpgrade() {
        String title = getStringRes(R.string.upgrade_module_cco);
        String askExit = getStringRes(R.string.ask_exit_module_upgrade_cco);
        String confirm = getStringRes(R.string.confirm);
        String cancel = getStringRes(R.string.cancel);

        DialogUtil.showActionDialog(mContext, title, askExit,
                confirm, (dialog, which) -> {
                    // inUpgrade is cleared before the exit frame goes out, so a late packet
                    // acknowledgement does not send another packet.
                    inUpgrade = false;
                    byte sn = (byte) SEQPeripheral.seq();
                    byte[] msg = createExitMsg(sn);
                    // Passing 43 for both bytes selects the exit branch of UpgradeTimeoutTask,
                    // with the exit frame kept for resending.
                    sendExitTaskMsg(sn, new UpgradeTimeoutTask(
                            (byte) 43,
                            (byte) 43,
                            msg));
                    showHintDialog("正在退出");
                },
                cancel, (dialog, which) -> dialog.dismiss());
    }

}
