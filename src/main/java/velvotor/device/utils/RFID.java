/*
 * Native channel bindings with the shared setup, timeout, cache and transfer methods, plus
 * ReadUid, which hands back a new byte array instead of filling a caller buffer.
 */
package velvotor.device.utils;

import android.os.Build;

public class RFID {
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
     * The returned array comes from the native side, so its length is decided there, not by the
     * caller.
     */
    public static native byte[] ReadUid();

    public static native int RecvData(byte[] data, int offset, int len);

    public static native int SendData(byte[] data, int offset, int len);

    public static native int SetTimeOut(int recv_tmp, int send_tmp);
}
