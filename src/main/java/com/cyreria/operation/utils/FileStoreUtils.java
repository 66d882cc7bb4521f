package com.cyreria.operation.utils;

import com.cyreria.operation.cache.FileCacheUtil;
import com.cyreria.operation.cache.FilePathUtil;

/**
 * 收发报文日志：按天追加到 SPL/log/yyyy-MM-dd.txt
 */
public final class FileStoreUtils {

    private static final String LOG_DIR = FilePathUtil.SPL_ROOT.concat("/log/");

    private FileStoreUtils() {
    }

    /**
     * 在 I/O 线程调用，失败只返回，不提示
     *
     * @param tag        时间与方向，如 "2024-01-01 08:00:00.000----发送"
     * @param hexContent 报文
     */
    public static synchronized void saveSendAndReceiveLog(String tag, String hexContent) {
        String path = LOG_DIR + TimeUtil.getTime2Day() + ".txt";
        FileCacheUtil.writeFileFromString(path, tag + "：" + hexContent + "\n", true);
    }
}
