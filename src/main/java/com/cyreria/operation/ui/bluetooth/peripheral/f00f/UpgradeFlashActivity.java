/*
 * Runs a flash firmware upgrade to a peripheral device in steps. The user picks a slot and a file,
 * and the file name fills the version and date fields. A request frame (f1 = 4) then asks the
 * device whether an upgrade is needed. Depending on the reply, the file is split into fixed-length
 * packets and sent one at a time (f1 = 5), each acknowledged packet number driving the next send.
 * Every outbound frame goes through framingSend, which arms an UpgradeTimeoutTask keyed by f1.
 * parsePeripheral cancels that task on any reply, and the task resends a packet that timed out.
 * mPacketNo, mPacketLength, the split list and isTransferStart are shared between the reply
 * handler, the timeout task and the dialogs.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.f00f;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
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
 * Screen that holds the upgrade state for one file transfer at a time; replies arrive through
 * parsePeripheral, and timeouts arrive through the inner UpgradeTimeoutTask.
 */
@Deprecated
public class UpgradeFlashActivity extends BasicPeripheralActivity implements View.OnClickListener {

    //文件拆分包长, 默认 1024
    public static final int PACKET_LENGTH = 1024;

    private static final String TAG = "UpgradeFlash";

    /**
     * Selected slot, taken from the tapped tag position; any value above 3 means no slot is
     * chosen, and both the query and the transmit actions refuse it.
     */
    private byte mFlashNo;

    //文件路径
    private TextView mFilePathText;

    /**
     * Version and date fields are filled from the chosen file name but can be edited, and
     * requestUpgradeState reads them back at transmit time.
     */
    private TextView mVersionEdit;
    private TextView mDateEdit;

    //进度条
    private NumberProgressBar mProgressBar;

    //升级文件
    private File mUpgradeFile;
    /**
     * Length of the chosen file, used only for the progress percentage; zero or below keeps the
     * bar at 0.
     */
    private long mTransferFileSize;
    /**
     * Shown only once the file name has split into at least four underscore fields.
     */
    private View mFileInformationLayout;

    //升级包信息
    private List<byte[]> mFileSplitList;
    //文件总包数, 最后一包的包号, 当前包号, 包长
    private int mFilePacketTotal;
    /**
     * Index of the final packet (list size minus one); an acknowledgement carrying this number
     * ends the transfer, and this packet is padded and carries the whole-file CRC.
     */
    private int mLastPacketNo;
    /**
     * Packet being sent now; 0 for a fresh or restarted transfer, the device's number on resume,
     * and back to 0 after an error reply.
     */
    private int mPacketNo;
    /**
     * Bytes per packet, PACKET_LENGTH for a fresh upgrade or the device's reported length when
     * continuing or restarting; it sizes every frame and the progress figure.
     */
    private int mPacketLength;

