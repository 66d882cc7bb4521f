/*
 * Runs the Bluetooth-side upgrade of an STA module. The user reads the module version, picks and
 * checks an upgrade file, picks a baud rate, and then the file is streamed to the module.
 * getHplcModuleInformation builds each request frame and registers a timeout task keyed by the
 * function byte. parsePeripheral handles the replies: function 2 stores module info, and a
 * successful function 3 starts UpgradeSendTask through sendXModem. The send task reports back
 * through the OnUpgradeTransmitListener callbacks. When the transfer ends, the activity waits for
 * the module to reset and reads its version again to confirm the upgrade, using inUpgrade,
 * transferDone and upgradeSuccess to carry state between these steps.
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
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.connect.bluetooth.BluetoothClient;
import com.cyreria.operation.frame.parse.MessageParserPeripheral;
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
import com.cyreria.operation.ui.bluetooth.peripheral.upgrade.listener.OnUpgradeTransmitListener;
import com.cyreria.operation.ui.bluetooth.peripheral.upgrade.model.MatchUpgradeFile;
import com.cyreria.operation.ui.bluetooth.peripheral.upgrade.model.SimpleUpgradeFile;
import com.cyreria.operation.ui.bluetooth.peripheral.upgrade.model.UpgradeFile;
import com.cyreria.operation.ui.bluetooth.peripheral.upgrade.parse.UpgradeFileParse;
import com.cyreria.operation.ui.bluetooth.peripheral.upgrade.task.UpgradeSendTask;
import com.cyreria.operation.utils.ButtonUtils;
import com.cyreria.operation.utils.DialogUtil;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.ToastUtils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * <h2>STA模块升级</h2>
 * <ul>
 * <li>{@link #initView()}-初始化view</li>
 * <li>{@link #initData()}-初始化data</li>
 * </ul>
 * */
public class STAModuleUpgradeActivity extends BasicPeripheralActivity implements OnUpgradeTransmitListener{

    private static final String TAG = "STAModuleUpgrade";
    private UpgradeFileParse mParser;
    /**
     * Copied from the file info in fillFileInformation and sent as the fourth byte of the
     * function-3 request.
     */
    private byte mUpgradeType;
    private File mUpgradeFile;
    /**
     * Byte length of the chosen file, used for display and as the divisor in
     * calculateUpgradePercent; a value of zero or less makes the percentage 0.
     */
    private long mUpgradeFileSize;
    private UpgradeSendTask mSendTask;
    private InputStream mInputStream;
    private OutputStream mOutputStream;
    private BluetoothClient mClient;
    private UpgradeFile mParsedFile;
    /**
     * Number of version-read retries already made after a timeout; TimeoutTask allows one retry
     * before it gives up.
     */
    private int mModuleVersionRetry;
    /**
     * Two bytes from ConvertUtil.int2byte2 of the baud rate divided by 100; null or {0,0} blocks
     * startUpgrade.
     */
    private byte[] mBaudrate;

    /**
     * Shows resultBootStr of the last module info read; cleared before each new read.
     */
    @BindView(R.id.tv_module_upgrade_module_information) TextView mModuleInformation;
    /** 升级文件信息 */
    @BindView(R.id.tv_module_upgrade_file_information) TextView mFileInformation;
    /** 发送过程&结果显示 */
    @BindView(R.id.tv_module_upgrade_state) TextView mTransmitState;
    /** 升级进度显示 */
    @BindView(R.id.npb_module_upgrade_progress) NumberProgressBar mProgressBar;

    /**
     * 波特率选择布局
     */
    @BindView(R.id.ll_module_upgrade_baudrate)
    View mBaudrateLayout;
    /**
     * 可选的波特率
     */
    @BindView(R.id.tfl_module_upgrade_baudrate)
    TagFlowLayout mBaudrateTag;

