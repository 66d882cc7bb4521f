/*
 * Binds one device channel to native code: open, configure line settings and timeouts, clear
 * caches, transfer array slices, close.
 */
package velvotor.device.utils;

import android.os.Build;

public class IRDA {
    static {
        // Runs once at class load; mt6763 hardware gets the _48 library build, and all other
        // hardware gets the default one.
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