    //是否开始传输文件
    private boolean isTransferStart;
    //传输超时重发次数
    private int mTransferRetryCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_flash);
        initView();
        // 0x0a is above the valid range 0–3, so transmitting or querying is rejected until a tag
        // is tapped.
        mFlashNo = 0x0a;
        isTransferStart = false;
        mTransferRetryCount = 0;
    }

    private void initView() {
        TitleFragment titleFragment = (TitleFragment) findFragmentById(R.id.upgrade_flash_title);
        titleFragment.setTitleText("FLASH升级");
        // Same confirm-before-exit rule as onBackPressed: during a transfer it asks the device to
        // exit the task instead of closing at once.
        titleFragment.setPreviousListener(view -> {
            if (isTransferStart) {
                DialogUtil.showActionDialog(mContext, "文件传输",
                        "当前正在传输文件, 退出后设备可能无法正常工作, 是否退出?",
                        "确定", (dialog, which) -> {
                            byte seq = (byte) SEQPeripheral.seq();
                            // The timeout task's key 1 maps to the exit text in queryDes; the
                            // screen only closes when the device acknowledges EXIT_TASK in
                            // parsePeripheral.
                            sendExitTaskMsg(seq, new UpgradeTimeoutTask((byte) 1, seq, new byte[0]));
                        },
                        "取消", (dialog, which) -> dialog.dismiss());
            } else {
                finish();
            }
        });

        //槽位
        TagFlowLayout tagFlowLayout = findViewById(R.id.tfl_serial_parameter_baudrate);
        // Tag positions become the slot number directly, so the order of the flash_no array must
        // match slots 0 to 3.
        List<String> flashNoList = Arrays.asList(getStringArrayRes(R.array.flash_no));
        TagAdapter<String> flashNoAdapter = new TagAdapter<String>(flashNoList) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_text_view, parent, false);
                tv.setText(String.valueOf(s));
                return tv;
            }
        };
        // Only one tag can be selected; the click listener stores its position as the slot.
        tagFlowLayout.setMaxSelectCount(1);
        tagFlowLayout.setAdapter(flashNoAdapter);
        tagFlowLayout.setOnTagClickListener((view, pos, parent) -> {
            mFlashNo = (byte) pos;
            return true;
        });

        mVersionEdit = findViewById(R.id.et_upgrade_flash_version);
        mDateEdit = findViewById(R.id.et_upgrade_flash_date);

        mFilePathText = findViewById(R.id.tv_upgrade_flash_file_path);
        mFileInformationLayout = findViewById(R.id.ll_upgrade_flash_file_info_layout);
        mProgressBar = findViewById(R.id.npb_upgrade_flash_progress);

        findViewById(R.id.tv_upgrade_flash_state).setOnClickListener(this);
        findViewById(R.id.tv_upgrade_flash_transmit).setOnClickListener(this);
        findViewById(R.id.tv_upgrade_flash_file_select).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Debounced per view id, so rapid taps on any button are dropped with a toast.
        if (ButtonUtils.isFastDoubleClick(id)) {
            ToastUtils.showShort("点击过于频繁，请稍候再试");
            return;
        }

        if (R.id.tv_upgrade_flash_state == id) {
            //查询版本信息
            queryVersionInformation();
        } else if (R.id.tv_upgrade_flash_file_select == id) {
            //选择文件
            chooseUpgradeFile();
        } else if (R.id.tv_upgrade_flash_transmit == id) {
            // Checks run as device, then slot, then file; passing them only sends the upgrade
            // request, while splitting and sending wait for the device's f1 = 4 reply.
            if (mDevice == null) {
                showHintDialog("请先连接运维模块!");
                return;
            }
            if (mFlashNo > 3) {
                showHintDialog("请选择FLASH!");
                return;
            }
            if (mUpgradeFile == null) {
                showHintDialog("请选择升级文件!");
                return;
            }
            //查询是否有升级任务
            requestUpgradeState();
        }
    }

    /******************************************* 查询FLASH版本信息任务 ************************************************/

    private void queryVersionInformation() {
        if (mFlashNo > 3) {
            showHintDialog("请选择FLASH!");
            return;
        }
        if (mDevice == null) {
            showHintDialog("请先连接运维模块!");
            return;
        }
        // Version query: the payload is just the slot byte, with a 30 s timeout; the reply is
        // shown by the f1 == 6 branch of parsePeripheral.
        framingSend(new byte[]{Function0.ONLINE_UPGRADE.code(), 0x06}, new byte[]{mFlashNo}, 30000L);
    }

    /******************************************* 请求FLASH升级相关任务 ************************************************/

    private void requestUpgradeState() {
        String versionStr = mVersionEdit.getText().toString().trim();
        String dateStr = mDateEdit.getText().toString().trim();
        // An eight-character date keeps only its last six characters, the same trimming the file
        // picker applies, so "12345678" is sent as "345678".
        if (dateStr.length() == 8) {
            dateStr = dateStr.substring(2);
        }
        requestFlashUpgradeState(versionStr, dateStr);
    }

    /******************************************* FLASH升级包拆分相关任务 ************************************************/

    private void splitFile(int packetLength) {
        showProgress("正在拆分文件");
        // Splitting runs off the main thread; the callback records the packet count and last index
        // before starting the transfer, so transferFile always sees a filled list.
        SPLUtils.doAsync(new SplitFileTask(mUpgradeFile, packetLength, splitList -> {
            if (FrameUtil.isEmpty(splitList)) {
                showHintDialog("文件拆分失败!");
                return;
            }
            mFileSplitList = splitList;
            mFilePacketTotal = mFileSplitList.size();
            // A split into 3 chunks gives a total of 3 and a last packet number of 2.
            mLastPacketNo = mFilePacketTotal - 1;
            dismissProgress();
            ToastUtils.showShort("文件拆分完成");
            startFileTransfer();
        }));
    }

    /******************************************* FLASH升级包传输相关任务 ************************************************/

    private void startFileTransfer() {
        if (FrameUtil.isEmpty(mFileSplitList)) {
            showHintDialog("请先选择文件");
            return;
        }
        // Both buttons stay disabled until completion, an error reply or exhausted retries
        // re-enables them.
        disableView(R.id.tv_upgrade_flash_transmit);
        disableView(R.id.tv_upgrade_flash_file_select);
        // Sends whatever mPacketNo the reply handler or the continue/restart dialog set before
        // splitting.
        transferFile(mPacketNo);
        isTransferStart = true;
    }

    /**
     * 传输升级包
     */
    private void transferFile(int packetNo) {
        // Retries are counted per packet, so every new packet starts with a fresh retry budget.
        mTransferRetryCount = 0;
        //当前包
        byte[] fullPacket = mFileSplitList.get(packetNo);
        //整包校验
        byte[] crc16 = new byte[]{(byte) 0xff, (byte) 0xff};

        //最后一包平齐
        if (packetNo == mLastPacketNo) {
            int fullPacketLen = fullPacket.length;
            //最后一包不够整包长度
            if (fullPacketLen != mPacketLength) {
                ByteBuffer packetBuffer = ByteBufferUtil.getByteBuffer(mPacketLength);
                packetBuffer.put(fullPacket);
                //不足部分补0xff
                packetBuffer.put(FrameUtil.arrayFF(mPacketLength - fullPacketLen));
                fullPacket = packetBuffer.array();
            }
            // The whole-file CRC is computed over the unpadded file read from disk again, not over
            // the padded packets.
            int iCrc16 = Crc16.calcCrc16(FileCacheUtil.fileToByte(mUpgradeFile));
            crc16 = ConvertUtil.int2byte2(iCrc16);
        }

        //本包校验
        int packetCrc = Crc16.calcCrc16(fullPacket);
        byte[] packetCrc16 = ConvertUtil.int2byte2(packetCrc);
        // Frame layout is slot 1 + total 2 + number 2 + length 2 + content + packet CRC 2 + file
        // CRC 2; at 1024 bytes of content this is 1035 bytes, so content must be exactly
        // mPacketLength.
        ByteBuffer sendBuffer = ByteBufferUtil.getByteBuffer(1 + 2 + 2 + 2 + mPacketLength + 2 + 2);
        sendBuffer.put(mFlashNo) //槽
                .put(ConvertUtil.int2byte2(mFilePacketTotal)) //总包数
                .put(ConvertUtil.int2byte2(packetNo)) //当前包号
                .put(ConvertUtil.int2byte2(mPacketLength)) //包长
                .put(fullPacket)    //内容
                .put(packetCrc16)   //本包校验
                .put(crc16);        //整包校验
        byte[] sendBytes = sendBuffer.array();
        // The device answers with f1 = 5 carrying the acknowledged packet number, which
        // parsePeripheral uses to choose the next packet.
        framingSend(new byte[]{Function0.ONLINE_UPGRADE.code(), 0x05}, sendBytes, 30000L);
    }

    /******************************************* 请求升级组包任务 ************************************************/

    private void framingSend(byte[] function, byte[] bytes, long delayMillis) {
        // Each frame gets a new sequence number; the timeout task is keyed by function[1], which
        // parsePeripheral cancels by the reply's f1.
        byte seq = (byte) SEQPeripheral.seq();
        ControlFieldPeripheral controlField = new ControlFieldPeripheral();
        byte control = controlField.field();
        byte[] sendBytes = new GDWPeripheral(mDevice.functionConfig(), mDevice.idBytes(), control, function, bytes, seq).toBytes();
        // The task keeps the complete encoded frame so a timeout can resend the identical bytes
        // with the same sequence number.
        UpgradeTimeoutTask upgradeTask = new UpgradeTimeoutTask(function[1], seq, sendBytes);
        sendPeripheralMsg(seq, function[1], sendBytes, upgradeTask, delayMillis);
    }

    /******************************************* 选择升级文件 ************************************************/

    private void chooseUpgradeFile() {
        FilePicker picker = new FilePicker(this, 1);
        picker.setShowHideDir(false);
        picker.setRootPath(FileCacheUtil.getExternalStoragePath());
        picker.setFileIcon(getDrawableRes(android.R.drawable.ic_menu_agenda));
        picker.setFolderIcon(getDrawableRes(R.mipmap.ic_dir));
        picker.setOnFilePickListener(currentPath -> {
            if (TextUtils.isEmpty(currentPath)) {
                ToastUtils.showLong("配置文件不存在!");
                return;
            }
            mFilePathText.setText(currentPath);
            // File and size are stored before the name checks, so a name that fails them still
            // leaves this file selected for transmit.
            mUpgradeFile = FileCacheUtil.getFileByPath(currentPath);
            mTransferFileSize = FileCacheUtil.getFileLength(mUpgradeFile);
            String fileName = FileCacheUtil.getFileName(mUpgradeFile);
            Log.i(TAG, fileName);
            int dotIndex = fileName.lastIndexOf(".");
            if (dotIndex < 0) {
                showHintDialog("文件名不符合命名规范!");
                return;
            }
            fileName = fileName.substring(0, dotIndex);
            if (!fileName.contains("_")) {
                showHintDialog("文件名不符合命名规范!");
                return;
            }
            String[] strArr = fileName.split("_");
            if (FrameUtil.isEmpty(strArr) || strArr.length < 4) {
                showHintDialog("文件名不符合命名规范!");
                return;
            }
            //可见软件信息区域
            visibleView(mFileInformationLayout);
            //软件版本
            String versionStr = strArr[2];
            if (versionStr.contains("V") && versionStr.startsWith("V")) {
                versionStr = versionStr.replace("V", "");
                mVersionEdit.setText(versionStr);
            } else {
                mVersionEdit.setText(versionStr);
            }
            //软件日期
            String dateStr = strArr[3];
            // Keeps only the part before the first dot in the date field.
            if (dateStr.contains(".")) {
                dateStr = dateStr.substring(0, dateStr.indexOf("."));
            }
            // Only six- or eight-character dates are accepted; eight characters are cut to the
            // last six for display.
            if (dateStr.length() != 6 && dateStr.length() != 8) {
                showHintDialog("文件名不符合命名规范!");
                return;
            }
            if (dateStr.length() == 8) {
                mDateEdit.setText(dateStr.substring(2));
            } else {
                mDateEdit.setText(dateStr);
            }
        });
        picker.show();
    }

    /**
     * 请求FLASH升级
     */
    private void requestFlashUpgradeState(String versionStr, String dateStr) {
        //软件版本
        if (!versionStr.contains(".")) {
            ToastUtils.showShort("软件版本不符合命名格式!");
            return;
        }
        String[] strArr = versionStr.split("\\.");
        if (FrameUtil.isEmpty(strArr) || strArr.length != 4) {
            ToastUtils.showShort("软件版本不符合命名格式!");
            return;
        }
        byte[] versionBytes = replaceString2Bytes(strArr);
        //软件日期
        byte[] dateBytes = ConvertUtil.hexString2BytesReverse(dateStr);
        if (FrameUtil.isEmpty(versionBytes) || FrameUtil.isEmpty(dateBytes)) {
            ToastUtils.showShort("软件版本或软件日期不能为空!");
            return;
        }
        // Model, device id, slot, 4 version bytes, date bytes and 4 zero bytes must fit in 30
        // bytes, or ByteBuffer.put throws BufferOverflowException.
        ByteBuffer payload = ByteBufferUtil.getByteBuffer(30);
        payload.put(mDevice.getDeviceModel())   //设备型号
                .put(mDevice.idBytes())         //设备ID
                .put(mFlashNo)                  //FLASH编号
                .put(ConvertUtil.bytesReverseOrder(versionBytes))      //软件版本
                .put(dateBytes)                 //软件日期
                .put(new byte[4]);

        byte[] sendBytes = payload.array();
        // Shorter 10 s timeout than packet frames; the reply is decided in the f1 == 4 branch of
        // parsePeripheral.
        framingSend(new byte[]{Function0.ONLINE_UPGRADE.code(), 0x04}, sendBytes, 10000L);
    }

    /**
     * 字符串数组转字节流
     */
    private byte[] replaceString2Bytes(String[] strArr) {
        // One output byte per input part, kept in the same order.
        byte[] outputs = new byte[strArr.length];
        for (int i = 0; i < strArr.length; i++) {
            outputs[i] = ConvertUtil.hexString2Byte1(strArr[i]);
        }
        return outputs;
    }

    /**
     * 解析数据
     */
    @Override
    protected void parsePeripheral(byte[] bytes) {
        GDWPeripheral deviceMessage = MessageParserPeripheral.parsePeripheral(bytes);
        if (deviceMessage == null) {
            showHintDialog("数据异常!");
            return;
        }
        byte f0 = deviceMessage.fn()[0];
        byte f1 = deviceMessage.fn()[1];
        LogUtils.iTag(TAG, bytes.length + ", f0 - " + f0 + ", f1 - " + f1);
        //移除定时任务
        cancelTaskWithKeyThenRemove(String.valueOf(f1));
        //处理0xf00f的数据, 大类不匹配不予处理
        if (Function0.ONLINE_UPGRADE.code() != f0 && Function0.EXIT_TASK.code() != f0) {
            return;
        }
        //设备返回的内容
        byte[] data = deviceMessage.data();
        // A normal reply is dispatched by function code; an error reply either resends the current
        // packet or aborts the transfer.
        if (deviceMessage.isResponseNormal()) {
            if (Function0.EXIT_TASK.code() == f0) {
                finish();
            } else if (4 == f1) {
                //请求结果
                F00FF104RESULT upgradeRequestResult = new F00FF104RESULT(data);
                // Flags are tested in priority order and only the first match acts; if none is
                // set, nothing happens.
                if (upgradeRequestResult.isFlashBusy()) {
                    showHintDialog("FLASH忙!");
                } else if (upgradeRequestResult.inUpgrading()) {
                    showHintDialog("正在升级!");
                } else if (upgradeRequestResult.isLatestVersion()) {
                    showHintDialog("已是最新版本");
                } else if (upgradeRequestResult.containsUpgradeTask()) {
                    //继续或重新传输
                    showTransferAction(upgradeRequestResult);
                } else if (upgradeRequestResult.needUpgradeTask()) {
                    //传输升级包
                    mPacketNo = 0;
                    mPacketLength = PACKET_LENGTH;
                    splitFile(mPacketLength);
                }
            } else if (5 == f1) {
                //传输文件
                F00FF105RESULT result = new F00FF105RESULT(data);
                int transferredPacketNo = result.transferredPacketNo();
                updateProgressBar(transferredPacketNo);
                if (transferredPacketNo == mLastPacketNo) {
                    dismissProgress();
                    isTransferStart = false;
                    showHintDialog("文件传输完成!");
                    enableView(R.id.tv_upgrade_flash_transmit);
                    enableView(R.id.tv_upgrade_flash_file_select);
                } else {
                    // The next packet follows the device's acknowledged number rather than a local
                    // counter, so an acknowledgement of 7 sends packet 8.
                    mPacketNo = transferredPacketNo + 1;
                    transferFile(mPacketNo);

                }
            } else if (6 == f1) {
                F00FF106RESULT result = new F00FF106RESULT(data);
                DialogUtil.showHintDialog(mContext, "FLASH版本信息", result.toString(), (dialog, which) -> dialog.dismiss());
            }
        } else {
            //错误类型
            byte errorByte = deviceMessage.errorByte();
            //需要继续传输
            if (-4 == errorByte) {
                transferFile(mPacketNo);
                return;
            }
            enableView(R.id.tv_upgrade_flash_transmit);
            enableView(R.id.tv_upgrade_flash_file_select);
            String des = deviceMessage.errorMsg();
            if (5 == f1) {
                int dataLen = data.length;
                if (dataLen < 3) {
                    des = des + ", 数据异常";
                } else {
                    // For a failed transfer, bytes 1 and 2 of the data hold the packet number
                    // shown to the user.
                    int currentPacketNo = ConvertUtil.byte2ToInt(data[1], data[2]);
                    des = des + ", 错误包号: " + currentPacketNo;
                }
            }
            dismissProgress();
            showHintDialog(des);
            isTransferStart = false;
            // Resetting to packet 0 means the next attempt starts over unless the device reports
            // an unfinished task to continue.
            mPacketNo = 0;

            //不可见进度条
            goneView(mProgressBar);
        }
    }

    /**
     * 更新升级进度
     */
    private void updateProgressBar(int transferredPacketNumber) {
        if (mProgressBar.getVisibility() != View.VISIBLE) {
            visibleView(mProgressBar);
        }
        int percent = calculateUpgradePercent(transferredPacketNumber);
        mProgressBar.setProgress(percent);
    }

    /**
     * 计算升级比率
     */
    private int calculateUpgradePercent(int transferredPacketNumber) {
        // Avoids dividing by a zero file size when the length could not be read.
        if (mTransferFileSize <= 0L) {
            return 0;
        }
        // Counts whole packets including the acknowledged one; with 1024-byte packets and packet 4
        // acknowledged, 5120 of a 10000-byte file gives 51, and the padded last packet caps at
        // 100.
        int currentPacketLen = (transferredPacketNumber + 1) * mPacketLength;
        if (currentPacketLen >= mTransferFileSize) {
            return 100;
        }
        float result = ((float) currentPacketLen) / mTransferFileSize;
        return (int) (result * 100);
    }

    /**
     * 显示继续传输还是重新传输
     */
    private void showTransferAction(F00FF104RESULT result) {
        // Both choices use the device's packet length so the split matches its earlier split;
        // continuing also takes the device's transferred packet number.
        DialogUtil.showActionDialog(mContext, "提示", "存在当前版本未完成的升级任务, 是否继续传输?", "继续传输",
                (dialog, which) -> {
                    //继续传输
                    mPacketNo = result.transferredPacketNo();
                    mPacketLength = result.packetLength();
                    splitFile(mPacketLength);
                },
                "重新传输",
                (dialog, which) -> {
                    //重新传输
                    mPacketNo = 0;
                    mPacketLength = result.packetLength();
                    splitFile(mPacketLength);
                });
    }

    /**
     * 传输中返回需确认退出
     */
    @Override
    public void onBackPressed() {
        if (isTransferStart) {
            DialogUtil.showActionDialog(mContext, "文件传输",
                    "当前正在传输文件, 退出后设备可能无法正常工作, 是否退出?",
                    "确定", (dialog, which) -> {
                        byte seq = (byte) SEQPeripheral.seq();
                        sendExitTaskMsg(seq, new UpgradeTimeoutTask((byte) 1, seq, new byte[0]));
                    },
                    "取消", (dialog, which) -> dialog.dismiss());
        } else {
            KeyboardUtils.hideSoftInput(this);
            super.onBackPressed();
        }
    }

    /**
     * 升级超时任务
     */
    private class UpgradeTimeoutTask extends PeripheralTimeoutTask {

        /**
         * Frame bytes to resend on timeout; this is empty for the exit request, which is never
         * resent.
         */
        private byte[] cmd;

        UpgradeTimeoutTask(byte key, byte seq, byte[] cmd) {
            super(key, seq);
            this.cmd = cmd;
        }

        @Override
        public void onTimeout() {
            LogUtils.iTag(TAG, "f1 -> " + key);
            // Only file transfer (key 5) retries: counts 0 to 3 allow four resends of the same
            // frame, and the next timeout aborts the transfer and re-enables the buttons.
            if (5 == key) {
                if (mTransferRetryCount <= 3) {
                    //发送当前包
                    ClientManager.getManager().sendMsg(cmd);
                    scheduleTimeoutTask(this, 30000L);
                    mTransferRetryCount++;
                    String des = (mPacketNo + 1) + "/" + mFilePacketTotal + "包数据传输超时第" + mTransferRetryCount + "次重发";
                    showProgress(des);
                } else {
                    mTransferRetryCount = 0;
                    dismissProgress();
                    isTransferStart = false;
                    enableView(R.id.tv_upgrade_flash_transmit);
                    enableView(R.id.tv_upgrade_flash_file_select);
                    String des = queryDes(key) + "超时!第" + (mPacketNo + 1) + "/" + mFilePacketTotal + "包数据传输超时, 停止文件传输";
                    showHintDialog(des);
                }
            } else {
                // Other requests fail on the first timeout with a message naming the request.
                dismissProgress();
                showHintDialog(queryDes(key) + "超时!");
            }
        }

        /**
         * Maps f1 to the operation name in timeout messages; the version query (6) falls through
         * to an empty string.
         */
        private String queryDes(byte f1) {
            if (1 == f1) {
                return "退出";
            }
            if (4 == f1) {
                return "请求FLASH升级";
            }
            if (5 == f1) {
                return "FLASH文件传输";
            }
            return "";
        }
    }

}
