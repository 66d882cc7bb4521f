/*
 * Static native bindings for another channel, sharing the init, configure, timeout, cache-clear,
 * transfer and deinit set of the sibling classes.
 */
package velvotor.device.utils;

import android.os.Build;

public class PESAM {
    static {
        // Each class has its own loading block, so this one works even when no sibling class has
        // been touched.
        if (Build.HARDWARE.equals("mt6763")) {
            System.loadLibrary("velvotor_dev_48");
        } else {
            System.loadLibrary("velvotor_dev");
        }
    }

    public static native int ClearRecvCache();

    public static native int ClearSendCache();

    public static native int Config(int baudrate, int data_bit, int parity, int stop_bit, int flow_ctrl);

    public static native int DeInit();

    public static native int Init();

    public static native int RecvData(byte[] data, int offset, int len);

    public static native int SendData(byte[] data, int offset, int len);

    public static native int SetTimeOut(int recv_tmp, int send_tmp);
}
