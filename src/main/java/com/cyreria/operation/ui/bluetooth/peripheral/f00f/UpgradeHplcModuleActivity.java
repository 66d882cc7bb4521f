/*
 * Drives a Bluetooth peripheral through a three-step firmware upgrade of an HPLC module from a
 * user-chosen file. Picking a file reads software and hardware versions out of its name. The
 * transmit button sends an upgrade request (f1 = 1). A normal reply splits the file into 1024-byte
 * packets off the main thread and starts sending packets (f1 = 2). Each reply names the last
 * packet received, and the next packet is sent until the final one. Then a start-upgrade command
 * (f1 = 3) carries the packet total and a CRC of the whole file. Every send registers an
 * UpgradeTimeoutTask, and parsePeripheral cancels it when the matching reply arrives.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.f00f;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.qqtheme.framework.picker.FilePicker;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.cyreria.operation.R;
import com.cyreria.operation.cache.FileCacheUtil;
import com.cyreria.operation.cache.SplitFileTask;
import com.cyreria.operation.connect.ClientManager;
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
import com.cyreria.operation.utils.TimeUtil;
import com.cyreria.operation.utils.ToastUtils;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.List;

@Deprecated
public class UpgradeHplcModuleActivity extends BasicPeripheralActivity implements View.OnClickListener {
    private static final String TAG = "UpgradeHplcModule";

    /**
     * 文件每包大小
     */
    public static final int PACKET_LENGTH = 1024;

    private TextView mFilePathText;
    private View mFileInformationLayout;
    private TextView mHardwareVersionText;
    private TextView mSoftwareVersionText;
    private NumberProgressBar mProgressBar;

    /**
     * 待升级的文件
     */
    private File mUpgradeFile;

    /**
     * 当前传输的包数
     */
    private int mPacketNo;

    /**
     * 文件被拆分的总包数
     */
    private int mFilePacketTotal;

    /**
     * 每包的长度
     */
    private int mPacketLength;

    /**
     * 数据包是否开始传输
     */
    private boolean isTransferStart;

    /**
     * 传输包的总大小
     */
    private long mTransferFileSize;

    /**
     * 文件拆分后的集合
     */
    private List<byte[]> mFileSplitList;

    /**
     * Index of the final packet, mFilePacketTotal - 1; set by splitFile and compared against the
     * device's reported packet number to detect the end of the transfer.
     */
    private int mLastPacketNo;

    /**
     * Timeout resends of the current packet; transferFile resets it to 0 for every new packet, so
     * the limit applies per packet.
     */
    private int mTransferRetryCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_hplc_module);
        initView();
        // Starts idle, so the title bar's back button and onBackPressed finish directly until
        // startFileTransfer sets this to true.
        isTransferStart = false;
        mTransferRetryCount = 0;
    }

    private void initView() {
        TitleFragment titleFragment =(TitleFragment)findFragmentById(R.id.upgrade_hplc_title);
        titleFragment.setTitleText("HPLC运维模块升级");
        titleFragment.setPreviousListener(v -> {
            if (isTransferStart) {
                showExitHint();
            } else {
                finish();
            }
        });
        mFilePathText = findViewById(R.id.tv_upgrade_hplc_file_path);
        mFileInformationLayout = findViewById(R.id.ll_upgrade_hplc_file_info_layout);
        mHardwareVersionText = findViewById(R.id.tv_upgrade_hplc_hardware_version);
        mSoftwareVersionText = findViewById(R.id.tv_upgrade_hplc_software_version);
        mProgressBar = findViewById(R.id.npb_upgrade_module_progress);
        findViewById(R.id.tv_upgrade_hplc_start).setOnClickListener(this);
        findViewById(R.id.tv_upgrade_hplc_transmit).setOnClickListener(this);
        findViewById(R.id.tv_upgrade_hplc_file_select).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Rejects a repeated click on the same button within ButtonUtils' interval, so one tap
        // cannot queue two requests or two transfers.
        if (ButtonUtils.isFastDoubleClick(id)) {
            ToastUtils.showShort("点击过于频繁，请稍候再试");
            return;
        }
        // 选取文件
        if (R.id.tv_upgrade_hplc_file_select == id) {
            chooseUpgradeFile();
        } else if (R.id.tv_upgrade_hplc_transmit == id || R.id.tv_upgrade_hplc_start == id) {
            // 传输文件 or 开始升级: both need the module and a file
            if (null == mDevice) {
                showHintDialog("请先连接运维模块!");
                return;
            }
            if (null == mUpgradeFile) {
                showHintDialog("请选择升级文件!");
                return;
            }
            if (R.id.tv_upgrade_hplc_transmit == id) {
                // 请求升级
                requestUpgradeState();
            } else {
                startHplcUpgrade();
            }
        }
    }

    private void chooseUpgradeFile() {
        FilePicker picker = new FilePicker(this, FilePicker.FILE);
        picker.setShowHideDir(false);
        picker.setRootPath(FileCacheUtil.getExternalStoragePath());
        picker.setFileIcon(getDrawableRes(android.R.drawable.ic_menu_agenda));
        picker.setFolderIcon(getDrawableRes(R.mipmap.ic_dir));
        // Derives the version labels from the file name only; the file's contents are not read
        // until the upgrade request succeeds.
        picker.setOnFilePickListener(currentPath -> {
            if (TextUtils.isEmpty(currentPath)) {
                ToastUtils.showLong("配置文件不存在!");
            } else {
                mFilePathText.setText(currentPath);
                mUpgradeFile = FileCacheUtil.getFileByPath(currentPath);
                mTransferFileSize = FileCacheUtil.getFileLength(mUpgradeFile);
                String fileName = FileCacheUtil.getFileName(mUpgradeFile);
                Log.i(TAG, fileName);
                int dotIndex = fileName.lastIndexOf(".");
                String substring = dotIndex < 0 ? fileName : fileName.substring(0, dotIndex);
                if (!substring.contains("_")) {
                    mUpgradeFile = null;
                    showHintDialog("文件名不符合命名规范!");
                    return;
                }
                String[] split = substring.split("_");
                if (FrameUtil.isEmpty(split) || split.length < 4) {
                    mUpgradeFile = null;
                    showHintDialog("文件名不符合命名规范!");
                    return;
                }
                visibleView(mFileInformationLayout);
                String Software = split[2];
                if (Software.contains("S") && Software.startsWith("S")) {
                    String replaceSoftware = Software.replace("S", "");
                    int bracketIndex = replaceSoftware.indexOf("(");
                    mSoftwareVersionText.setText(bracketIndex < 0 ? replaceSoftware : replaceSoftware.substring(0, bracketIndex));
                } else {
                    mSoftwareVersionText.setText(Software);
                }
                // "H1.0" loses every "H", leaving "1.0". These label texts are what
                // requestUpgradeState later parses back into bytes.
                String Hardware = split[3];
                if (Hardware.contains("H") && Hardware.startsWith("H")) {
                    String replaceHardware = Hardware.replace("H", "");
                    mHardwareVersionText.setText(replaceHardware);
                } else {
                    mHardwareVersionText.setText(Hardware);
                }
            }
        });
        picker.show();
    }

    /**
     * 请求升级
     */
    private void requestUpgradeState() {
        String hardwareVersion = mHardwareVersionText.getText().toString().trim();
        String softwareVersion = mSoftwareVersionText.getText().toString().trim();
        if (!hardwareVersion.contains(".") || !softwareVersion.contains(".")) {
            ToastUtils.showShort("硬件版本不符合命名格式!");
            return;
        }
        String[] hardWareArray = hardwareVersion.split("\\.");
        String[] softWareArray = softwareVersion.split("\\.");
        if (FrameUtil.isEmpty(hardWareArray) || hardWareArray.length != 2) {
            ToastUtils.showShort("软件版本不符合命名格式!");
            return;
        }
        if (FrameUtil.isEmpty(softWareArray) || softWareArray.length != 4) {
            ToastUtils.showShort("软件版本不符合命名格式!");
            return;
        }
        byte[] hardwareBuff = replaceString2Bytes(hardWareArray);
        byte[] softWareBuff = replaceString2Bytes(softWareArray);
        if (FrameUtil.isEmpty(hardwareBuff) || FrameUtil.isEmpty(softWareBuff)) {
            ToastUtils.showShort("硬件版本或软件版本不能为空!");
            return;
        }
        sendRequestUpgrade(hardwareBuff, softWareBuff);
    }

    /**
     * 发送请求升级命令
     *
     * @param hardWareBuff 硬件版本
     * @param softWareBuff 软件版本
     */
    private void sendRequestUpgrade(byte[] hardWareBuff, byte[] softWareBuff) {
        // The current date is sent twice, once after the hardware version and once after the
        // software version. A fixed fallback is used if the conversion yields nothing.
        byte[] date = ConvertUtil.hexString2BytesReverse(TimeUtil.yearMonthDay());
        if (FrameUtil.isEmpty(date)) {
            date = new byte[]{0x21, 0x07, 0x14};
        }
        // Fixed 34-byte payload: device model, device id, reversed hardware bytes, date, reversed
        // software bytes, date, then four zero bytes.
        ByteBuffer buffer = ByteBufferUtil.getByteBuffer(34);
        buffer.put(mDevice.getDeviceModel())
                .put(mDevice.idBytes())
                .put(ConvertUtil.bytesReverseOrder(hardWareBuff))
                .put(date)
                .put(ConvertUtil.bytesReverseOrder(softWareBuff))
                .put(date)
                .put(new byte[4]);
        byte[] dataBuff = buffer.array();
        // Function code plus step 1. The step byte also keys the timeout task, which
        // parsePeripheral cancels by Byte.toString(f1).
        byte[] f0f1 = {Function0.ONLINE_UPGRADE.code(), 1};
        byte messageSerialNo = (byte) SEQPeripheral.seq();
        byte controlField = new ControlFieldPeripheral().field();
        byte[] buff = new GDWPeripheral(mDevice.functionConfig(),
                mDevice.idBytes(),
                controlField,
                f0f1,
                dataBuff,
                messageSerialNo).toBytes();
        UpgradeTimeoutTask task = new UpgradeTimeoutTask(f0f1[1], messageSerialNo, buff);
        // The request and start-upgrade steps wait 5 seconds; packet transfers wait 30 seconds.
        sendPeripheralMsg(messageSerialNo, f0f1[1], buff, task, 5000L);
    }

    /**
     * 开始升级
     */
    private void startHplcUpgrade() {
        // Reads the whole file again and computes the CRC over its unpadded bytes. Per-packet CRCs
        // instead cover the 0xFF-padded data.
        byte[] fileBytes = FileCacheUtil.fileToByte(mUpgradeFile);
        int checkCrc16 = Crc16.calcCrc16(fileBytes);
        byte[] crcBytes = ConvertUtil.int2byte2(checkCrc16);
        ByteBuffer buffer = ByteBufferUtil.getByteBuffer(8);
        // 8-byte payload: 2-byte packet total, 2-byte CRC, 4 zero bytes. The total comes from
        // splitFile, so it is 0 if the start button is pressed before any split.
        buffer.put(ConvertUtil.int2byte2(mFilePacketTotal)).put(crcBytes).put(new byte[4]);
        byte[] dataBuff = buffer.array();
        byte[] f0f1 = {Function0.ONLINE_UPGRADE.code(), 3};
        byte messageSerialNo = (byte) SEQPeripheral.seq();
        byte controlField = new ControlFieldPeripheral().field();
        byte[] buff = new GDWPeripheral(mDevice.functionConfig(),
                mDevice.idBytes(),
                controlField,
                f0f1,
                dataBuff,
                messageSerialNo).toBytes();
        UpgradeTimeoutTask task = new UpgradeTimeoutTask(f0f1[1], messageSerialNo, buff);
        sendPeripheralMsg(messageSerialNo, f0f1[1], buff, task, 5000L);
    }

    /**
     * 将十六进制的字符串数组转换成十进制的字节数组
     *
     * @param hexStringList e.g: ["0A","01"] ---> [0x0A, 0x01]
     * @return 转换结果
     */
    private byte[] replaceString2Bytes(String[] hexStringList) {
        byte[] bytes = new byte[hexStringList.length];
        for (int i = 0; i < hexStringList.length; i++) {
            bytes[i] = ConvertUtil.hexString2Byte1(hexStringList[i]);
        }
        return bytes;
    }

    @Override
    protected void parsePeripheral(final byte[] frameBuff) {
        // 解析数据
        GDWPeripheral data = MessageParserPeripheral.parsePeripheral(frameBuff);
        if (null == data) {
            showHintDialog("数据异常!");
            return;
        }
        // f0 selects the function and f1 the upgrade step. Frames that are neither an upgrade
        // reply nor an exit-task reply are ignored, leaving any pending timeout running.
        byte f0 = data.fn()[0];
        byte f1 = data.fn()[1];
        LogUtils.iTag(TAG, frameBuff.length + ", f0 - " + f0 + ", f1 - " + f1);
        if (!(Function0.ONLINE_UPGRADE.code() == f0 || Function0.EXIT_TASK.code() == f0)) {
            return;
        }
        // The exit task is cancelled under its f0 key and upgrade steps under their f1 key,
        // matching how each was registered. The timeout stops even if the reply reports an error.
        if (Function0.EXIT_TASK.code() == f0) {
            cancelTaskWithKeyThenRemove(Byte.toString(f0));
        } else {
            cancelTaskWithKeyThenRemove(Byte.toString(f1));
        }
        byte[] extendFields = data.data();
        if (data.isResponseNormal()) {
            if (Function0.EXIT_TASK.code() == f0) {
                finish();
            } else if (1 == f1) {
                // 1. 请求升级
                mPacketNo = 0;
                mPacketLength = PACKET_LENGTH;
                splitFile(mPacketLength);
            } else if (2 == f1) {
                // 2. 文件传输
                F00FF105RESULT result = new F00FF105RESULT(extendFields);
                // The device reports the highest packet it has accepted. The next packet is
                // derived from that report, not from a local counter, so a repeated report makes
                // the same packet go out again.
                int transferredPacketNo = result.transferredPacketNo();
                updateProgressBar(transferredPacketNo);
                // After the last packet the buttons are re-enabled and the start-upgrade command
                // is sent at once, without waiting for the start button.
                if (transferredPacketNo == mLastPacketNo) {
                    dismissProgress();
                    isTransferStart = false;
                    showHintDialog("文件传输完成!");
                    enableView(R.id.tv_upgrade_hplc_transmit);
                    enableView(R.id.tv_upgrade_hplc_file_select);
                    startHplcUpgrade();
                } else {
                    mPacketNo = transferredPacketNo + 1;
                    transferFile(mPacketNo);
                }
            } else if (3 == f1) {
                // 3. 开始升级
                DialogUtil.showHintDialog(mContext, "提示", "升级成功, 即将断开连接.", (dialog, which) -> toBluetoothConnectActivity(true, true));
            }
        } else {
            // 当前包出错时重发该包
            if (-4 == data.errorByte()) {
                // For error byte -4 only the current packet is resent; the transfer state and
                // buttons are left unchanged.
                transferFile(mPacketNo);
                return;
            }
            enableView(R.id.tv_upgrade_hplc_transmit);
            enableView(R.id.tv_upgrade_hplc_file_select);
            String desc = data.errorMsg();
            // For a transfer error, bytes 1 and 2 of the reply's data are read as the failing
            // packet number. Shorter data only gets a generic suffix.
            if (2 == f1) {
                if (extendFields.length < 3) {
                    desc += ", 数据异常";
                } else {
                    desc += ", 错误包号: " + ConvertUtil.byte2ToInt(extendFields[1], extendFields[2]);
                }
            }
            dismissProgress();
            showHintDialog(desc);
            isTransferStart = false;
            // Resets the transfer, so the next transmit must send a new request, which re-splits
            // the file and restarts from packet 0.
            mPacketNo = 0;
            goneView(mProgressBar);
        }
    }

    /**
     * 更新进度条
     *
     * @param transferredPacketNo 已传输的包数
     */
    private void updateProgressBar(int transferredPacketNo) {
        if (mProgressBar.getVisibility() != View.VISIBLE) {
            visibleView(mProgressBar);
        }
        int percent = calculateUpgradePercent(transferredPacketNo);
        mProgressBar.setProgress(percent);
    }

    /**
     * 根据参数计算百分比
     *
     * @param transferredPacketNo 已传输的包数
     * @return 计算的百分比结果
     */
    private int calculateUpgradePercent(int transferredPacketNo) {
        // Progress is estimated from bytes sent, not from packets. Example: a 10000-byte file with
        // packet 4 confirmed gives 5 × 1024 = 5120, and 5120 / 10000 shows 51.
        if (mTransferFileSize <= 0) {
            return 0;
        }
        // The last packet is padded, so the byte count can exceed the file size; this is capped at
        // 100. For example, packet 9 gives 10240 ≥ 10000.
        long transferSize = (transferredPacketNo + 1) * mPacketLength;
        if (transferSize >= mTransferFileSize) {
            return 100;
        }
        float result = (float) transferSize / mTransferFileSize;
        return (int) (result * 100);
    }

    /**
     * 拆分数据包
     *
     * @param packetLength 每包的大小
     */
    private void splitFile(int packetLength) {
        showProgress("正在拆分文件");
        // SplitFileTask runs through SPLUtils.doAsync, and the callback fills the packet list,
        // total and last index before the transfer starts. An empty result leaves the progress
        // dialog open behind the failure hint.
        SPLUtils.doAsync(new SplitFileTask(mUpgradeFile, packetLength, splitList -> {
            if (FrameUtil.isEmpty(splitList)) {
                showHintDialog("文件拆分失败!");
                return;
            }
            mFileSplitList = splitList;
            mFilePacketTotal = splitList.size();
            mLastPacketNo = mFilePacketTotal - 1;
            dismissProgress();
            ToastUtils.showShort("文件拆分完成");
            // Uses mPacketNo, which the upgrade-request reply set to 0 just before splitting.
            startFileTransfer();
        }));
    }

    /**
     * 开始文件传输
     */
    private void startFileTransfer() {
        // Guards against an empty packet list; the buttons are disabled only after this check
        // passes.
        if (FrameUtil.isEmpty(mFileSplitList)) {
            showHintDialog("请先选择文件");
            return;
        }
        disableView(R.id.tv_upgrade_hplc_transmit);
        disableView(R.id.tv_upgrade_hplc_file_select);
        transferFile(mPacketNo);
        isTransferStart = true;
    }

    /**
     * 数据传输
     *
     * @param packetNo 第几包
     */
    private void transferFile(int packetNo) {
        // Called for each new packet and for error -4 resends. Resetting here gives every packet
        // its own full set of timeout retries.
        mTransferRetryCount = 0;
        byte[] buildData = mFileSplitList.get(packetNo);
        // 最后一包不足包长时用0xFF补齐
        if (packetNo == mLastPacketNo && buildData.length != mPacketLength) {
            int dataLength = buildData.length;
            ByteBuffer buffer = ByteBufferUtil.getByteBuffer(mPacketLength);
            buffer.put(buildData);
            int arraySize = mPacketLength - dataLength;
            buffer.put(FrameUtil.arrayFF(arraySize));
            buildData = buffer.array();
        }
        // The CRC covers the padded 1024-byte block, so the device checks exactly the bytes it
        // receives.
        int checkCrc16 = Crc16.calcCrc16(buildData);
        byte[] crcBytes = ConvertUtil.int2byte2(checkCrc16);
        // Payload: 2-byte total, 2-byte packet number, 2-byte packet length, the packet data, then
        // the 2-byte CRC. That is 6 header bytes plus 2 CRC bytes around the data, 1032 bytes in
        // all.
        ByteBuffer buffer = ByteBufferUtil.getByteBuffer(mPacketLength + 6 + 2);
        buffer.put(ConvertUtil.int2byte2(mFilePacketTotal))
                .put(ConvertUtil.int2byte2(packetNo))
                .put(ConvertUtil.int2byte2(mPacketLength))
                .put(buildData)
                .put(crcBytes);
        byte[] dataBuff = buffer.array();
        byte[] f0f1 = {Function0.ONLINE_UPGRADE.code(), 2};
        byte messageSerialNo = (byte) SEQPeripheral.seq();
        byte controlField = new ControlFieldPeripheral().field();
        byte[] buff = new GDWPeripheral(mDevice.functionConfig(),
                mDevice.idBytes(),
                controlField,
                f0f1,
                dataBuff,
                messageSerialNo).toBytes();
        UpgradeTimeoutTask task = new UpgradeTimeoutTask(f0f1[1], messageSerialNo, buff);
        sendPeripheralMsg(messageSerialNo, f0f1[1], buff, task, 30000L);
    }

    /**
     * 显示退出提示
     */
    private void showExitHint() {
        DialogUtil.showActionDialog(mContext, "文件传输", "当前正在传输文件, 退出后设备可能无法正常工作, 是否退出?",
                "确定", (dialog, which) -> {
                    byte messageSerialNo = (byte) SEQPeripheral.seq();
                    // The exit command's timeout task is keyed by 0x2B and holds no command to
                    // resend. The activity closes only when a normal exit-task reply arrives in
                    // parsePeripheral.
                    sendExitTaskMsg(messageSerialNo, new UpgradeTimeoutTask(Function0.EXIT_TASK.code(), messageSerialNo, new byte[0]));
                },
                "取消",
                (dialog, which) -> dialog.dismiss());
    }

    @Override
    public void onBackPressed() {
        // While packets are being sent, the back key asks the device to exit the task instead of
        // leaving at once.
        if (isTransferStart) {
            showExitHint();
        } else {
            KeyboardUtils.hideSoftInput(this);
            super.onBackPressed();
        }
    }

    /**
     * Holds the full frame it was built for so a timed-out packet can be sent again byte for byte.
     */
    private class UpgradeTimeoutTask extends PeripheralTimeoutTask {
        private byte[] cmd;

        UpgradeTimeoutTask(byte f1, byte messageSerialNo, byte[] cmd) {
            super(f1, messageSerialNo);
            this.cmd = cmd;
        }

        @Override
        public void onTimeout() {
            LogUtils.iTag(TAG, "f1 -> " + key);
            String desc = queryDes(key) + "超时!";
            // Only packet transfers are retried; a timeout on any other step just shows the hint.
            // With the count checked at 0 through 3, a packet is resent up to four times before
            // the transfer stops.
            if (2 == key) {
                if (mTransferRetryCount <= 3) {
                    // The stored frame goes straight to ClientManager, so the original serial
                    // number and packet are reused and mTransferRetryCount is not reset; the cached
                    // command still holds this task, so its timeout is armed again.
                    ClientManager.getManager().sendMsg(cmd);
                    scheduleTimeoutTask(this, 30000L);
                    mTransferRetryCount++;
                    desc = (mPacketNo + 1) + "/" + mFilePacketTotal + "包数据传输超时第" + mTransferRetryCount + "次重发";
                    showProgress(desc);
                } else {
                    // 文件传输超时, 强制退出
                    dismissProgress();
                    isTransferStart = false;
                    mTransferRetryCount = 0;
                    enableView(R.id.tv_upgrade_hplc_transmit);
                    enableView(R.id.tv_upgrade_hplc_file_select);
                    desc += "第" + (mPacketNo + 1) + "/" + mFilePacketTotal + "包数据传输超时, 停止文件传输";
                    showHintDialog(desc);
                }
            } else {
                dismissProgress();
                showHintDialog(desc);
            }
        }

        /**
         * Maps a step byte to the label used in timeout messages. An unknown byte gives an empty
         * label, leaving only the suffix.
         */
        private String queryDes(byte f1) {
            if (1 == f1) {
                return "请求升级";
            }
            if (2 == f1) {
                return "文件传输";
            }
            if (3 == f1) {
                return "开始升级";
            }
            if (Function0.EXIT_TASK.code() == f1) {
                return "退出";
            }
            return "";
        }
    }
}