    /**
     * Taken from the last module info read: 0 is treated as not connected, 1 is refused with a
     * CCO-to-STA hint, and any other value allows an upgrade.
     */
    private int mModuleType;
    private F036F102Result mModuleInfo;
    /** 正在升级中 */
    private boolean inUpgrade;
    /** 能否升级 */
    private boolean canUpgrade;
    /** 是否传输完成 */
    private boolean transferDone;
    /** 文件升级是否成功 */
    private boolean upgradeSuccess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_upgrade);
        ButterKnife.bind(this);

        initView();
        initData();
    }

    @OnClick(R.id.tv_module_upgrade_module_information_get)
    void getModuleInformation(){
        // Ignores a second tap that comes too soon after the first, so the same request is not
        // sent twice.
        if(ButtonUtils.isFastDoubleClick(R.id.tv_module_upgrade_module_information_get))
            return;
        // Reads are refused while a file transfer is running, because the reply would be handled
        // as a version read.
        if(inUpgrade) {
            showHintDialog(getStringRes(R.string.refuse_in_file_transfer));
            return;
        }
        mModuleInformation.setText("");
        // Function 2 with empty data and a 20 s timeout; if it times out, TimeoutTask resends it
        // once.
        getHplcModuleInformation((byte) 2, new byte[0],
                TimeUnit.SECONDS.toMillis(20));
        showProgress(getStringRes(R.string.reading_module_version));
    }

    /**
     * 选择文件
     * */
    @OnClick(R.id.tv_module_upgrade_choose_file)
    void showFilePicker(){
        FilePicker picker = new FilePicker(this, 1);
        picker.setShowHideDir(false);
        picker.setRootPath(StorageUtils.getExternalRootPath());
        picker.setFileIcon(getDrawableRes(android.R.drawable.ic_menu_agenda));
        picker.setFolderIcon(getDrawableRes(R.mipmap.ic_dir));
        picker.setOnFilePickListener(path -> {
            // An empty path leaves the current selection unchanged.
            if(TextUtils.isEmpty(path)) return;

            // 1.检查升级文件内容完整性
            mUpgradeFile = FileCacheUtil.getFileByPath(path);
            // The integrity check runs before the match check, so matchUpgradeFile only sees files
            // that passed isValidFile.
            boolean valid = mParser.isValidFile(mUpgradeFile);
            if(!valid) {
                showHintDialog(mParser.fileValidReason(mUpgradeFile));
                mUpgradeFile = null;
                return;
            }
            // 2.检查升级文件匹配
            MatchUpgradeFile matchFile = mParser.matchUpgradeFile(mUpgradeFile);
            if(!matchFile.isMatch()){
                showHintDialog(matchFile.unmatchedReason());
                mUpgradeFile = null;
                return;
            }
            // The size is stored before parsing so that both the info text and the progress math
            // can use it.
            mUpgradeFileSize = FileCacheUtil.getFileLength(mUpgradeFile);
            mParsedFile = new UpgradeFile(mUpgradeFile);
            Log.i(TAG, mParsedFile.toString());

            // 3.填充升级文件信息
            // 3.1 分离出STA相关内容
            SimpleUpgradeFile fileInfo = mParser.staFileInformation(mParsedFile);
            byte upgradeType = fileInfo.upgradeType();
            // Upgrade types 42 and 43 are rejected here; clearing mUpgradeFile and the text means
            // startUpgrade cannot go ahead with this file.
            if(42 == upgradeType ||
                    43 == upgradeType){
                showHintDialog(fileInfo.fileDesc());
                mFileInformation.setText("");
                mUpgradeFile = null;
                return;
            }
            // 3.2 判断是否使用固定波特率
            if(null != mModuleInfo && mModuleInfo.temp1020N() || !mParsedFile.is1020Chip()) {
                goneView(mBaudrateLayout);
                // 1152 is the same encoding a tag of 115200 produces (115200 / 100), so the rate
                // check in startUpgrade passes without a selection.
                mBaudrate = ConvertUtil.int2byte2(1152);
            } else {
                visibleView(mBaudrateLayout);
            }

            fillFileInformation(fileInfo);
        });
        picker.show();
    }

    /**
     * Writes "name, <size label>: bytes" and then appends the file and version descriptions; it
     * also sets mUpgradeType, so startUpgrade relies on this having run for the current file.
     */
    private void fillFileInformation(SimpleUpgradeFile fileInfo) {
        mFileInformation.setText(mUpgradeFile.getName());
        mFileInformation.append(", ");
        mFileInformation.append(getStringRes(R.string.file_size));
        mFileInformation.append(": ");
        mFileInformation.append(mUpgradeFileSize + "");
        mUpgradeType = fileInfo.upgradeType();
        mFileInformation.append(fileInfo.fileDesc());
        mFileInformation.append(fileInfo.versionDesc());
    }

    @OnClick(R.id.tv_module_upgrade_start)
    void startUpgrade(){
        if(ButtonUtils.isFastDoubleClick(R.id.tv_module_upgrade_start))
            return;
        if(inUpgrade) {
            showHintDialog(getStringRes(R.string.refuse_in_file_transfer));
            return;
        }
        // mModuleType is only set by a function-2 reply, so it stays 0 until the version has been
        // read.
        if(0 == mModuleType) {
            showHintDialog(getStringRes(R.string.module_unconnected));
        } else if(1 == mModuleType) {
            showHintDialog(getStringRes(R.string.replace_connected_cco2sta));
            // Clearing the info forces a fresh version read before the next attempt.
            mModuleInfo = null;
        } else {
            if(null == mModuleInfo){
                showHintDialog(getStringRes(R.string.first_get_module_version));
                return;
            }
            // A rate must be set either by a tag tap or by the fixed-rate path, and it must not be
            // all zero.
            if(FrameUtil.isEmpty(mBaudrate) || FrameUtil.equals(mBaudrate, new byte[]{0, 0}))
            {
                showHintDialog(getStringRes(R.string.select_baudrate) + "!");
                return;
            }

            // The result is kept in canUpgrade; checkFile relies on mModuleInfo being non-null,
            // which the check above guarantees.
            canUpgrade = checkFile();
            if(canUpgrade) {
                // The request is only sent if the user confirms the dialog; the negative button
                // just closes it.
                CharSequence hintMsg = mParser.upgradeHint(mModuleInfo, mParsedFile);
                DialogUtil.showActionDialogNegativeDismiss(mContext, hintMsg,
                        (dialog, which) -> {
                            long length = FileCacheUtil.getFileLength(mUpgradeFile);
                            // Seven-byte payload: 1, baud rate (2 bytes), upgrade type, then the
                            // file length's low three bytes, low byte first; for example, a length
                            // of 0x012345 is sent as 45 23 01.
                            ByteBuffer buffer = ByteBufferUtil.getByteBuffer(7);
                            buffer.put((byte) 1);
                            buffer.put(mBaudrate);
                            buffer.put(mUpgradeType);
                            buffer.put((byte) (length & 0xff))
                                    .put((byte) (length >> 8 & 0xff))
                                    .put((byte) (length >> 16 & 0xff));
                            // Function 3 with a 15 s timeout; a successful reply in
                            // parsePeripheral starts the file transfer.
                            getHplcModuleInformation((byte) 3,
                                    buffer.array(), TimeUnit.SECONDS.toMillis(15));
                        });
            }
        }
    }

    /**
     * Checks run in this order: a file is chosen, the module type is valid, the file is an STA
     * file, and it holds at least one of the four STA parts. The first failure shows its own hint
     * and returns false.
     */
    private boolean checkFile() {
        // 0.检测升级文件的选择
        if(null ==mUpgradeFile) {
            ToastUtils.showShort(R.string.select_upgrade_file);
            return false;
        }
        // 1.检测获取到的模块版本
        if(mModuleInfo.typeInvalid()) {
            showHintDialog(getStringRes(R.string.retry_module_abnormal));
            return false;
        }
        // 2.检查升级文件
        if(!mParsedFile.fileSTA()) {
            showHintDialog(getStringRes(R.string.select_again_not_sta_file));
            return false;
        }
        // 2.1.检测升级文件(STA)
        if(!(mParsedFile.staCPU0() || mParsedFile.staPZ() ||
                mParsedFile.staCPU1() || mParsedFile.staNin1())) {
            showHintDialog(getStringRes(R.string.select_again_unmatched_hplc_nin1_file));
            return false;
        }
        return true;
    }

    /**
     * 发送模块升级相关的外设帧
     * */
    private void getHplcModuleInformation(byte function, byte[] realData, long timeout) {
        // The first function byte is always 54 and the second is the caller's function code; that
        // code is also the timeout task key, which parsePeripheral cancels with Byte.toString(f1).
        byte[] fn = {Function0.PLC_UPGRADE.code(), function};
        byte seq = (byte) SEQPeripheral.seq();
        GDWPeripheral moduleUpgrade = new GDWPeripheral(fn, realData, seq);
        byte[] frame = moduleUpgrade.toBytes();
        Log.d(TAG, moduleUpgrade.errorMsg());
        TimeoutTask task = new TimeoutTask(function, seq);
        sendPeripheralMsg(seq, function, frame, task, timeout);
    }

    /**
     * Handles one reply frame. An unparsable frame or an abnormal response shows a hint. Any
     * function group other than PLC_UPGRADE or EXIT_TASK is dropped before its timeout is
     * cancelled. Otherwise the timeout is cancelled and the reply is dispatched on f1.
     */
    @Override
    protected void parsePeripheral(byte[] frame) {
        // 1.解析协议帧Data域
        GDWPeripheral moduleUpgrade = MessageParserPeripheral.parsePeripheral(frame);
        if(null == moduleUpgrade) {
            dismissProgress();
            showHintDialog(getStringRes(R.string.fail_get));
            return;
        }
        byte f0 = moduleUpgrade.fn()[0];
        byte f1 = moduleUpgrade.fn()[1];
        LogUtils.iTag(TAG, frame.length + ", f0 - " + f0 + ", f1 - " + f1);
        if(Function0.PLC_UPGRADE.code() != f0 &&
                Function0.EXIT_TASK.code() != f0)
            return;
        // Exit-task replies cancel their timeout by the first function byte, while upgrade replies
        // cancel by the second.
        if(Function0.EXIT_TASK.code() == f0){
            cancelTaskWithKeyThenRemove(Byte.toString(f0));
        } else {
            cancelTaskWithKeyThenRemove(Byte.toString(f1));
        }

        byte[] realData = moduleUpgrade.data();
        LogUtils.iTag(TAG, ConvertUtil.bytes2HexString(realData));
        progressCancelable(true);
        if(moduleUpgrade.isResponseNormal()) {
            if(Function0.EXIT_TASK.code() == f0) {
                finish();
                return;
            }
            // Function 1 only shows the module type as a toast.
            if(1 == f1) {
                ToastUtils.showShort(new F036F101Result(realData).moduleType());
            } else if(2 == f1) {
                // 获取模块版本信息
                dismissProgress();
                mModuleVersionRetry = 0;
                // After a transfer, the first version read with no success yet checks the new
                // version against the file and clears transferDone, so later reads skip this
                // comparison.
                if(transferDone && !upgradeSuccess) {
                    F036F102Result module = new F036F102Result(realData);
                    boolean compare = mParser.compareVersion(module, mParsedFile);
                    if(compare) {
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
                // The info is stored whether or not a comparison took place, so the baud selector
                // and module type always follow the latest read.
                mModuleInfo = new F036F102Result(realData);
                mModuleType = mModuleInfo.moduleType();
                mModuleInformation.setText(mModuleInfo.resultBootStr());
                if(mModuleInfo.temp1020N()){
                    goneView(mBaudrateLayout);
                    mBaudrate = ConvertUtil.int2byte2(1152);
                } else {
                    visibleView(mBaudrateLayout);
                }
            } else if(3 == f1) {
                // 3.使能串口透传
                boolean transparentSuccess = new F036F103Result(realData).transparentSuccess();
                // Passthrough was enabled but the file may have been cleared since then, so it is
                // checked again before streaming.
                if(transparentSuccess) {
                    if (null == mUpgradeFile) {
                        ToastUtils.showShort(R.string.select_upgrade_file);
                        return;
                    }
                    LogUtils.iTag(TAG, "0x03 success, start xmodem!");
                    sendXModem(mUpgradeFile);
                } else {
                    ToastUtils.showShort(R.string.fail_transparent);
                    return;
                }
            }
        } else {
            dismissProgress();
            showHintDialog(moduleUpgrade.errorMsg());
        }
    }

    /**
     * 启动发送线程
     * */
    private void sendXModem(File upgradeFile){
        // Gets the Bluetooth client and its streams, reusing any that are already cached. It
        // starts a new UpgradeSendTask if there is none or the old one has ended, then marks the
        // upgrade as running.
        if(!ClientManager.getManager().isConnectBluetooth()) {
            ToastUtils.showLong("Bluetooth client null.");
            return;
        }

        if(null == mClient) {
            BluetoothClient bc = (BluetoothClient) ClientManager.getManager().client();
            // A 5 s input interval is used during the transfer; onTransmitComplete and
            // onTransmitTimeout set it back to 200.
            bc.setInputInterval(5 * 1000);
            mClient = bc;
        }
        if(null == mInputStream) {
            mInputStream = mClient.getInputStream();
        }
        if(null == mOutputStream) {
            mOutputStream = mClient.getOutputStream();
        }
        LogUtils.iTag(TAG, "modify read interval 5000.");
        if(null == mSendTask) {
            mSendTask = new UpgradeSendTask(mInputStream, mOutputStream, upgradeFile, this);
            mSendTask.start();
        }
        // A cached task whose thread has ended is replaced, so a second upgrade in the same
        // session can start a new thread.
        if(!mSendTask.isAlive()) {
            // 如果之前的任务结束了, 重新启动一个
            mSendTask = null;

            mSendTask = new UpgradeSendTask(mInputStream, mOutputStream, upgradeFile, this);
            mSendTask.start();
        }
        // Clearing transferDone and upgradeSuccess makes the version check after the next
        // completion run again.
        inUpgrade = true;
        transferDone = false;
        upgradeSuccess = false;
        fillTransmitStateText(getStringRes(R.string.waiting_module_rcv_file_confirm));
    }

    private void initView(){
        TitleFragment titleFragment = titleFragment(R.id.include_module_upgrade);
        titleFragment.setTitleText(R.string.upgrade_module_sta);
        titleFragment.setPreviousListener(view -> {
            exitInUpgrade();
        });
        // Tag texts are parsed with Integer.parseInt, so every entry of the array must be a plain
        // integer.
        List<String> baudrate = Arrays.asList(getResources().getStringArray(R.array.baudrate_chip_upgrade));
        TagAdapter<String> adapter = new TagAdapter<String>(baudrate) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView view = (TextView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_text_view, parent, false);
                view.setText(String.valueOf(s));
                return view;
            }
        };
        // Only one baud rate can be selected at a time.
        mBaudrateTag.setMaxSelectCount(1);
        mBaudrateTag.setAdapter(adapter);
        mBaudrateTag.setOnTagClickListener((view, position, parent) -> {
            int rate = Integer.parseInt(baudrate.get(position));
            // The rate is stored divided by 100; for example, "9600" becomes 96, encoded as two
            // bytes.
            mBaudrate = ConvertUtil.int2byte2(rate / 100);
            return true;
        });
        mFileInformation.setTypeface(Typeface.MONOSPACE);
        mModuleInformation.setTypeface(Typeface.MONOSPACE);
    }

    private void initData(){
        inUpgrade = false;
        canUpgrade = false;
        transferDone = false;
        upgradeSuccess = false;
        mModuleVersionRetry = 0;
        mParser = UpgradeFileParse.parse();
    }

    /**
     * Multiplies the two arguments to get bytes sent and caps the result at 100; for example, 128
     * × 10 = 1280 of a 5120-byte file gives 25.
     */
    private int calculateUpgradePercent(int size, int total) {
        if(mUpgradeFileSize <= 0) return 0;
        long transferLength = size * total;
        if(transferLength >= mUpgradeFileSize) return 100;
        return (int) (((float) (transferLength)/ mUpgradeFileSize) * 100);
    }

    /*
    ==============================================================================================
    ||                                    < OnUpgradeTransmitListener >
    ==============================================================================================
    */

    @Override
    public void onStartTransmit() {
        fillTransmitStateText(getStringRes(R.string.transmit_start));
        visibleView(mProgressBar);
    }

    @Override
    public void onReceiveData(byte data) {
        // 'C' is the character an XMODEM-CRC receiver sends when it is ready for data, so it is
        // shown as a state line.
        if('C' == data) {
            fillTransmitStateText("rcv C!");
        }
        Log.i(TAG, ConvertUtil.byte2HexString(data));
    }

    @Override
    public void onTransmitProgress(int length, int size) {
        int percent = calculateUpgradePercent(length, size);
        // The progress update is posted to the progress bar's message queue instead of being set
        // directly.
        mProgressBar.post(() -> mProgressBar.setProgress(percent));
    }

    @Override
    public void onTransmitComplete() {
        ToastUtils.showShort(R.string.done_transfer_file);
        fillTransmitStateText(getStringRes(R.string.wait_module_restart_with_transfer_done));
        if(mProgressBar.getVisibility() != View.GONE) {
            mProgressBar.setProgress(0);
            mProgressBar.setVisibility(View.GONE);
        }
        // The read interval is restored, and the cached client, task and streams are dropped, so
        // the next sendXModem fetches fresh ones.
        if(ClientManager.getManager().isConnectBluetooth()) {
            mClient.setInputInterval(200);
            mClient = null;
            mSendTask = null;
            mInputStream = null;
            mOutputStream = null;
            LogUtils.iTag(TAG, "modify read interval 200.");
        }
        // Function 4 is sent with a 5 s timeout before the wait for the module to reset begins.
        getHplcModuleInformation((byte) 4, new byte[0],
                TimeUnit.SECONDS.toMillis(5));
        inUpgrade = false;
        transferDone = true;
        showProgress(getStringRes(R.string.waiting_module_reset));
        // The progress dialog cannot be dismissed until a reply arrives; parsePeripheral makes it
        // cancelable again.
        progressCancelable(false);
        // After 40 s, WaitModuleResetTime reads the version again; that reply runs the
        // post-transfer comparison in parsePeripheral.
        scheduleTimeoutTask(new WaitModuleResetTime((byte)0, (byte)0),
                TimeUnit.SECONDS.toMillis(40));
    }

    @Override
    public void onTransmitFailed(String message) {
        ToastUtils.showShort(message);
        fillTransmitStateText(message);
    }

    @Override
    public void onTransmitTimeout() {
        // Stops and drops the send task, restores the read interval and clears inUpgrade so a new
        // upgrade can start.
        if(null != mSendTask) {
            mSendTask.stopUpgrade();
            mSendTask = null;
        }
        mClient.setInputInterval(200);
        mClient = null;
        mSendTask = null;
        inUpgrade = false;
        fillTransmitStateText(getStringRes(R.string.check_module_status_no_resp_1min));
    }

    @Override
    public void onStopTransmit() {
        fillTransmitStateText(getStringRes(R.string.transmit_stop));
    }

    /**
     * 填充升级状态过程提示文本
     * */
    private void fillTransmitStateText(String msg){
        // The first message replaces blank text, and later messages are added on new lines,
        // building a log of the transfer.
        if(TextUtils.isEmpty(msg)) return;
        if(TextUtils.isEmpty(mTransmitState.getText().toString().trim())) {
            mTransmitState.setText(msg);
        } else {
            mTransmitState.append("\n" + msg);
        }
    }

    @Override
    public void onBackPressed() {
        // During a transfer, Back asks for confirmation instead of closing the activity.
        if(inUpgrade){
            exitInUpgrade();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * On confirm, this stops any running send task, sends the exit-task frame with a timeout keyed
     * 1, and closes the activity.
     */
    private void exitInUpgrade() {
        DialogUtil.showActionDialog(mContext, getStringRes(R.string.ask_exit_module_upgrade_sta),
                getStringRes(R.string.ask_exit_module_upgrade_sta),
                getStringRes(R.string.confirm),
                (dialog, which) -> {
                    if(null != mSendTask)
                        mSendTask.stopUpgrade();
                    // 发送任务退出帧
                    byte serialNo = (byte) SEQPeripheral.seq();
                    sendExitTaskMsg(serialNo, new TimeoutTask((byte)1, serialNo));
                    finish();
                }, getStringRes(R.string.cancel),
                (dialog, which) -> dialog.dismiss());
    }

    /**
     * 外设请求的超时任务, 获取模块版本超时时重试一次
     * */
    private class TimeoutTask extends PeripheralTimeoutTask {

        TimeoutTask(byte key, byte serial) {
            super(key, serial);
        }

        /**
         * Removes its own task by key. A version read (key 2) is resent once with the retry count
         * raised; any other case, or a second version timeout, resets the count and shows the
         * timeout hint.
         */
        @Override
        public void onTimeout() {
            cancelTaskWithKeyThenRemove(Byte.toString(key));
            if(2 == key && mModuleVersionRetry < 1) {
                getHplcModuleInformation((byte) 2, new byte[0],
                        TimeUnit.SECONDS.toMillis(20));
                mModuleVersionRetry += 1;
            } else {
                mModuleVersionRetry = 0;
                progressCancelable(true);
                dismissProgress();
                String hint = String.format(getStringRes(R.string.timeout_reason),
                        getStringRes(R.string.get_module_version));
                DialogUtil.showHintDialog(mContext, hint,
                        (dialog, which) -> dialog.dismiss());
            }
        }
    }

    /**
     * Fires after the module reset wait and asks for the version again with a 50 s timeout.
     */
    private class WaitModuleResetTime extends PeripheralTimeoutTask {
        WaitModuleResetTime(byte key, byte serial) {
            super(key, serial);
        }

        @Override
        public void onTimeout() {
            // 等待40秒后模块重启再获取模块信息
            showProgress(getStringRes(R.string.reading_module_version));
            getHplcModuleInformation((byte) 2, new byte[0],
                    TimeUnit.SECONDS.toMillis(50));
            // total time 90s
        }
    }
}
