/*
 * Splits an in-memory byte array into consecutive chunks of blockSize bytes as a SPLUtils.Task,
 * handing the list or null to the callback given to the Task base. Only the last chunk can be
 * shorter. Any exception while splitting is printed and yields null.
 */
package com.cyreria.operation.cache;

import android.util.Log;

import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.utils.SPLUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 切分byte文件,将
 * byte[] 按照 blockSize 切分开，并放到List<byte[]>里
 */
public class SplitFileByteTask extends SPLUtils.Task<List<byte[]>> {

    private static final String TAG = "SplitFileTask";
    private byte[] mSplitFile;
    private int mBlockSize;

    public SplitFileByteTask(byte[] splitFile, int blockSize, SPLUtils.Callback<List<byte[]>> callback) {
        super(callback);
        this.mSplitFile = splitFile;
        this.mBlockSize = blockSize;
    }

    @Override
    protected List<byte[]> doInBackground() {
        // Null also comes back for a null or empty array. A zero blockSize makes the modulo throw
        // ArithmeticException, which is caught here.
        try {
            return splitFileBytes(mSplitFile, mBlockSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private List<byte[]> splitFileBytes(byte[] splitFile, int eachLength) {
        // 防止出现空数组的情况
        if (FrameUtil.isEmpty(splitFile)) return null;
        int totalLength = splitFile.length;
        // This is ceiling division. For example, 10 bytes with eachLength 4 give 2 full chunks
        // plus a remainder of 2, so cls is 3 and the chunks are [0,4), [4,8) and [8,10). With 8
        // bytes there are exactly 2 chunks.
        int modCount = totalLength % eachLength;
        int cls = totalLength / eachLength;
        if (modCount != 0) {
            cls++;
        }
        Log.i(TAG, "cls: " + cls);
        List<byte[]> ls = new ArrayList<>();
        byte[] sl = null;
        for (int i = 0; i < cls; i++) {
            if (i != cls - 1) {
                sl = Arrays.copyOfRange(splitFile, i * eachLength, (i + 1) * eachLength);
            } else {
                sl = Arrays.copyOfRange(splitFile, i * eachLength, splitFile.length);
                Log.i(TAG, "bs: " + sl.length);
            }
            ls.add(sl);
        }
        Log.i(TAG, "ls: " + ls.size());
        return ls;
    }

}
