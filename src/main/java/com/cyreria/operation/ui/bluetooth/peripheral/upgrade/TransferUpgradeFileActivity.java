/*
 * Lets the user pick an upgrade image, checks and classifies it, splits it into fixed-size packets
 * and sends them one at a time to a peripheral, moving on only when the device acknowledges the
 * packet before. Picking a file fills mTransferFile and mParsedFile. The start button checks them,
 * splits the file asynchronously, and then transferFile frames packet mPacketNo. parsePeripheral
 * handles each reply: a normal acknowledgement reports the packet number received, which drives
 * the progress bar and the next send. Errors, the final timeout or the last acknowledgement reset
 * mPacketNo to zero and re-enable the buttons, while inTransfer gates further sends and the exit
 * prompt.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.upgrade;

import android.os.Bundle;
import android.text.TextUtils;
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
import com.cyreria.operation.frame.parse.MessageParserPeripheral;
import com.cyreria.operation.protocol.peripheral.ControlFieldPeripheral;
import com.cyreria.operation.protocol.peripheral.GDWPeripheral;
import com.cyreria.operation.protocol.peripheral.SEQPeripheral;
import com.cyreria.operation.protocol.peripheral.f00f.F00FF108RESULT;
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
import com.cyreria.operation.ui.bluetooth.utils.Crc16;
import com.cyreria.operation.ui.debug.utils.KeyboardUtils;
import com.cyreria.operation.utils.DialogUtil;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.SPLUtils;
import com.cyreria.operation.utils.ToastUtils;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.List;

public class TransferUpgradeFileActivity extends BasicPeripheralActivity {

    private static final String TAG = "TransferUpgradeFile";

    /**
     * Payload size of every packet in bytes. The last packet is padded to this length, so the
     * device always receives bodies of the same size.
     */
    public static final int PACKET_LENGTH = 1024;

    @BindView(R.id.tv_transfer_upgrade_file_path)
    TextView mFilePath;
    @BindView(R.id.tv_transfer_upgrade_file_information)
    TextView mFileInformation;
    @BindView(R.id.npb_transfer_upgrade_file_progress)
    NumberProgressBar mProgressBar;

    private File mTransferFile;
    private long mTransferFileSize;

    private UpgradeFileParse mParser;
    private UpgradeFile mParsedFile;

    /**
     * Filled by the asynchronous split callback. Index i holds packet i, and a null or empty list
     * blocks any send.
     */
    private List<byte[]> mFileSplitList;
    /** 总包数 */
    private int mFilePacketTotal;
    /** 最后一包的序号(offset by zero) */
    private int mLastPacketNo;
    /**
     * Set from PACKET_LENGTH in initData and used for splitting, padding, the length field of each
     * frame and the progress estimate.
     */
    private int mPacketLength;
    /** 当前传输的包序号(offset by zero) */
    private int mPacketNo;
    /** 是否正在传输文件 */
    private boolean inTransfer;
    /** 传输重试次数 */
    private int mTransferRetryCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_hplc_module_upgrade_file);
        ButterKnife.bind(this);
        initView();
        initData();
    }

    @OnClick(R.id.tv_transfer_upgrade_file_select)
    void chooseFile() {
        FilePicker picker = new FilePicker(this, 1);
        picker.setShowHideDir(false);
        picker.setRootPath(StorageUtils.getExternalRootPath());
        picker.setFileIcon(getDrawableRes(android.R.drawable.ic_menu_agenda));
        picker.setFolderIcon(getDrawableRes(R.mipmap.ic_dir));
        // The path is shown before it is checked, so a rejected file still appears in mFilePath.
        picker.setOnFilePickListener(path -> {
            if (TextUtils.isEmpty(path)) {
                return;
            }
            mFilePath.setText(path);
            mTransferFile = FileCacheUtil.getFileByPath(path);
            if (!checkFile(mTransferFile)) {
                mTransferFile = null;
                return;
            }
            mTransferFileSize = FileCacheUtil.getFileLength(mTransferFile);
            mParsedFile = new UpgradeFile(mTransferFile);
            SimpleUpgradeFile sff = mParser.staFileInformation(mParsedFile);
            byte upgradeType = sff.upgradeType();
            // Upgrade types 42 and 43 are refused here. The parser's description is shown and the
            // selection is cleared, so requestTransfer then finds a null file and asks for a new
            // one.
            if (upgradeType == 42 ||
                    upgradeType == 43) {
                showHintDialog(sff.fileDesc());
                mFilePath.setText("");
                goneView(mFileInformation);
                mTransferFile = null;
            } else {
                fillFileInformation(sff);
            }
        });
        picker.show();
    }

    /**
     * Runs two checks in order: basic validity first, then whether the file matches what the
     * parser expects. Each failure shows the parser's own reason and returns false.
     */
    private boolean checkFile(File file) {
        if (!mParser.isValidFile(file)) {
            showHintDialog(mParser.fileValidReason(file));
            return false;
        }
        MatchUpgradeFile muf = mParser.matchUpgradeFile(file);
        if (!muf.isMatch()) {
            showHintDialog(muf.unmatchedReason());
        }
        return muf.isMatch();
    }

    /**
     * Builds "name, size: N" and then appends the parser's file and version descriptions directly.
     * N is the raw byte count from mTransferFileSize.
     */
    private void fillFileInformation(SimpleUpgradeFile sff) {
        visibleView(mFileInformation);
        mFileInformation.setText(mTransferFile.getName());
        mFileInformation.append(", ");
        mFileInformation.append(getStringRes(R.string.file_size));
        mFileInformation.append(": ");
        mFileInformation.append(mTransferFileSize + "");
        mFileInformation.append(sff.fileDesc());
        mFileInformation.append(sff.versionDesc());
    }

    @OnClick(R.id.tv_transfer_upgrade_file_start)
    void requestTransfer() {
        if (isStaOrCcoFile()) {
            splitFile(mPacketLength);
        }
    }

    /**
     * Needs a selected and parsed file that is a CCO or STA image. An STA image must also carry
     * one of the four CPU0, PZ, CPU1 or Nin1 flags, while a CCO image passes with no further
     * check.
     */
    private boolean isStaOrCcoFile() {
        if (mTransferFile == null || mParsedFile == null) {
            ToastUtils.showShort(R.string.select_upgrade_file);
            return false;
        }
        boolean isCCOFile = mParsedFile.fileCCO();
        boolean isStaFile = mParsedFile.fileSTA();
        if (!isCCOFile && !isStaFile) {
            showHintDialog(getStringRes(R.string.select_again_not_cco_sta_file));
            return false;
        }
        if (isStaFile) {
            boolean isStaCpu = mParsedFile.staCPU0();
            isStaCpu = isStaCpu || mParsedFile.staPZ();
            isStaCpu = isStaCpu || mParsedFile.staCPU1();
            isStaCpu = isStaCpu || mParsedFile.staNin1();
            if (!isStaCpu) {
                showHintDialog(getStringRes(R.string.select_again_unmatched_hplc_nin1_file));
                return false;
            }
        }
        return true;
    }

    /**
     * Splitting runs through SPLUtils.doAsync. The callback stores the packets, the total and the
     * last index, then starts sending, and an empty result stops with a hint. For example, a
     * 2500-byte file with 1024-byte packets gives a total of 3 and an mLastPacketNo of 2.
     */
    private void splitFile(int packetLength) {
        SplitFileTask task = new SplitFileTask(mTransferFile, packetLength, ls -> {
            if (FrameUtil.isEmpty(ls)) {
                showHintDialog(getStringRes(R.string.fail_split_file));
                return;
            }
            TransferUpgradeFileActivity.this.mFileSplitList = ls;
            mFilePacketTotal = ls.size();
            mLastPacketNo = mFilePacketTotal - 1;
            ToastUtils.showShort(R.string.done_split_file);
            startFileTransfer();
        });
        SPLUtils.doAsync(task);
    }

    private void startFileTransfer() {
        if (FrameUtil.isEmpty(mFileSplitList)) {
            showHintDialog(getStringRes(R.string.select_upgrade_file));
            return;
        }
        // Both buttons stay disabled until the last acknowledgement, an error reply or the final
        // timeout enables them again.
        disableView(R.id.tv_transfer_upgrade_file_start);
        disableView(R.id.tv_transfer_upgrade_file_select);
        transferFile(mPacketNo);
        inTransfer = true;
        mTransferRetryCount = 0;
    }

    private void transferFile(int packetNo) {
        if (FrameUtil.isEmpty(mFileSplitList)) {
            showHintDialog(getStringRes(R.string.select_upgrade_file));
            return;
        }
        byte[] packet = mFileSplitList.get(packetNo);
        // Only the final packet can be short. It is padded with FrameUtil.arrayFF bytes up to
        // mPacketLength before the CRC is computed, so the CRC covers the padding. For example, a
        // 2500-byte file leaves a 452-byte last packet, which gets 572 padding bytes.
        if (packetNo == mLastPacketNo) {
            int packetReallyLength = packet.length;
            if (packetReallyLength != mPacketLength) {
                ByteBuffer packetBuffer = ByteBufferUtil.getByteBuffer(mPacketLength);
                packetBuffer.put(packet);
                byte[] padByte = FrameUtil.arrayFF(mPacketLength - packetReallyLength);
                packetBuffer.put(padByte);
                packet = packetBuffer.array();
            }
        }
        byte[] packetCrc = ConvertUtil.int2byte2(Crc16.calcCrc16(packet));

        // The content holds a 2-byte total, a 2-byte packet number, a 2-byte packet length, the
        // packet body and then its 2-byte CRC16. With 1024-byte packets this is 1032 bytes.
        int contentLength = 2 + 2 + 2 + mPacketLength + 2;
        ByteBuffer contentBuffer = ByteBufferUtil.getByteBuffer(contentLength);
        contentBuffer.put(ConvertUtil.int2byte2(mFilePacketTotal));
        contentBuffer.put(ConvertUtil.int2byte2(packetNo));
        contentBuffer.put(ConvertUtil.int2byte2(mPacketLength));
        contentBuffer.put(packet);
        contentBuffer.put(packetCrc);

        // The f1 value 8 marks the packet-transfer command. parsePeripheral and UpgradeTimeoutTask
        // check the same value to recognise transfer replies and retries.
        byte[] f0f1 = new byte[2];
        f0f1[0] = Function0.ONLINE_UPGRADE.code();
        f0f1[1] = 8;

        framingSend(f0f1, contentBuffer.array());
    }

    /**
     * Wraps the content in a GDWPeripheral frame with a new sequence byte and the device id. It
     * then sends the frame with a 30-second timeout task that holds the full datagram, so a retry
     * resends exactly the same bytes.
     */
    private void framingSend(byte[] f0f1, byte[] content) {
        byte seq = (byte) SEQPeripheral.seq();
        ControlFieldPeripheral control = new ControlFieldPeripheral();
        byte cf = control.field();
        byte[] idBytes = mDevice.idBytes();
        byte[] datagram = new GDWPeripheral(mDevice.functionConfig(), idBytes, cf, f0f1, content, seq).toBytes();
        PeripheralTimeoutTask pt = new UpgradeTimeoutTask(f0f1[1], seq, datagram);
        sendPeripheralMsg(seq, f0f1[1], datagram, pt, 30 * 1000L);
    }

    @Override
    protected void parsePeripheral(byte[] gdwBytes) {
        GDWPeripheral gdwPerp = MessageParserPeripheral.parsePeripheral(gdwBytes);
        if (gdwPerp == null) {
            showHintDialog(getStringRes(R.string.empty_rcv_msg));
            return;
        }
        byte f0 = gdwPerp.fn()[0];
        byte f1 = gdwPerp.fn()[1];
        String taskKey = Byte.toString(f1);
        LogUtils.iTag(TAG, gdwBytes.length + ", f0 - " + f0 + ", f1 - " + f1);
        cancelTaskWithKeyThenRemove(taskKey);
        // Only upgrade and exit-task frames are handled. Any other function code is ignored once
        // its timer has been cancelled.
        if (Function0.ONLINE_UPGRADE.code() == f0 || Function0.EXIT_TASK.code() == f0) {
            byte[] data = gdwPerp.data();
            if (gdwPerp.isResponseNormal()) {
                if (Function0.EXIT_TASK.code() == f0) {
                    cancelAllTask();
                    finish();
                    return;
                }
                // The reply carries the packet number the device accepted. The next packet is that
                // number plus one, so the sequence follows the device's count and not the local
                // mPacketNo.
                if (8 == f1) {
                    F00FF108RESULT resp = new F00FF108RESULT(data);
                    int packetNo = resp.transferredPacketNo();
                    updateProgressBar(packetNo);
                    // Finishing resets mPacketNo and inTransfer, so a later start begins again
                    // from packet 0.
                    if (packetNo == mLastPacketNo) {
                        dismissProgress();
                        inTransfer = false;
                        mPacketNo = 0;
                        showHintDialog(getStringRes(R.string.done_transfer_file) + "!");
                        enableView(R.id.tv_transfer_upgrade_file_start);
                        enableView(R.id.tv_transfer_upgrade_file_select);
                    } else {
                        mPacketNo = packetNo + 1;
                        // The exit dialog clears inTransfer, so an acknowledgement that arrives
                        // after the user confirms leaving sends nothing more.
                        if (inTransfer) {
                            transferFile(mPacketNo);
                        }
                    }
                }
            } else {
                byte eb = gdwPerp.errorByte();
                // Error byte -4 resends the current packet and changes no state. Any other error
                // ends the transfer and resets it to packet 0.
                if (-4 == eb) {
                    if (inTransfer) {
                        transferFile(mPacketNo);
                    }
                } else {
                    enableView(R.id.tv_transfer_upgrade_file_start);
                    enableView(R.id.tv_transfer_upgrade_file_select);
                    String errorMessage = gdwPerp.errorMsg();
                    if (8 == f1) {
                        // For transfer errors, the failed packet number is read from data[1] and
                        // data[2]. Shorter data only adds a data-exception note.
                        if (data.length < 3) {
                            errorMessage = errorMessage + ", " + getStringRes(R.string.data_exception);
                        } else {
                            int errorPacketNo = ConvertUtil.byte2ToInt(data[1], data[2]);
                            errorMessage += ", " + getStringRes(R.string.error_packet_no) + errorPacketNo;
                        }
                    }
                    dismissProgress();
                    showHintDialog(errorMessage);
                    inTransfer = false;
                    mPacketNo = 0;
                    goneView(mProgressBar);
                }
            }
        }
    }

    private void updateProgressBar(int packetNo) {
        visibleView(mProgressBar);
        int progress = calculateUpgradePercent(packetNo);
        mProgressBar.setProgress(progress);
    }

    /**
     * Estimates the percentage from the count of acknowledged packets rather than exact bytes. For
     * a 2500-byte file, packet 0 gives 1024/2500, which is 40; packet 1 gives 2048/2500, which is
     * 81; packet 2 reaches 3072, which is at least 2500, so it returns 100.
     */
    private int calculateUpgradePercent(int packetNo) {
        // A size of zero or less returns 0 and avoids the division below.
        if (mTransferFileSize <= 0) {
            return 0;
        }
        long transferredBytes = (packetNo + 1) * mPacketLength;
        if (transferredBytes >= mTransferFileSize) {
            return 100;
        }
        float percent = (float) transferredBytes / mTransferFileSize;
        return (int) (percent * 100);
    }

    private void initView() {
        TitleFragment tf = titleFragment(R.id.transfer_upgrade_file_title);
        tf.setTitleText(R.string.title_transfer_module_upgrade_file);
        // Follows the back key: prompts during a transfer, otherwise leaves as normal.
        tf.setPreviousListener(v -> {
            onBackPressed();
        });
    }

    private void initData() {
        inTransfer = false;
        mPacketNo = 0;
        mTransferRetryCount = 0;
        mPacketLength = PACKET_LENGTH;
        mParser = UpgradeFileParse.parse();
    }

    @Override
    public void onBackPressed() {
        // Prompts while a transfer runs or while mPacketNo lies strictly between the first and
        // last packet. Otherwise back navigation works as normal.
        if (inTransfer || (mPacketNo > 0 && mPacketNo < mLastPacketNo)) {
            exitInTransfer();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Confirming clears inTransfer, so later acknowledgements stop the send loop. It then sends an
     * exit-task message with its own timeout task, using key 1 and serial 43, and shows a progress
     * message. Cancel only closes the dialog.
     */
    private void exitInTransfer() {
        String title = getStringRes(R.string.file_transfer);
        String msg = getStringRes(R.string.ask_exit_reason_file_transfer_simple);
        String action = getStringRes(R.string.confirm);
        String cancel = getStringRes(R.string.cancel);
        DialogUtil.showActionDialog(mContext, title, msg, action,
                (dialog, which) -> {
                    inTransfer = false;
                    byte seq = (byte) SEQPeripheral.seq();
                    byte[] exitMsg = createExitMsg(seq);
                    PeripheralTimeoutTask pt = new UpgradeTimeoutTask((byte) 1, (byte) 43,
                            exitMsg);
                    sendExitTaskMsg(seq, pt);
                    showProgress("正在退出");
                },
                cancel, (dialog, which) -> dialog.dismiss());
        KeyboardUtils.hideSoftInput(this);
    }

    /**
     * Timeout callback tied to one sent command. cmd is the exact datagram, and it is resent as-is
     * on retry.
     */
    private class UpgradeTimeoutTask extends PeripheralTimeoutTask {

        private byte[] cmd;

        UpgradeTimeoutTask(byte key, byte serial, byte[] cmd) {
            super(key, serial);
            this.cmd = cmd;
        }

        @Override
        public void onTimeout() {
            LogUtils.iTag(TAG, "f1 -> " + key);
            // For transfer packets (key 8), the datagram is resent while mTransferRetryCount is at
            // most 3. The counter resets only when a transfer starts or when a retry run gives up,
            // so resends are counted across the whole transfer and not per packet.
            if (8 == this.key) {
                if (mTransferRetryCount <= 3) {
                    ClientManager.getManager().sendMsg(cmd);
                    scheduleTimeoutTask(this, 30 * 1000L);
                    mTransferRetryCount++;
                    String s = String.format(getStringRes(R.string.retry_timeout_progress),
                            mPacketNo + 1,
                            mFilePacketTotal,
                            mTransferRetryCount);
                    showProgress(s);
                } else {
                    mTransferRetryCount = 0;
                    dismissProgress();
                    inTransfer = false;
                    // Read before mPacketNo resets, so the message reports the 1-based number of
                    // the packet that timed out.
                    int timeoutPacketNo = mPacketNo + 1;
                    mPacketNo = 0;
                    enableView(R.id.tv_transfer_upgrade_file_start);
                    enableView(R.id.tv_transfer_upgrade_file_select);
                    String reason;
                    reason = String.format(getStringRes(R.string.end_file_transfer_timeout_with_pkt_no),
                            getStringRes(R.string.file_transfer),
                            timeoutPacketNo,
                            mFilePacketTotal);
                    showHintDialog(reason);
                }
            } else if (serial != (byte) 43) {
                dismissProgress();
                String reason = String.format(getStringRes(R.string.timeout_reason),
                        getStringRes(R.string.file_transfer));
                showHintDialog(reason);
            }
            if (8 == this.key) return; // 以下只处理退出任务的超时
            if (serial == (byte) 43 && mTransferRetryCount <= 3) {
                ClientManager.getManager().sendMsg(cmd);
                scheduleTimeoutTask(this, 3000L);
                mTransferRetryCount++;
                String s = String.format(getStringRes(R.string.retry_d_reason_timeout_s),
                        "退出",
                        mTransferRetryCount);
                showProgress(s);
            } else {
                mTransferRetryCount = 0;
                dismissProgress();
                showHintDialog("退出超时!");
            }
        }
    }
}
