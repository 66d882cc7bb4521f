/*
 * Activity base that asks for the storage permissions through EasyPermissions and reacts to the
 * result. A grant is only logged, an ordinary denial closes the activity, and a permanent denial
 * opens a dialog that points to the app settings. Subclasses start the flow by calling
 * requestStoragePermission.
 */
package com.cyreria.operation.ui.basic;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyreria.operation.R;
import com.cyreria.operation.constants.PermissionConstants;
import com.cyreria.operation.utils.LogUtils;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class StoragePermissionActivity extends BasicActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * TAG
     */
    private static final String TAG = "StoragePermission";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 请求存储权限
     */
    protected void requestStoragePermission() {
        // Asks only when at least one storage permission is missing. Request code 91 must stay
        // equal to the code checked in onPermissionsGranted.
        if (!EasyPermissions.hasPermissions(mContext, PermissionConstants.PERMISSION_STORAGE)) {
            EasyPermissions.requestPermissions(this, getStringRes(R.string.permission_storage),
                    91, PermissionConstants.PERMISSION_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the system result lets EasyPermissions call onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        if (91 == requestCode) {
            LogUtils.iTag(TAG, "存储权限已授权!");
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // When a permission was denied with do-not-ask-again, another request shows no prompt, so
        // the settings dialog is offered instead of closing the activity.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            LogUtils.eTag("permission", "始终拒绝!");
            permissionAskAgain2Settings();
        } else {
            LogUtils.iTag("permission", "拒绝。");
            finish();
        }
    }

    private void permissionAskAgain2Settings() {
        final AppSettingsDialog.Builder builder = new AppSettingsDialog.Builder(this);
        builder.setTitle(R.string.permission_require);
        builder.setRationale(R.string.permission_rationale);
        builder.setPositiveButton(R.string.go_set);
        builder.setNegativeButton(R.string.cancel);
        builder.build().show();
    }
}
