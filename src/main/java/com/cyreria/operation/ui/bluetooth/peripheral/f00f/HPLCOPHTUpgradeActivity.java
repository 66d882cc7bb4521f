/*
 * Drives an online upgrade of a connected device over framed peripheral messages, all with
 * function code ONLINE_UPGRADE and a sub-code in f1[1]. The user picks a file, which must parse as
 * an application file. The transmit button sends sub-code 1, and a normal reply splits the payload
 * into 1024-byte packets and sends them one at a time with sub-code 2. Each packet reply names the
 * packet the device accepted, which decides the next send. After the last packet, sub-code 3 sends
 * the packet total and a file CRC, and its reply ends in a reconnect. Every send registers an
 * UpgradeTimeoutTask keyed by the sub-code, which parsePeripheral cancels when the matching reply
 * arrives.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.f00f;

import android.os.Bundle;
import android.text.TextUtils;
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
import com.cyreria.operation.protocol.peripheral.f00f.F00FF105RESULT;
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

import java.io.File;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * 下载 集中器/OP 程序 界面
 *
 */
public class HPLCOPHTUpgradeActivity extends BasicPeripheralActivity {

    private static final String TAG = "HPLC OPHTUpgrade";
    /**
     * Fixed packet size used for splitting, padding the last packet and the progress estimate.
     */
    public static final int PACKET_LENGTH = 1024;

    @BindView(R.id.tv_upgrade_hplc_hardware_prefix)
    TextView mHardwareVersion;
    @BindView(R.id.tv_upgrade_hplc_hardware_version)
    TextView mHardwareDate;

    @BindView(R.id.tv_upgrade_hplc_software_prefix)
    TextView mSoftwareVersion;
    @BindView(R.id.tv_upgrade_hplc_software_version)
    TextView mSoftwareDate;

    @BindView(R.id.tv_upgrade_hplc_file_path)
    TextView mFilePathText;

    @BindView(R.id.ll_upgrade_hplc_file_info_layout)
    View mFileInformationLayout;

    @BindView(R.id.npb_upgrade_module_progress)
    NumberProgressBar mProgressBar;

    private File mUpgradeFile;
    private HPLCOPHTFile mOPHTFile;

    /**
     * Set to PACKET_LENGTH only when the upgrade request succeeds; it is zero until then.
     */
    private int mPacketLength;
    /**
     * Packet count from the last split; mLastPacketNo is always one less, so packet numbers run
     * from 0 to mLastPacketNo.
     */
    private int mFilePacketTotal;
    private int mLastPacketNo;
    /**
     * Packet currently in flight; the timeout task reads it to show a 1-based position to the
     * user.
     */
    private int mPacketNo;
    /**
     * Resends of the current packet after timeouts; transferFile sets it back to 0 for every
     * packet sent.
     */
    private int mTransferRetryCount;
    private List<byte[]> mFileSplitList;

