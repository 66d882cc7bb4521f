/*
 * Small stand-in for the AndroidPicker library's StorageUtils (cn.qqtheme.framework), written for
 * this project from its callers; not the library's code.
 */
package cn.qqtheme.framework.util;

import android.os.Environment;

public class StorageUtils {

    /** 外部存储根目录 */
    public static String getExternalRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
