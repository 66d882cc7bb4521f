/*
 * Exposes a channel's init, line configuration, timeout, cache clearing, send, receive and deinit
 * as static native calls.
 */
package velvotor.device.utils;

import android.os.Build;

public class RS232 {
    static {
        if (Build.HARDWARE.equals("mt6763")) {
            System.loadLibrary("velvotor_dev_48");
        } else {
            System.loadLibrary("velvotor_dev");
        }
    }

    public static native int ClearRecvCache();

    public static native int ClearSendCache();

    /**
     * The five serial line settings travel as plain ints: baud rate, data bits, parity, stop bits
     * and flow control.
     */
    public static native int Config(int baudrate, int data_bit, int parity, int stop_bit, int flow_ctrl);

    public static native int DeInit();

    public static native int Init();

    public static native int RecvData(byte[] data, int offset, int len);

    public static native int SendData(byte[] data, int offset, int len);

    public static native int SetTimeOut(int recv_tmp, int send_tmp);
}
