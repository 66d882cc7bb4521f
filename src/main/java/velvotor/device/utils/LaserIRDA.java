/*
 * Gives a separate device channel the same static native operation set as IRDA: init, line
 * configuration, timeouts, cache clearing, slice send and receive, deinit.
 */
package velvotor.device.utils;

import android.os.Build;

public class LaserIRDA {
    static {
        // Loading happens here rather than lazily per call, so the first touch of the class
        // already needs the library to be present.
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
