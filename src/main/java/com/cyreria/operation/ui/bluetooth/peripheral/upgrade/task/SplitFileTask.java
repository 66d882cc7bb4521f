/*
 * Loads a file fully into memory and cuts it into consecutive chunks of mBlockSize bytes, where
 * the last chunk may be shorter. doInBackground reads the file through a block-sized buffer into a
 * ByteArrayOutputStream and passes the whole array to splitFileBytes. The returned list is the
 * task's result. The result is null when the file is empty or any exception occurs.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.upgrade.task;

import android.util.Log;

import com.cyreria.operation.connect.utils.ConnectUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.utils.SPLUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SplitFileTask extends SPLUtils.Task<List<byte[]>> {

    private static final String TAG = "SplitFileTask";

    private File mSplitFile;
    /**
     * Must be positive, because it sizes the read buffer and is the divisor for the chunk count.
     */
    private int mBlockSize;

    public SplitFileTask(File file, int blockSize, SPLUtils.Callback<List<byte[]>> callback) {
        super(callback);
        this.mSplitFile = file;
        this.mBlockSize = blockSize;
    }

    @Override
    protected List<byte[]> doInBackground() {
        FileInputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(mSplitFile);
            outputStream = new ByteArrayOutputStream();
            byte[] b = new byte[mBlockSize];
            int len;
            while ((len = inputStream.read(b)) != -1) {
                outputStream.write(b, 0, len);
            }
            byte[] allBytes = outputStream.toByteArray();
            ConnectUtil.close(inputStream);
            ConnectUtil.close(outputStream);
            // When the file is empty, splitFileBytes returns null and that null is passed on
            // unchanged.
            return splitFileBytes(allBytes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                ConnectUtil.close(inputStream);
            }
            if (outputStream != null) {
                ConnectUtil.close(outputStream);
            }
        }
        // Reached only after an exception has been caught, so a failed read yields null.
        return null;
    }

    private List<byte[]> splitFileBytes(byte[] allBytes) {
        if (FrameUtil.isEmpty(allBytes)) {
            return null;
        }
        int length = allBytes.length;
        // Ceiling division: 2500 bytes with block size 1024 gives 2500 % 1024 = 452, which is not
        // zero, so cls = 2 + 1 = 3.
        int cls = length % mBlockSize == 0 ? length / mBlockSize : length / mBlockSize + 1;

        Log.i(TAG, "cls: " + cls);

        List<byte[]> byteList = new ArrayList<>();
        byte[] bs;
        for (int i = 0; i < cls; i++) {
            if (i != cls - 1) {
                bs = Arrays.copyOfRange(allBytes, i * mBlockSize, (i + 1) * mBlockSize);
            } else {
                // The last chunk runs to the end of the array, so in that example it holds 452
                // bytes rather than 1024.
                bs = Arrays.copyOfRange(allBytes, mBlockSize * i, allBytes.length);

                Log.i(TAG, "bs: " + bs.length);
            }

            byteList.add(bs);
        }
        Log.i(TAG, "ls: " + byteList.size());
        return byteList;
    }

}
