/*
 * Static native calls for one more channel, with the same lifecycle and transfer signatures as
 * RS232.
 */
package velvotor.device.utils;

import android.os.Build;

public class RS485 {
    static {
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

    /**
     * The offset and length parameters let part of a larger array serve as the buffer instead of a
     * dedicated one.
     */
    public static native int RecvData(byte[] data, int offset, int len);

    public static native int SendData(byte[] data, int offset, int len);

    public static native int SetTimeOut(int recv_tmp, int send_tmp);
}
