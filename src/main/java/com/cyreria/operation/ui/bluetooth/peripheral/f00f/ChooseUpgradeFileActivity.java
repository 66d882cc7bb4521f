/*
 * Sends a picked file to the connected peripheral as an online upgrade. The file is split into
 * blocks of 1024 bytes on a background task. A worker thread then frames each block as
 * ONLINE_UPGRADE/2 and sends them 1.5 s apart, while parsePeripheral counts every reply in
 * receiveNum. When that count equals the number of blocks, it sends an ONLINE_UPGRADE/3 frame
 * carrying the block count, a CRC of the padded file and the upgrade password. The next accepted
 * reply ends the process and returns to the Bluetooth connect screen; any undecodable, abnormal or
 * unexpected reply, or a frame left unanswered, stops the remaining blocks, closes the loading
 * dialog, re-enables the file button and reports failure.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.f00f;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.qqtheme.framework.picker.FilePicker;

import com.cyreria.operation.R;
import com.cyreria.operation.cache.FileCacheUtil;
import com.cyreria.operation.cache.SplitFileTask;
import com.cyreria.operation.frame.parse.MessageParserPeripheral;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.protocol.dlt698.FrameDlt698;
import com.cyreria.operation.protocol.gdw3761.GDW3761;
import com.cyreria.operation.protocol.gdw3762.GDW3762;
import com.cyreria.operation.protocol.peripheral.ControlFieldPeripheral;
import com.cyreria.operation.protocol.peripheral.GDWPeripheral;
import com.cyreria.operation.protocol.peripheral.SEQPeripheral;
import com.cyreria.operation.protocol.peripheral.f001.F001F101;
import com.cyreria.operation.protocol.peripheral.function.Function0;
import com.cyreria.operation.protocol.util.ByteBufferUtil;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.bluetooth.BasicPeripheralActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.task.PeripheralTimeoutTask;
import com.cyreria.operation.ui.bluetooth.utils.Crc16;
import com.cyreria.operation.ui.bluetooth.utils.LoadingDialog;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.SPLUtils;
import com.cyreria.operation.utils.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class ChooseUpgradeFileActivity extends BasicPeripheralActivity {

    private static final String TAG = "ChooseUpgradeFile";

    @BindView(R.id.tv_choose_upgrade_file_title_btn)
    TextView mSelectFileText;


    /**
     * Counts every reply parsed, good or bad; reply number dataList.size() triggers the start
     * frame, and reply dataList.size()+1 means the upgrade succeeded; reset for each new file.
     */
    int receiveNum = 0;
    /**
     * 1-based index of the block being sent, written into each block frame; it is incremented
     * before use, so the first block sent carries 1. Reset to 0 for each new file.
     */
    int num = 0;
    /**
     * Set false on every failure path, which stops the sending thread, and true on an accepted
     * reply or a new file.
     */
    volatile boolean off = true;
    File file;
    /**
     * Replaced by the blocks from SplitFileTask; its size is the block count written into every
     * frame and used in the reply checks.
     */
    List<byte[]> dataList = new ArrayList<>();
    /**
     * Padding added to the final short block, kept so the start frame's CRC covers the same padded
     * bytes that were sent; it stays null when every block is already 1024 bytes.
     */
    byte[] padding;

    byte[] sendData;
    String returnData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_upgrade_file);
        ButterKnife.bind(this);
        initView();
        initData();
    }

    private void initData() {

    }

    private void initView() {
        titleFragment(R.id.tv_choose_upgrade_file_title).setTitleText(R.string.upgrade_request);

    }

    @OnClick(R.id.tv_choose_upgrade_file_title_btn)
    void chooseUpgradeFile() {
        FilePicker filePicker = new FilePicker(this, FilePicker.FILE);
        filePicker.setShowHideDir(false);
        filePicker.setRootPath(FileCacheUtil.getExternalStoragePath());
        filePicker.setFileIcon(getDrawableRes(android.R.drawable.ic_menu_agenda));
        filePicker.setFolderIcon(getDrawableRes(R.mipmap.ic_dir));
        filePicker.setOnFilePickListener(filePath -> {

            // An empty path means nothing was picked, so no split and no send starts.
            if (TextUtils.isEmpty(filePath)) {
                ToastUtils.showLong(R.string.nonexistent_config_file);
                return;
            }
            byte fun = Function0.ONLINE_UPGRADE.code();
            byte fn = 2;
            byte[] fnBytes = new byte[]{fun, fn};
            file = FileCacheUtil.getFileByPath(filePath);
            // SplitFileTask runs through SPLUtils.doAsync with a block size of 1024; its callback
            // stores the blocks and shows the loading dialog.
            SPLUtils.doAsync(new SplitFileTask(file, 1024,dataList -> {
                this.dataList = dataList;
                // A new file starts counting, padding and failure tracking afresh.
                num = 0;
                receiveNum = 0;
                padding = null;
                off = true;
                LoadingDialog.getInstance(ChooseUpgradeFileActivity.this).show();

                if (!FrameUtil.isEmpty(dataList)) {
                    // The button stays disabled for the whole transfer so a second file cannot
                    // start; each failure path and the final success turn it back on.
                    mSelectFileText.setEnabled(false);
                    mSelectFileText.setClickable(false);
                    mSelectFileText.setBackgroundResource(R.drawable.shape_gray_corner);
                    // Blocks are sent from a separate thread because of the 1.5 s sleep between
                    // them; replies are handled independently in parsePeripheral, so sending never
                    // waits for a block's reply.
                    new Thread(() -> {
                        try {
                            for (int x = 0; off && x < this.dataList.size(); x++) {
                                byte[] dataBytes = this.dataList.get(x);

                                num++;

                                // pad the last block up to 1024 bytes with 0xFF
                                if (dataBytes.length != 1024) {
                                    // Example: a 300-byte last block gets 1024 - 300 = 724 padding
                                    // bytes, making it a full 1024 bytes again.
                                    padding = new byte[1024 - dataBytes.length];
                                    for (int y = 0; y < 1024 - dataBytes.length; y++) {
                                        padding[y] = ((byte) 0xff);
                                    }
                                    ByteArrayOutputStream bos1 = new ByteArrayOutputStream();
                                    bos1.write(dataBytes, 0, dataBytes.length);
                                    bos1.write(padding, 0, padding.length);

                                    dataBytes = bos1.toByteArray();

                                }
                                // The payload is the block count, the block index and the block
                                // length (2 bytes each), then the block with its byte order
                                // reversed, then a 2-byte CRC16 computed on the unreversed block;
                                // a full block needs 6 + 1024 + 2 = 1032 bytes.
                                ByteBuffer byteBuffer = ByteBufferUtil.getByteBuffer(6 + dataBytes.length + 2);
                                byteBuffer.put(ConvertUtil.int2byte2(this.dataList.size()))
                                        .put(ConvertUtil.int2byte2(num))
                                        .put(ConvertUtil.int2byte2(dataBytes.length))
                                        .put(ConvertUtil.bytesReverseOrder(dataBytes))
                                        .put(ConvertUtil.int2byte2(Crc16.calcCrc16(dataBytes)));
                                sendData = byteBuffer.array();
                                // Every block is framed as sub-function 2, so its timeout task and
                                // its reply both use the key "2".
                                combiningFrames(fnBytes, fn, byteBuffer.array());
                                // Blocks go out 1.5 s apart, so a file of 10 blocks takes about 15
                                // s to send.
                                Thread.sleep(1500);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }).start();
                } else {
                    // An empty block list means the file gave no data, so the loading dialog
                    // closes and the button is set back to enabled right away.
                    LoadingDialog.getInstance(ChooseUpgradeFileActivity.this).dismiss();
                    showHintDialog(getStringRes(R.string.error_file));
                    mSelectFileText.setEnabled(true);
                    mSelectFileText.setClickable(true);
                    mSelectFileText.setBackgroundResource(R.drawable.primary_corner);
                }

            }));
        });
        filePicker.show();
    }

    /**
     * Builds one GDWPeripheral frame for the connected device with a fresh seq, then passes it to
     * sendPeripheralMsg with a QueryTask keyed by fn and a timeout value of 10000; fn is 2 for
     * blocks and 3 for the start frame.
     */
    private void combiningFrames(byte[] fnBytes, byte fn, byte[] dataBytes) {
        F001F101 device = mApplication.peripheralDevice();
        byte[] idBytes = device.idBytes();
        ControlFieldPeripheral controlFieldPeripheral = new ControlFieldPeripheral();

        byte seq = (byte) SEQPeripheral.seq();
        GDWPeripheral gPeri = new GDWPeripheral(device.functionConfig(),
                idBytes, controlFieldPeripheral.field(), fnBytes,
                dataBytes, seq);
        byte[] frameBytes = gPeri.toBytes();

        sendPeripheralMsg(seq, fn, frameBytes, new QueryTask(fn, seq), 10000);
    }


    @Override
    protected void parsePeripheral(byte[] data) {
        // The counter is incremented before parsing, so undecodable replies count too.
        receiveNum++;
        GDWPeripheral gPeri = MessageParserPeripheral.parsePeripheral(data);
        if (gPeri == null) {
            off = false;
            LoadingDialog.getInstance(this).dismiss();
            showHintDialog(getStringRes(R.string.fail_upgrade));
            mSelectFileText.setEnabled(true);
            mSelectFileText.setClickable(true);
            mSelectFileText.setBackgroundResource(R.drawable.primary_corner);
            return;
        }
        byte function = gPeri.fn()[1];
        // The pending timeout for this sub-function is cancelled by its key before the reply's
        // status is checked.
        cancelTaskWithKeyThenRemove(Byte.toString(function));

        // The reply's control field becomes a bit string that is compared with "10000000" below;
        // any other pattern is treated as a failure.
        returnData = ConvertUtil.byte2Bits(gPeri.getControlField());
        Log.i(TAG, "chooseFile: " + returnData);
        if (!gPeri.isResponseNormal()) {
            off = false;
            LoadingDialog.getInstance(this).dismiss();
            showHintDialog(getStringRes(R.string.fail_upgrade));
            mSelectFileText.setEnabled(true);
            mSelectFileText.setClickable(true);
            mSelectFileText.setBackgroundResource(R.drawable.primary_corner);
            return;
        }

        if ("10000000".equals(returnData)) {

            off = true;
            // Example with 3 blocks: replies 1 to 3 answer the blocks, and the third one sends the
            // start frame below; reply 4 reaches this branch, closes the loading dialog and goes
            // back to the connect screen after a delay of 3000.
            if (receiveNum == (dataList.size() + 1)) {
                mSelectFileText.setEnabled(true);
                mSelectFileText.setClickable(true);
                mSelectFileText.setBackgroundResource(R.drawable.primary_corner);
                LoadingDialog.getInstance(this).dismiss();
                ToastUtils.showShort(R.string.success_upgrade_skip_3);
                mApplication.mainRunnableDelayed(() -> toBluetoothConnectActivity(false,true),3000);
            }

            if (receiveNum == dataList.size()) {
                byte fun = Function0.ONLINE_UPGRADE.code();
                byte fn = 3;
                byte[] fnBytes = new byte[]{fun, fn};


                // The password comes from a static field on UpgradeRequestActivity, so that screen
                // must set it first; it is decoded as a hex string.
                String psw = UpgradeRequestActivity.upgradePassword;

                // 8 bytes: 2 for the block count, 2 for the CRC, which leaves 4 for the password
                // bytes.
                ByteBuffer byteBufferThree = ByteBufferUtil.getByteBuffer(8);

                // The CRC covers the whole file followed by the same padding given to the last
                // block, which is exactly the unreversed bytes sent in the block frames.
                byte[] fileBytes = FileCacheUtil.fileToByte(file);
                ByteArrayOutputStream bos2 = new ByteArrayOutputStream();
                bos2.write(fileBytes, 0, fileBytes.length);
                if (padding != null) {
                    bos2.write(padding, 0, padding.length);
                }
                byte[] paddedFileBytes = bos2.toByteArray();

                byteBufferThree.put(ConvertUtil.int2byte2(dataList.size()))
                        .put(ConvertUtil.int2byte2(  Crc16.calcCrc16(paddedFileBytes)))
                        .put(ConvertUtil.hexString2Bytes(psw));
                // Sent as sub-function 3; its reply is reply number dataList.size()+1.
                combiningFrames(fnBytes, fn, byteBufferThree.array());
            }
        } else {
            off = false;
            LoadingDialog.getInstance(this).dismiss();
            showHintDialog(getStringRes(R.string.fail_upgrade));
            mSelectFileText.setEnabled(true);
            mSelectFileText.setClickable(true);
            mSelectFileText.setBackgroundResource(R.drawable.primary_corner);
            return;
        }
    }

    @Override
    protected void parse698(FrameDlt698 dlt698) {

    }

    @Override
    protected void parse3761(String msg, GDW3761 gdw3761) {

    }

    @Override
    protected void parse3762(GDW3762 gdw3762, ProtocolEnum type) {

    }

    /**
     * Timeout for one upgrade frame; the toast names the stage by passing key through queryDes,
     * and the transfer stops.
     */
    private class QueryTask extends PeripheralTimeoutTask {

        QueryTask(byte key, byte seq) {
            super(key, seq);
        }

        @Override
        public void onTimeout() {
            LogUtils.iTag(TAG, "f1 -> " + key);
            ToastUtils.showShort(
                    queryDes(key) + getStringRes(R.string.timeout) + "!"
            );
            // An unanswered frame ends the transfer like a failed reply, so the file can be
            // picked again.
            off = false;
            LoadingDialog.getInstance(ChooseUpgradeFileActivity.this).dismiss();
            mSelectFileText.setEnabled(true);
            mSelectFileText.setClickable(true);
            mSelectFileText.setBackgroundResource(R.drawable.primary_corner);
        }

    }

    /**
     * Maps a sub-function key to its stage label: 1 is the request, 2 the file transfer, 3 the
     * upgrade start, -1 an invalid function code, and any other key the deny message.
     */
    private String queryDes(byte key) {
        if (1 == key) {
            return getStringRes(R.string.upgrade_request);
        } else if (2 == key) {
            return getStringRes(R.string.file_transfer);
        } else if (3 == key) {
            return getStringRes(R.string.upgrade_start);
        }else if(-1 == key){
            return getStringRes(R.string.invalid_function_code);
        }else {
            return getStringRes(R.string.deny_alternate);
        }
    }
}
