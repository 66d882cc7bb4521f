/*
 * Lets the user choose how to connect (USB serial or the Bluetooth discern module) or open the
 * monitor screen, and offers disconnect, switch-mode and debug actions. Every switching action
 * first closes the current client and clears the stored courts id, so the next screen starts with
 * no connection. Storage permission is requested on creation through EasyPermissions, which
 * reports back through onPermissionsGranted or onPermissionsDenied; a denial leads to a dialog
 * pointing to the app settings.
 */
package com.cyreria.operation.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyreria.operation.R;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.constants.PermissionConstants;
import com.cyreria.operation.ui.basic.BasicActivity;
import com.cyreria.operation.ui.connect.ConnectBluetoothActivity;
import com.cyreria.operation.ui.connect.ConnectMonitorActivity;
import com.cyreria.operation.ui.connect.ConnectUsbSerialActivity;
import com.cyreria.operation.utils.ButtonUtils;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.ToastUtils;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * @Description: 连接方式选择器
 */
public class SelectConnectActivity extends BasicActivity implements EasyPermissions.PermissionCallbacks {

    @BindView(R.id.tv_select_connect_usb_serial)
    TextView mConnectUsbSerial;
    @BindView(R.id.tv_select_connect_discern_module)
    TextView mConnectDiscernModule;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_connect);
        ButterKnife.bind(this);
        initView();
        requestStoragePermission();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows both connection options again each time the screen returns to the foreground.
        visibleConnectSelect();
    }

    private void requestStoragePermission() {
        // Asks only when storage access is missing; 91 is this screen's storage request code and
        // is matched again in onPermissionsGranted.
        if (!EasyPermissions.hasPermissions(mContext, PermissionConstants.PERMISSION_STORAGE)) {
            EasyPermissions.requestPermissions(
                    this,
                    getStringRes(R.string.permission_storage),
                    91,
                    PermissionConstants.PERMISSION_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing the raw result to EasyPermissions is what triggers the granted and denied
        // callbacks below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, SelectConnectActivity.this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Grants are only logged: code 91 as storage and 92 as location.
        if (91 == requestCode) {
            LogUtils.iTag("permission", "存储权限已授权!");
        } else if (92 == requestCode) {
            LogUtils.iTag("permission", "位置权限已授权!");
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Whether or not the denial is permanent, the settings dialog is shown afterwards.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            LogUtils.eTag("permission", "始终拒绝!");
        }
        LogUtils.iTag("permission", "拒绝。");
        permissionAskAgain2Settings();
    }

    private void permissionAskAgain2Settings() {
        AppSettingsDialog.Builder appSettingsDialog = new AppSettingsDialog.Builder(this);
        appSettingsDialog.setTitle(R.string.permission_require);
        appSettingsDialog.setRationale(R.string.permission_rationale);
        appSettingsDialog.setPositiveButton(R.string.go_set);
        appSettingsDialog.setNegativeButton(R.string.cancel);
        appSettingsDialog.build().show();
    }

    /**
     * 跳转至USB串口连接页面
     */
    @OnClick(R.id.tv_select_connect_usb_serial)
    void toConnectUsbSerial() {
        // isFastDoubleClick is keyed by the view id, so a quick second tap on the same button is
        // ignored.
        if (ButtonUtils.isFastDoubleClick(R.id.tv_select_connect_usb_serial)) {
            return;
        }
        // The USB screen is opened only after the current client has been closed.
        closeClient2switch();
        startActivity(new Intent(mContext, ConnectUsbSerialActivity.class));
    }

    /**
     * 跳转至故障识别仪模块连接页面
     */
    @OnClick(R.id.tv_select_connect_discern_module)
    void toConnectFaultDiscern() {
        if (ButtonUtils.isFastDoubleClick(R.id.tv_select_connect_discern_module)) {
            return;
        }
        closeClient2switch();
        startActivity(new Intent(mContext, ConnectBluetoothActivity.class));
    }

    @OnClick(R.id.tv_select_connect_upgrade)
    void toModuleUpgrade() {

    }

    @OnClick(R.id.tv_select_connect_disconnect)
    void disconnect() {
        if (ButtonUtils.isFastDoubleClick(R.id.tv_select_connect_disconnect)) {
            return;
        }
        closeClient2switch();
        finish();
    }

    @OnClick(R.id.tv_select_connect_change)
    void switchConnectMode() {
        if (ButtonUtils.isFastDoubleClick(R.id.tv_select_connect_change)) {
            return;
        }
        closeClient2switch();
        // The connection is closed and both options are shown again so another method can be
        // picked.
        visibleConnectSelect();
        ToastUtils.showShort(getStringRes(R.string.select_connect_method));
    }

    @OnClick(R.id.tv_select_connect_debug)
    void toDebugGo() {
        if (ButtonUtils.isFastDoubleClick(R.id.tv_select_connect_debug)) {
            return;
        }
        // Debug needs a live client; it is given the courts id kept on the application, which
        // every switching action clears.
        if (ClientManager.getManager().isConnected()) {
            toDebugActivity(mApplication.courtsId());
        } else {
            visibleConnectSelect();
            ToastUtils.showShort(getStringRes(R.string.first_hint_connect_device));
        }
    }

    @OnClick(R.id.tv_select_connect_bluetooth)
    void toBluetoothDebug() {
        startActivity(new Intent(mContext, ConnectMonitorActivity.class));
    }

    private void initView() {
        TitleFragment titleFragment = titleFragment(R.id.fragment_select_connect_title);
        titleFragment.setTitleText(R.string.tv_jzq_connect_method);
    }

    private void visibleConnectSelect() {
        visibleView(mConnectUsbSerial);
        visibleView(mConnectDiscernModule);
    }

    private void closeClient2switch() {
        // Closes the current client and resets the courts id held on the application, so toDebugGo
        // cannot pass an id left from the previous connection.
        ClientManager.getManager().close();
        mApplication.setCourtsId("");
    }
}
