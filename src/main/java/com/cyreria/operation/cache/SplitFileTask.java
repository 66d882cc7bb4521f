/*
 * Loads a whole file into memory and splits it into blockSize-byte chunks as a SPLUtils.Task,
 * handing the list to the callback given to the Task base. The file is read through an mBlockSize
 * buffer into a ByteArrayOutputStream, and splitFileBytes then cuts the combined array the same
 * way SplitFileByteTask does. A missing file, a read failure or an empty file yields null.
 */
package com.cyreria.operation.cache;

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

/**
 * 切分文件,将文件按照 blockSize 切分开，并放到List<byte[]>里
 */
public class SplitFileTask extends SPLUtils.Task<List<byte[]>> {

    private static final String TAG = "SplitFileTask";
    private File mSplitFile;
    private int mBlockSize;

    public SplitFileTask(File splitFile, int blockSize, SPLUtils.Callback<List<byte[]>> callback) {
        super(callback);
        this.mSplitFile = splitFile;
        this.mBlockSize = blockSize;
    }

    @Override
    protected List<byte[]> doInBackground() {
        FileInputStream inputStream = null;
        ByteArrayOutputStream baos = null;
        try {
            inputStream = new FileInputStream(mSplitFile);
            baos = new ByteArrayOutputStream();
            // The buffer size only sets how much each read pulls in. Chunk boundaries come later
            // from splitFileBytes, because read can return fewer bytes than the buffer holds.
            byte[] buffer = new byte[mBlockSize];
            int length = 0;
            while ((length = inputStream.read(buffer)) != -1) {
                baos.write(buffer, 0, length); //将读取的内容写入到ByteArrayOutputStream
            }
            byte[] bytes = baos.toByteArray();
            // The streams are closed as soon as the bytes are copied out. The finally block closes
            // them again so they are also released when an exception interrupts the read.
            ConnectUtil.close(inputStream);
            ConnectUtil.close(baos);
            return splitFileBytes(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                ConnectUtil.close(inputStream);
            }
            if (baos != null) {
                ConnectUtil.close(baos);
            }
        }
        return null;
    }

    private List<byte[]> splitFileBytes(byte[] splitFile) {
        // 防止出现空数组的情况
        if (FrameUtil.isEmpty(splitFile)) return null;
        int totalLength = splitFile.length;
        int modCount = totalLength % mBlockSize;
        // This rounds up. For example, a 1025-byte file with mBlockSize 512 gives 2 full chunks
        // plus 1 byte, so the result is three chunks of 512, 512 and 1 bytes.
        int cls = totalLength / mBlockSize;
        if (modCount != 0) {
            cls++;
        }
        Log.i(TAG, "cls: " + cls);
        List<byte[]> ls = new ArrayList<>();
        byte[] sl = null;
        for (int i = 0; i < cls; i++) {
            if (i != cls - 1) {
                sl = Arrays.copyOfRange(splitFile, i * mBlockSize, (i + 1) * mBlockSize);
            } else {
                sl = Arrays.copyOfRange(splitFile, i * mBlockSize, splitFile.length);
                Log.i(TAG, "bs: " + sl.length);
            }
            ls.add(sl);
        }
        Log.i(TAG, "ls: " + ls.size());
        return ls;
    }

}
