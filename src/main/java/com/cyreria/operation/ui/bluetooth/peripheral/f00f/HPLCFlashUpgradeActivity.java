/*
 * Drives a Flash upgrade of a connected peripheral over the peripheral frame protocol. The user
 * picks a flash number from 0 to 3 and an upgrade file, which HPLCOPHTFile reads for version, date
 * and payload. The transmit button checks that file and flash match, then sends an upgrade request
 * (fn 4). Depending on the reply, the payload is split off the main thread and sent as fn 5
 * frames, one at a time. parsePeripheral sends each next packet only after the device acknowledges
 * the previous one. Every frame goes out through framingSend with an UpgradeTimeoutTask, and
 * isTransferStart, mPacketNo and mPacketLength hold the shared transfer state.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.f00f;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.qqtheme.framework.picker.FilePicker;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.cyreria.operation.R;
import com.cyreria.operation.cache.FileCacheUtil;
import com.cyreria.operation.cache.SplitFileByteTask;
import com.cyreria.operation.frame.parse.MessageParserPeripheral;
import com.cyreria.operation.protocol.peripheral.ControlFieldPeripheral;
import com.cyreria.operation.protocol.peripheral.GDWPeripheral;
import com.cyreria.operation.protocol.peripheral.SEQPeripheral;
import com.cyreria.operation.protocol.peripheral.f00f.F00FF104RESULT;
import com.cyreria.operation.protocol.peripheral.f00f.F00FF105RESULT;
import com.cyreria.operation.protocol.peripheral.f00f.F00FF106RESULT;
import com.cyreria.operation.protocol.peripheral.function.Function0;
import com.cyreria.operation.protocol.util.ByteBufferUtil;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.TitleFragment;
import com.cyreria.operation.ui.bluetooth.BasicPeripheralActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.task.PeripheralTimeoutTask;
import com.cyreria.operation.ui.bluetooth.utils.Crc16;
import com.cyreria.operation.ui.debug.utils.KeyboardUtils;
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

/**
 * 高级功能->Flash升级主页
 */