    /**
     * Payload length in bytes, the denominator of the progress percentage.
     */
    private long mTransferFileSize;
    /**
     * True while packets are being sent; it makes back and title navigation ask before leaving,
     * and transferFile sends nothing while it is false.
     */
    private boolean isTransferStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_hplc_module);
        ButterKnife.bind(this);
        initView();
        isTransferStart = false;
        mTransferRetryCount = 0;
    }

    private void initView() {
        TitleFragment titleFragment = (TitleFragment) findFragmentById(R.id.upgrade_hplc_title);
        titleFragment.setTitleText(R.string.op_terminal_upgrade);
        // During a transfer the title back button opens the exit dialog instead of closing, so the
        // device can be told to end its task.
        titleFragment.setPreviousListener(v -> {
            if (isTransferStart) {
                showExitHint();
            } else {
                finish();
            }
        });
    }

    /**
     * 文件选择
     */
    @OnClick(R.id.tv_upgrade_hplc_file_select)
    void chooseUpgradeFile() {
        if (ButtonUtils.isFastDoubleClick(R.id.tv_upgrade_hplc_file_select)) {
            ToastUtils.showShort(R.string.click_too_often);
            return;
        }
        FilePicker filePicker = new FilePicker(this, FilePicker.FILE);
        filePicker.setShowHideDir(false);
        filePicker.setRootPath(FileCacheUtil.getExternalStoragePath());
        filePicker.setFileIcon(getDrawableRes(android.R.drawable.ic_menu_agenda));
        filePicker.setFolderIcon(getDrawableRes(R.mipmap.ic_dir));

        filePicker.setOnFilePickListener(filePath -> {
            if (TextUtils.isEmpty(filePath)) {
                ToastUtils.showLong(R.string.nonexistent_file);
                return;
            }
            mFilePathText.setText(filePath);
            mUpgradeFile = FileCacheUtil.getFileByPath(filePath);
            if (null == mUpgradeFile) {
                ToastUtils.showLong(R.string.nonexistent_file);
                return;
            }
            // Only a file whose header marks it as an application file is accepted; a rejected
            // file clears mUpgradeFile and mOPHTFile.
            mOPHTFile = new HPLCOPHTFile(mUpgradeFile);
            if (!mOPHTFile.isOPHTAppFile()) {
                showHintDialog(getStringRes(R.string.unmatched_op_terminal_upgrade_file));
                mUpgradeFile = null;
                mOPHTFile = null;
                return;
            }
            // Progress is measured against the payload after the 32-byte header, not against the
            // whole file size.
            mTransferFileSize = mOPHTFile.upgradeFile().length;
            showFileInformation();
        });

        filePicker.show();
    }

    private void showFileInformation() {
        visibleView(mFileInformationLayout);

        mSoftwareVersion.setText(getStringRes(R.string.upgrade_new_software_version));
        mSoftwareVersion.append(mOPHTFile.softwareVersionStr());
        mSoftwareDate.setText(getStringRes(R.string.software_version_date));
        mSoftwareDate.append(mOPHTFile.softwareDateStr());

        mHardwareVersion.setText(getStringRes(R.string.upgrade_new_hardware_version));
        mHardwareVersion.append(mOPHTFile.hardwareVersionStr());
        mHardwareDate.setText(getStringRes(R.string.hardware_version_date));
        mHardwareDate.append(mOPHTFile.hardwareDateStr());

    }

    /**
     * 升级请求，输入对应的集中器信息
     */
    @OnClick(R.id.tv_upgrade_hplc_transmit)
    void requestUpgradeState() {
        if (ButtonUtils.isFastDoubleClick(R.id.tv_upgrade_hplc_transmit)) {
            ToastUtils.showShort(R.string.click_too_often);
            return;
        }

        if (mDevice == null) {
            showHintDialog(getStringRes(R.string.first_connect_op_terminal));
            return;
        }

        // The request goes ahead only if a file is selected and its parsed payload is non-empty.
        if (mUpgradeFile == null || mOPHTFile == null || FrameUtil.isEmpty(mOPHTFile.upgradeFile())) {
            showHintDialog(getStringRes(R.string.select_upgrade_file));
            return;
        }

        byte[] hardwareVersion = mOPHTFile.hardwareVersion();
        byte[] softwareVersion = mOPHTFile.softwareVersion();
        if (FrameUtil.isEmpty(hardwareVersion) || FrameUtil.isEmpty(softwareVersion)) {
            ToastUtils.showShort(R.string.empty_version_software_hardware);
            return;
        }
        sendRequestUpgrade(hardwareVersion, softwareVersion);
    }

    /**
     * 升级请求
     */
    private void sendRequestUpgrade(byte[] hardwareVersion, byte[] softwareVersion) {
        ByteBuffer bb = ByteBufferUtil.getByteBuffer(34);
        // Fills a 34-byte buffer with device model, device id, byte-reversed hardware version,
        // hardware date, byte-reversed software version, software date and four zero bytes; the
        // dates are sent in file order.
        bb.put(mDevice.getDeviceModel()).put(mDevice.idBytes()).put(ConvertUtil.bytesReverseOrder(hardwareVersion)).
                put(mOPHTFile.hardwareDate()).put(ConvertUtil.bytesReverseOrder(softwareVersion)).
                put(mOPHTFile.softwareDate()).put(new byte[4]);
        byte[] data = bb.array();

        // Sub-code 1 is the upgrade request; its reply is handled in parsePeripheral, which then
        // starts the split.
        byte[] f1 = new byte[]{Function0.ONLINE_UPGRADE.code(), 1};

        framingSend(f1, data, 1000 * 5L);
    }

    /**
     * 开始下载，输入文件总包数及文件校验
     */
    @OnClick(R.id.tv_upgrade_hplc_start)
    void startHplcUpgrade() {
        if (mDevice == null) {
            showHintDialog(getStringRes(R.string.first_connect_op_terminal));
            return;
        }
        if (mUpgradeFile == null) {
            showHintDialog(getStringRes(R.string.select_upgrade_file));
            return;
        }
        // The CRC here covers the whole selected file, header included, while each packet CRC
        // covers only its padded payload slice.
        byte[] fileBytes = FileCacheUtil.fileToByte(mUpgradeFile);
        int crc16 = Crc16.calcCrc16(fileBytes);
        byte[] crcBytes = ConvertUtil.int2byte2(crc16);
        ByteBuffer bb = ByteBufferUtil.getByteBuffer(2 + 2 + 4);
        // Packet total is the count from the last split, so this only makes sense after a transfer
        // has run; it is also sent automatically once the last packet is confirmed.
        bb.put(ConvertUtil.int2byte2(mFilePacketTotal)).put(crcBytes).put(new byte[4]);
        byte[] data = bb.array();
        byte[] f1 = new byte[]{Function0.ONLINE_UPGRADE.code(), 3};

        framingSend(f1, data, 1000 * 5L);
    }


    private void framingSend(byte[] f1, byte[] data, long responseTimeout) {
        byte seq = (byte) SEQPeripheral.seq();
        byte controlField = new ControlFieldPeripheral().field();
        byte[] cmd = new GDWPeripheral(mDevice.functionConfig(), mDevice.idBytes(), controlField, f1, data, seq).toBytes();

        // The task is keyed by the sub-code, and parsePeripheral cancels it by the same key; it
        // keeps cmd so a packet timeout can resend the exact frame with the same seq.
        UpgradeTimeoutTask task = new UpgradeTimeoutTask(f1[1], seq, cmd);
        sendPeripheralMsg(seq, f1[1], cmd, task, responseTimeout);
    }

    /**
     * 处理下载执行情况返回帧
     *
     * @param msg 返回帧
     */
    @Override
    protected void parsePeripheral(byte[] msg) {
        GDWPeripheral peripheral = MessageParserPeripheral.parsePeripheral(msg);

        if (null == peripheral) {
            showHintDialog(getStringRes(R.string.data_exception));
            return;
        }
        byte f0 = peripheral.fn()[0];
        byte f1 = peripheral.fn()[1];
        LogUtils.iTag(TAG, msg.length + ", f0 - " + f0 + ", f1 - " + f1);

        // Replies with any other function code are ignored and leave pending timeouts running.
        if (Function0.ONLINE_UPGRADE.code() != f0 && Function0.EXIT_TASK.code() != f0) {
            return;
        }
        // Exit replies cancel the task keyed by the function code, while upgrade replies cancel
        // the one keyed by their sub-code.
        if (Function0.EXIT_TASK.code() == f0) {
            cancelTaskWithKeyThenRemove(Byte.toString(f0));
        } else {
            cancelTaskWithKeyThenRemove(Byte.toString(f1));
        }

        byte[] data = peripheral.data();
        if (peripheral.isResponseNormal()) {
            if (Function0.EXIT_TASK.code() == f0) {
                finish();
                return;
            }
            // Upgrade accepted: transfer restarts from packet 0 at the fixed packet size once
            // splitting finishes.
            if (1 == f1) {
                mPacketNo = 0;
                mPacketLength = PACKET_LENGTH;
                splitFile(mPacketLength);
            } else if (2 == f1) {
                F00FF105RESULT result = new F00FF105RESULT(data);
                int currentPacketNo = result.transferredPacketNo();
                updateProgressBar(currentPacketNo);
                // The device reports the packet it accepted; when that is the last one, the
                // transfer is complete and the start command is sent.
                if (currentPacketNo == mLastPacketNo) {
                    dismissProgress();
                    isTransferStart = false;
                    ToastUtils.showShort(R.string.done_transfer_file);
                    enableView(R.id.tv_upgrade_hplc_transmit);
                    enableView(R.id.tv_upgrade_hplc_file_select);

                    startHplcUpgrade();
                } else if (currentPacketNo + 1 < 0 || currentPacketNo + 1 > mLastPacketNo) {
                    enableView(R.id.tv_upgrade_hplc_transmit);
                    enableView(R.id.tv_upgrade_hplc_file_select);
                    dismissProgress();
                    showHintDialog(getStringRes(R.string.data_exception));
                    isTransferStart = false;
                    mPacketNo = 0;
                    goneView(mProgressBar);
                } else {
                    // The next packet is chosen from the device's own count, so with mLastPacketNo
                    // 4 a reply of 2 sends packet 3 even if the app's count differed.
                    mPacketNo = currentPacketNo + 1;
                    transferFile(mPacketNo);
                }
            } else if (3 == f1) {
                String titleStr = getStringRes(R.string.hint);
                String message = getStringRes(R.string.success_upgrade_disconnect);
                DialogUtil.showHintDialog(mContext, titleStr, message, (dialog, which) ->
                        toBluetoothConnectActivity(true, true));
            }
        } else {
            // Error byte -4 resends the current packet as-is, without re-enabling the buttons or
            // counting a retry.
            if (-4 == peripheral.errorByte()) {
                transferFile(mPacketNo);
                return;
            }

            enableView(R.id.tv_upgrade_hplc_transmit);
            enableView(R.id.tv_upgrade_hplc_file_select);

            String err = peripheral.errorMsg();
            if (2 == f1) {
                if (data.length < 3) {
                    err += ", " + getStringRes(R.string.data_exception);
                } else {
                    // For packet replies with at least three data bytes, bytes 1 and 2 are read as
                    // the packet number the device reports, and it is appended to the error text.
                    int currentPacket = ConvertUtil.byte2ToInt(data[1], data[2]);
                    err += ", " + getStringRes(R.string.error_packet_no) + currentPacket;
                }
            }
            dismissProgress();
            showHintDialog(err);
            isTransferStart = false;
            mPacketNo = 0;
            goneView(mProgressBar);
        }

    }

    private void updateProgressBar(int currentPacketNo) {
        if (mProgressBar.getVisibility() != View.VISIBLE) {
            visibleView(mProgressBar);
        }
        int progress = calculateUpgradePercent(currentPacketNo);
        mProgressBar.setProgress(progress);
    }

    private int calculateUpgradePercent(int currentPacketNo) {
        if (mTransferFileSize <= 0) {
            return 0;
        }
        // Counts bytes up to the end of the confirmed packet: with a 5000-byte payload and
        // 1024-byte packets, packet 2 gives 3072 bytes, which is 61 percent, and packet 4 gives
        // 5120, capped at 100.
        long transferSize = (currentPacketNo + 1) * mPacketLength;
        if (transferSize >= mTransferFileSize) {
            return 100;
        }
        return (int) ((float) transferSize / mTransferFileSize * 100);
    }

    /**
     * 分包
     */
    private void splitFile(int packetLength) {
        showProgress(getStringRes(R.string.splitting_file));
        // Splitting runs off the main thread; the callback stores the list and sets the packet
        // count before starting the transfer at mPacketNo.
        SPLUtils.doAsync(new SplitFileByteTask(mOPHTFile.upgradeFile(), packetLength, packetList -> {
            // An empty split leaves the splitting progress dialog as it was and sends nothing.
            if (FrameUtil.isEmpty(packetList)) {
                showHintDialog(getStringRes(R.string.fail_split_file));
                return;
            }
            mFileSplitList = packetList;

            mFilePacketTotal = packetList.size();
            mLastPacketNo = mFilePacketTotal - 1;
            dismissProgress();
            ToastUtils.showShort(R.string.done_split_file);

            startFileTransfer();
        }));
    }

    private void startFileTransfer() {
        if (FrameUtil.isEmpty(mFileSplitList)) {
            showHintDialog(getStringRes(R.string.select_upgrade_file));
            return;
        }
        disableView(R.id.tv_upgrade_hplc_transmit);
        disableView(R.id.tv_upgrade_hplc_file_select);
        isTransferStart = true;
        // mPacketNo is 0 here because the upgrade reply set it just before splitting.
        transferFile(mPacketNo);
    }

    private void transferFile(int packetNo) {
        // The retry count is reset before the isTransferStart check, so even a skipped send clears
        // it.
        mTransferRetryCount = 0;
        if (!isTransferStart) {
            return;
        }
        byte[] dataByte = mFileSplitList.get(packetNo);
        // Only the last packet can be short; it is padded with FrameUtil.arrayFF bytes up to
        // mPacketLength, so a 5000-byte payload's fifth packet of 904 bytes gets 120 padding
        // bytes.
        if (packetNo == mLastPacketNo) {
            int dataLen = dataByte.length;
            if (dataLen != mPacketLength) {
                ByteBuffer bb = ByteBufferUtil.getByteBuffer(mPacketLength);
                bb.put(dataByte);
                bb.put(FrameUtil.arrayFF(mPacketLength - dataLen));
                dataByte = bb.array();
            }
        }
        // The CRC is computed over the padded packet, so it matches the bytes actually sent.
        byte[] crcBytes = ConvertUtil.int2byte2(Crc16.calcCrc16(dataByte));
        // Frame data is total count, packet number and packet length as two bytes each, then the
        // packet bytes and their CRC: 1032 bytes at the default size.
        ByteBuffer bb = ByteBufferUtil.getByteBuffer(2 + 2 + 2 + mPacketLength + 2);
        bb.put(ConvertUtil.int2byte2(mFilePacketTotal)).put(ConvertUtil.int2byte2(packetNo)).put(ConvertUtil.int2byte2(mPacketLength)).put(dataByte).put(crcBytes);
        byte[] data = bb.array();
        byte[] f1 = new byte[]{Function0.ONLINE_UPGRADE.code(), 2};

        // Packets get a 30-second reply window against 5 seconds for the request and start
        // commands.
        framingSend(f1, data, 1000 * 30L);
    }

    /**
     * Timeout handler for one sent frame; key holds the sub-code it was created with, or 0x2B for
     * the exit message.
     */
    private class UpgradeTimeoutTask extends PeripheralTimeoutTask {


        private byte[] cmd;

        UpgradeTimeoutTask(byte f1, byte seq, byte[] cmd) {
            super(f1, seq);
            this.cmd = cmd;
        }

        @Override
        public void onTimeout() {
            LogUtils.iTag(TAG, "f1 -> " + key);
            cancelTaskWithKeyThenRemove(Byte.toString(key));
            String reason = String.format(getStringRes(R.string.timeout_reason), queryDes(key));
            // Only packet sends are retried, and other timeouts just report which step failed.
            if (2 == key) {
                // The check runs before the increment, so a packet is resent four times before the
                // transfer is abandoned.
                if (mTransferRetryCount <= 3) {
                    // Resends the stored frame instead of calling framingSend, so the seq and bytes
                    // match the first attempt, and waits for its reply again.
                    sendPeripheralMsg(serial, key, cmd, this, 1000 * 30L);
                    mTransferRetryCount++;
                    String progressStr = getStringRes(R.string.retry_timeout_progress);
                    progressStr = String.format(progressStr, (mPacketNo + 1), mFilePacketTotal, mTransferRetryCount);
                    showProgress(progressStr);
                } else {
                    dismissProgress();
                    isTransferStart = false;
                    mTransferRetryCount = 0;
                    enableView(R.id.tv_upgrade_hplc_transmit);
                    enableView(R.id.tv_upgrade_hplc_file_select);
                    String message = getStringRes(R.string.end_file_transfer_timeout_with_pkt_no);
                    message = String.format(message, reason, (mPacketNo + 1), mFilePacketTotal);
                    showHintDialog(message);
                }
            } else {
                dismissProgress();
                showHintDialog(reason);
            }
        }

        private String queryDes(byte f1) {
            if (1 == f1) {
                return getStringRes(R.string.upgrade_request);
            } else if (2 == f1) {
                return getStringRes(R.string.file_transfer);
            } else if (3 == f1) {
                return getStringRes(R.string.upgrade_start);
            } else if (Function0.EXIT_TASK.code() == f1) {
                return getStringRes(R.string.exit);
            } else {
                return "";
            }
        }
    }

    /**
     * 显示退出提示
     */
    private void showExitHint() {
        String title = getStringRes(R.string.file_transfer);
        String content = getStringRes(R.string.ask_exit_reason_file_transfer);
        DialogUtil.showActionDialog(mContext, title, content, getStringRes(R.string.confirm),
                (dialog, which) -> {
                    // The flag is cleared before the exit message so no further packets are sent
                    // while the activity closes.
                    isTransferStart = false;
                    byte seq = (byte) SEQPeripheral.seq();
                    sendExitTaskMsg(seq, new UpgradeTimeoutTask(Function0.EXIT_TASK.code(), seq, new byte[0]));
                    finish();
                }, getStringRes(R.string.cancel), (dialog, which) -> dialog.dismiss());
    }

    @Override
    public void onBackPressed() {
        // A running transfer needs the exit dialog so the device is told to stop; otherwise the
        // keyboard is hidden before the normal back handling.
        if (isTransferStart) {
            showExitHint();
        } else {
            KeyboardUtils.hideSoftInput(this);
            super.onBackPressed();
        }
    }
}
