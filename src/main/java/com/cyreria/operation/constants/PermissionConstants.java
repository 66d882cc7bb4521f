/*
 * Holds the permission pair for reading and writing external storage, requested together.
 */
package com.cyreria.operation.constants;

import android.Manifest;

public class PermissionConstants {

    // 存储权限（请求码 91）
    public static final String[] PERMISSION_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
}
