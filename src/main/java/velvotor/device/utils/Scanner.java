/*
 * Binds the handheld's barcode scanner to native code: init, one decode into an array slice with a
 * timeout in milliseconds, deinit. Each call returns 0 on success.
 */
package velvotor.device.utils;

import android.os.Build;

public class Scanner {
    static {
        if (Build.HARDWARE.equals("mt6763")) {
            System.loadLibrary("velvotor_dev_48");
        } else {
            System.loadLibrary("velvotor_dev");
        }
    }

    public static native int DeInit();

    public static native int Decode(int timeout, byte[] data, int offset, int len);

    public static native int Init();
}
