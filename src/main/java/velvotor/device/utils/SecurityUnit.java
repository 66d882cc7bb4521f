/*
 * Static native bindings for a channel with the shared init, configure, timeout, cache, transfer
 * and deinit calls, plus GetVersion returning an int.
 */
package velvotor.device.utils;

import android.os.Build;

public class SecurityUnit {
    static {
        // Library choice matches the other device classes, so on a given device all of them bind
        // to the same native build.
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

    public static native int GetVersion();

    public static native int Init();

    public static native int RecvData(byte[] data, int offset, int len);

    public static native int SendData(byte[] data, int offset, int len);

    public static native int SetTimeOut(int recv_tmp, int send_tmp);
}