public class HPLCFlashUpgradeActivity extends BasicPeripheralActivity {
    private static final String TAG = "UpgradeFlash";
    /**
     * Default packet payload size in bytes for a fresh transfer; a resumed transfer uses the
     * length the device reports instead.
     */
    public static final int PACKET_LENGTH = 1024;
    @BindView(R.id.et_upgrade_flash_version)
    TextView mVersionEdit;
    @BindView(R.id.et_upgrade_flash_date)
    TextView mDateEdit;
    @BindView(R.id.tv_upgrade_flash_file_path)
    TextView mFilePathText;
    @BindView(R.id.ll_upgrade_flash_file_info_layout)
    View mFileInformationLayout;
    @BindView(R.id.npb_upgrade_flash_progress)
    NumberProgressBar mProgressBar;
    private File mUpgradeFile;
    /**
     * 升级读取的文件
     */
    private HPLCOPHTFile mOPHTFile;
    /**
     * 文件分割后的包列表
     */
    private List<byte[]> mFileSplitList;
    /**
     * 分割后的包数
     */
    private int mFilePacketTotal;
    /**
     * 文件传输中最后一个包
     */
    private int mLastPacketNo;
    /**
     * 升级文件大小
     */
    private long mTransferFileSize;
    /**
     * 选择的Flash编号(0~3)，未选择时大于3
     */
    private byte mFlashNo;
    /**
     * 文件传输的包号
     */
    private int mPacketNo;
    /**
     * 发送串口包的包长
     */
    private int mPacketLength;
    /**
     * True from startFileTransfer until the last packet is acknowledged or the transfer fails.
     * transferFile sends nothing while it is false, and both back actions ask for confirmation
     * while it is true.
     */
    private boolean isTransferStart;
    /**
     * Counts timeout resends of the current packet; transferFile resets it to 0 whenever it sends
     * a packet afresh.
     */
    private int mTransferRetryCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_flash);
        ButterKnife.bind(this);
        initView();
        // 10 is above 3, so it marks that no flash has been picked yet; query and transmit both
        // refuse to run until a tag click sets it.
        mFlashNo = (byte) 10;
        isTransferStart = false;
        mTransferRetryCount = 0;
    }

    private void initView() {
        TitleFragment titleFragment = (TitleFragment) findFragmentById(R.id.upgrade_flash_title);
        titleFragment.setTitleText(R.string.upgrade_flash);
        // The title back arrow follows the same rule as onBackPressed: while a transfer is
        // running, it asks for confirmation before leaving.
        titleFragment.setPreviousListener(view -> {
            if (isTransferStart) {
                showExitHint();
            } else {
                KeyboardUtils.hideSoftInput(this);
                finish();
            }
        });

        TagFlowLayout flashNo = findViewById(R.id.tfl_serial_parameter_baudrate);
        List<String> flashList = Arrays.asList(getStringArrayRes(R.array.flash_no));
        TagAdapter<String> flashNoAdapter = new TagAdapter<String>(flashList) {
            @Override
            public View getView(FlowLayout parent, int position, String data) {
                TextView tv = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_text_view, parent, false);
                tv.setText(String.valueOf(data));
                return tv;
            }
        };
        // Single selection; the clicked tag position becomes the flash number put into every later
        // frame.
        flashNo.setMaxSelectCount(1);
        flashNo.setAdapter(flashNoAdapter);
        flashNo.setOnTagClickListener((view, position, parent) -> {
            mFlashNo = (byte) position;
            return true;
        });
    }

    /**
     * 读取版本日期
     */
    @OnClick(R.id.tv_upgrade_flash_state)
    void queryVersionInformation() {
        if (ButtonUtils.isFastDoubleClick(R.id.tv_upgrade_flash_state)) {
            ToastUtils.showShort(R.string.click_too_often);
            return;
        }
        if (mDevice == null) {
            showHintDialog(getStringRes(R.string.first_connect_op_terminal));
            return;
        }
        if (mFlashNo > 3) {
            showHintDialog(getStringRes(R.string.select_flash));
            return;
        }
        // fn 6 asks the device for the version and date of the chosen flash; parsePeripheral shows
        // the reply in a dialog.
        byte[] afn = {Function0.ONLINE_UPGRADE.code(), (byte) 6};
        byte[] dataDomain = {mFlashNo};
        framingSend(afn, dataDomain, 30_000L);
    }

    @OnClick(R.id.tv_upgrade_flash_file_select)
    void chooseUpgradeFile() {
        if (ButtonUtils.isFastDoubleClick(R.id.tv_upgrade_flash_file_select)) {
            ToastUtils.showShort(R.string.click_too_often);
            return;
        }
        FilePicker picker = new FilePicker(this, FilePicker.FILE);
        picker.setShowHideDir(false);
        picker.setRootPath(FileCacheUtil.getExternalStoragePath());
        picker.setFileIcon(getDrawableRes(android.R.drawable.ic_menu_agenda));
        picker.setFolderIcon(getDrawableRes(R.mipmap.ic_dir));
        picker.setOnFilePickListener(filePath -> {
            if (TextUtils.isEmpty(filePath)) {
                ToastUtils.showLong(R.string.nonexistent_config_file);
                return;
            }
            mFilePathText.setText(filePath);
            // The path text is shown even if the file cannot be resolved, but mOPHTFile and the
            // size are set only when it is.
            mUpgradeFile = FileCacheUtil.getFileByPath(filePath);
            if (mUpgradeFile == null) {
                ToastUtils.showLong(R.string.nonexistent_file);
                return;
            }
            mOPHTFile = new HPLCOPHTFile(mUpgradeFile);
            // Size of the payload alone; calculateUpgradePercent divides by it.
            mTransferFileSize = mOPHTFile.upgradeFile().length;
            visibleView(mFileInformationLayout);
            mVersionEdit.setText(mOPHTFile.softwareVersionStr());
            mDateEdit.setText(mOPHTFile.softwareDateStr());
        });
        picker.show();
    }

    /**
     * 请求是否能够升级，判断是否开始文件分割
     */
    @OnClick(R.id.tv_upgrade_flash_transmit)
    void requestUpgradeState() {
        if (ButtonUtils.isFastDoubleClick(R.id.tv_upgrade_flash_transmit)) {
            ToastUtils.showShort(R.string.click_too_often);
            return;
        }
        if (mDevice == null) {
            showHintDialog(getStringRes(R.string.first_connect_op_terminal));
            return;
        }
        if (mFlashNo > 3) {
            showHintDialog(getStringRes(R.string.select_flash));
            return;
        }
        if (mUpgradeFile == null || mOPHTFile == null) {
            showHintDialog(getStringRes(R.string.select_upgrade_file));
            return;
        }
        // 校验升级文件与flash是否匹配
        if (mFlashNo == (byte) 0 && !mOPHTFile.isOPHTStaFile()) {
            showHintDialog(getStringRes(R.string.unmatched_flash0_upgrade_file));
            mOPHTFile = null;
            mUpgradeFile = null;
            return;
        }
        if (mFlashNo == (byte) 1 && !mOPHTFile.isOPHTCcoFile()) {
            showHintDialog(getStringRes(R.string.unmatched_flash1_upgrade_file));
            mOPHTFile = null;
            mUpgradeFile = null;
            return;
        }
        if (mFlashNo == (byte) 2 && !mOPHTFile.isOPHTYzxFile()) {
            showHintDialog(getStringRes(R.string.unmatched_flash2_upgrade_file));
            mOPHTFile = null;
            mUpgradeFile = null;
            return;
        }
        if (mFlashNo == (byte) 3 && !mOPHTFile.isOPHTJkqFile()) {
            showHintDialog(getStringRes(R.string.unmatched_flash3_upgrade_file));
            mOPHTFile = null;
            mUpgradeFile = null;
            return;
        }
        requestFlashUpgradeState();
    }

    /**
     * 文件分割
     */
    private void splitFile(int packetLength) {
        showProgress(getStringRes(R.string.splitting_file));
        // On success the callback stores the packets and their count, then starts sending from
        // mPacketNo, which the caller must set before calling this.
        SPLUtils.doAsync(new SplitFileByteTask(mOPHTFile.upgradeFile(), packetLength, fileSplitList -> {
            if (FrameUtil.isEmpty(fileSplitList)) {
                showHintDialog(getStringRes(R.string.fail_split_file));
            } else {
                mFileSplitList = fileSplitList;
                mFilePacketTotal = mFileSplitList.size();
                // Index of the final packet; it decides when to pad, when to add the whole-file
                // CRC and when the transfer is done.
                mLastPacketNo = mFilePacketTotal - 1;
                dismissProgress();
                ToastUtils.showShort(R.string.done_split_file);
                startFileTransfer();
            }
        }));
    }

    /**
     * 开启文件传输
     */
    private void startFileTransfer() {
        if (FrameUtil.isEmpty(mFileSplitList)) {
            showHintDialog(getStringRes(R.string.select_upgrade_file));
            return;
        }
        // The buttons stay disabled until the transfer ends, so the file and the packet list
        // cannot change mid-transfer.
        toggleButtonEnable(false);
        isTransferStart = true;
        transferFile(mPacketNo);
    }

    private void toggleButtonEnable(boolean enable) {
        if (enable) {
            enableView(R.id.tv_upgrade_flash_transmit);
            enableView(R.id.tv_upgrade_flash_file_select);
        } else {
            disableView(R.id.tv_upgrade_flash_transmit);
            disableView(R.id.tv_upgrade_flash_file_select);
        }
    }

    /**
     * 文件传输
     *
     * @param packetNo 包的索引
     */
    private void transferFile(final int packetNo) {
        // Every fresh send of a packet starts its timeout retry count at zero.
        mTransferRetryCount = 0;
        if (!isTransferStart) {
            return;
        }
        byte[] filePacket = mFileSplitList.get(packetNo);
        // Every packet but the last carries FF FF in the whole-file CRC slot.
        byte[] upgradeFileCRC = {(byte) 0xFF, (byte) 0xFF};
        if (packetNo == mLastPacketNo) {
            // 最后一包需计算整个文件的CRC16
            int filePacketLength = filePacket.length;
            // Example: a 2500-byte payload at 1024 bytes gives 3 packets. The last one holds 452
            // bytes and gets 572 bytes of 0xFF, so every packet has the declared length.
            if (filePacketLength != mPacketLength) {
                // 最后一包不足包长补0xFF
                ByteBuffer byteBuffer = ByteBufferUtil.getByteBuffer(mPacketLength);
                byteBuffer.put(filePacket);
                byteBuffer.put(FrameUtil.arrayFF(mPacketLength - filePacketLength));
                filePacket = byteBuffer.array();
            }
            // The whole-file CRC covers the unpadded payload, not the padded packets.
            int crc16 = Crc16.calcCrc16(mOPHTFile.upgradeFile());
            upgradeFileCRC = ConvertUtil.int2byte2(crc16);
        }
        int crc16 = Crc16.calcCrc16(filePacket);
        byte[] filePacketCRC = ConvertUtil.int2byte2(crc16);
        // Layout: flash number (1), packet total (2), packet index (2), packet length (2), packet
        // data, packet CRC (2), file CRC (2). With 1024-byte packets that is 1035 bytes.
        ByteBuffer byteBuffer = ByteBufferUtil.getByteBuffer(mPacketLength + 7 + 2 + 2);
        byteBuffer.put(mFlashNo).put(ConvertUtil.int2byte2(mFilePacketTotal))
                .put(ConvertUtil.int2byte2(packetNo)).put(ConvertUtil.int2byte2(mPacketLength))
                .put(filePacket).put(filePacketCRC).put(upgradeFileCRC);
        byte[] dataDomain = byteBuffer.array();
        byte[] afn = {Function0.ONLINE_UPGRADE.code(), (byte) 5};
        framingSend(afn, dataDomain, 30_000L);
    }

    /**
     * 系统报文组帧封装
     *
     * @param afn         数据单元标识
     * @param dataDomain  数据域
     * @param timeoutMsec 超时定时器
     */
    private void framingSend(byte[] afn, byte[] dataDomain, long timeoutMsec) {
        // Each frame gets a new sequence number, which also goes to the timeout task and to
        // sendPeripheralMsg.
        byte seq = (byte) SEQPeripheral.seq();
        ControlFieldPeripheral control = new ControlFieldPeripheral();
        byte field = control.field();
        GDWPeripheral gdw = new GDWPeripheral(mDevice.functionConfig(), mDevice.idBytes(), field, afn, dataDomain, seq);
        byte[] frame = gdw.toBytes();

        // 发送报文，并设置超时任务
        PeripheralTimeoutTask task = new UpgradeTimeoutTask(afn[1], seq, frame);
        sendPeripheralMsg(seq, afn[1], frame, task, timeoutMsec);
    }

    /**
     * 请求升级
     */
    private void requestFlashUpgradeState() {
        byte[] versionCode = mOPHTFile.softwareVersion();
        byte[] versionDate = mOPHTFile.softwareDate();
        // The request cannot be built without both fields, so nothing is sent.
        if (FrameUtil.isEmpty(versionCode) || FrameUtil.isEmpty(versionDate)) {
            ToastUtils.showShort(R.string.empty_software_version_date);
            return;
        }
        ByteBuffer byteBuffer = ByteBufferUtil.getByteBuffer(30);
        // Device model, device id and flash number, then version and date with their byte order
        // reversed, followed by four zero bytes.
        byteBuffer.put(mDevice.getDeviceModel()).put(mDevice.idBytes()).put(mFlashNo)
                .put(ConvertUtil.bytesReverseOrder(versionCode)).put(ConvertUtil.bytesReverseOrder(versionDate))
                .put(new byte[4]);
        byte[] dataDomain = byteBuffer.array();
        byte[] afn = {Function0.ONLINE_UPGRADE.code(), (byte) 4};
        // The upgrade request uses a 10-second timeout, shorter than the 30 seconds used for
        // packet and version frames.
        framingSend(afn, dataDomain, 10_000L);
    }

    @Override
    protected void parsePeripheral(byte[] message) {
        GDWPeripheral peripheral = MessageParserPeripheral.parsePeripheral(message);
        if (peripheral == null) {
            showHintDialog(getStringRes(R.string.data_exception));
            return;
        }
        byte afn = peripheral.fn()[0];
        byte fn = peripheral.fn()[1];
        LogUtils.iTag(TAG, message.length + ", f0 - " + afn + ", f1 - " + fn);
        // The pending timeout for this fn is cancelled before the afn filter, so any reply stops
        // it.
        cancelTaskWithKeyThenRemove(Byte.toString(fn));
        if (Function0.ONLINE_UPGRADE.code() != afn && Function0.EXIT_TASK.code() != afn) {
            return;
        }
        byte[] data = peripheral.data();
        if (peripheral.isResponseNormal()) {
            dismissProgress();
            if (Function0.EXIT_TASK.code() == afn) {
                finish();
            } else if (4 == fn) {
                final F00FF104RESULT f00FF104RESULT = new F00FF104RESULT(data);
                if (f00FF104RESULT.isFlashBusy()) {
                    showHintDialog(getStringRes(R.string.busy_flash));
                } else if (f00FF104RESULT.inUpgrading()) {
                    showHintDialog(getStringRes(R.string.upgrading) + "!");
                } else if (f00FF104RESULT.isLatestVersion()) {
                    showHintDialog(getStringRes(R.string.latest_version_already));
                } else if (f00FF104RESULT.containsUpgradeTask()) {
                    showTransferAction(f00FF104RESULT);
                } else if (f00FF104RESULT.needUpgradeTask()) {
                    // A new transfer starts at packet 0 with the default packet length.
                    mPacketNo = 0;
                    mPacketLength = PACKET_LENGTH;
                    splitFile(mPacketLength);
                }
            } else if (5 == fn) {
                F00FF105RESULT result = new F00FF105RESULT(data);
                // The device reports which packet it stored, and the next packet sent is that
                // index plus one. Progress therefore follows the device's count, not a local one.
                int packetNo = result.transferredPacketNo();
                updateProgressBar(packetNo);
                if (packetNo == mLastPacketNo) { // 传输结束
                    isTransferStart = false;
                    showHintDialog(getStringRes(R.string.done_transfer_file) + "!");
                    toggleButtonEnable(true);
                } else {
                    mPacketNo = packetNo + 1;
                    transferFile(mPacketNo);
                }
            } else if (6 == fn) {
                F00FF106RESULT result = new F00FF106RESULT(data);
                DialogUtil.showHintDialog(mContext, getStringRes(R.string.version_flash), result.toString(), (dialog, which) -> dialog.dismiss());
            }
        } else {
            // An error byte of -4 resends the current packet and keeps the transfer running. Each
            // such reply triggers another resend, and no limit on these is kept here.
            if (-4 == peripheral.errorByte()) {
                transferFile(mPacketNo); // 继续重试
                return;
            }
            toggleButtonEnable(true);
            String errorMsg = peripheral.errorMsg();
            // For a packet reply, bytes 1 and 2 of the data hold the failing packet number, so at
            // least 3 bytes are needed to read it.
            if (5 == fn) {
                if (data.length < 3) {
                    errorMsg = errorMsg + ", " + getStringRes(R.string.data_exception);
                } else {
                    int packetNo = ConvertUtil.byte2ToInt(data[1], data[2]);
                    errorMsg = errorMsg + ", " + getStringRes(R.string.error_packet_no) + packetNo;
                }
            }
            dismissProgress();
            showHintDialog(errorMsg);
            // Any other error ends the transfer and resets it to packet 0, so the next transmit
            // starts again from the upgrade request.
            isTransferStart = false;
            mPacketNo = 0;
            goneView(mProgressBar);
        }
    }

    /**
     * Timeout handler for one sent frame; it keeps the frame bytes so the same frame can be
     * resent.
     */
    private class UpgradeTimeoutTask extends PeripheralTimeoutTask {
        private byte[] cmd;

        UpgradeTimeoutTask(byte fn, byte seq, byte[] cmd) {
            super(fn, seq);
            this.cmd = cmd;
        }

        @Override
        public void onTimeout() {
            LogUtils.iTag(TAG, "f1 -> " + key);
            cancelTaskWithKeyThenRemove(Byte.toString(key));
            if (5 == key) {
                // Resends while the count is 0 to 3, which allows up to four resends before the
                // transfer is abandoned. The progress text shows the packet as a 1-based number.
                if (mTransferRetryCount <= 3) {
                    sendPeripheralMsg(serial, key, cmd, this, 30_000L);
                    mTransferRetryCount++;
                    String info = getStringRes(R.string.retry_timeout_progress);
                    showProgress(String.format(info, mPacketNo + 1, mFilePacketTotal, mTransferRetryCount));
                } else {
                    // 超过重试次数
                    mTransferRetryCount = 0;
                    dismissProgress();
                    isTransferStart = false;
                    toggleButtonEnable(true);
                    String info = getStringRes(R.string.end_file_transfer_timeout_with_pkt_no);
                    showHintDialog(String.format(info, queryDes(key), mPacketNo + 1, mFilePacketTotal));
                }
            } else {
                dismissProgress();
                showHintDialog(String.format(getStringRes(R.string.timeout_reason), queryDes(key)));
            }
        }

        /**
         * Maps an fn number to its text for timeout messages.
         */
        private String queryDes(byte secondFn) {
            if (1 == secondFn) {
                return getStringRes(R.string.exit);
            } else if (4 == secondFn) {
                return getStringRes(R.string.upgrade_request_flash);
            } else if (5 == secondFn) {
                return getStringRes(R.string.file_transfer_flash);
            }
            return "";
        }
    }

    /**
     * 更新进度条
     *
     * @param packetNo 文件传输进行的包的索引
     */
    private void updateProgressBar(final int packetNo) {
        if (mProgressBar.getVisibility() != View.VISIBLE) {
            visibleView(mProgressBar);
        }
        int percentage = calculateUpgradePercent(packetNo);
        mProgressBar.setProgress(percentage);
    }

    /**
     * 根据已传包的索引计算传输的百分比
     *
     * @param packetNo 当前传输的包的索引
     * @return 返回百分比整数
     */
    private int calculateUpgradePercent(int packetNo) {
        // Returns 0 instead of dividing by zero when no file size is known.
        if (mTransferFileSize <= 0) {
            return 0;
        }
        // Assumes every acknowledged packet is full length. Example: a 2500-byte payload at
        // 1024-byte packets gives 40 after packet 0 (1024/2500 = 40.96, truncated) and 81 after
        // packet 1. After packet 2 the 3072 bytes reach the file size, so the result is 100.
        int transferredTotalLength = (packetNo + 1) * mPacketLength;
        if (transferredTotalLength >= mTransferFileSize) {
            return 100;
        }
        return (int) (transferredTotalLength / (float) mTransferFileSize * 100);
    }

    /**
     * 存在未完成的传输任务时，询问继续传输或重新传输
     *
     * @param f00FF104RESULT 升级查询内容
     */
    private void showTransferAction(final F00FF104RESULT f00FF104RESULT) {
        String content = getStringRes(R.string.ask_transfer_continue);
        DialogUtil.showActionDialog(mContext,
                getStringRes(R.string.hint),
                content,
                getStringRes(R.string.transfer_continue),
                (dialog, which) -> {
                    // 从已传输的包继续传输
                    mPacketNo = f00FF104RESULT.transferredPacketNo();
                    mPacketLength = f00FF104RESULT.packetLength();
                    splitFile(mPacketLength);
                },
                getStringRes(R.string.transfer_again),
                (dialog, which) -> {
                    // Transfer again restarts from packet 0 with the default length.
                    mPacketNo = 0;
                    mPacketLength = PACKET_LENGTH;
                    splitFile(mPacketLength);
                }
        );
    }

    /**
     * 退出传输文件提示
     */
    private void showExitHint() {
        String content = getStringRes(R.string.ask_exit_reason_file_transfer);
        DialogUtil.showActionDialog(mContext,
                getStringRes(R.string.file_transfer),
                content,
                getStringRes(R.string.confirm),
                (dialog, which) -> {
                    // The flag is cleared first so no further packet is sent. An exit-task frame
                    // with its own timeout task goes out, and the screen closes without waiting
                    // for the reply.
                    isTransferStart = false;
                    byte seq = (byte) SEQPeripheral.seq();
                    sendExitTaskMsg(seq, new UpgradeTimeoutTask((byte) 1, seq, new byte[0]));
                    finish();
                },
                getStringRes(R.string.cancel),
                (dialog, which) -> dialog.dismiss()
        );
    }

    @Override
    public void onBackPressed() {
        // While a transfer is running, leaving needs confirmation.
        if (isTransferStart) {
            showExitHint();
        } else {
            KeyboardUtils.hideSoftInput(this);
            super.onBackPressed();
        }
    }

}
