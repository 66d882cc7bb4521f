/*
 * Reads company and version values from native code; the static block loads the hardware-matched
 * library before either native method can run.
 */
package velvotor.device.utils;

import android.os.Build;

public class LibInfo {
    public static native int getCompany();

    static {
        if (Build.HARDWARE.equals("mt6763")) {
            System.loadLibrary("velvotor_dev_48");
        } else {
            System.loadLibrary("velvotor_dev");
        }
    }
    public static native float getVersion();
}
