/*
 * Shows the connected peripheral's model, id, hardware and software versions, lets the user enter
 * an upgrade password, and sends an upgrade request over the peripheral link. Tapping set packs
 * the device fields and the password into one buffer. combiningFrames wraps that buffer in a
 * GDWPeripheral frame with a fresh sequence number and hands it to sendPeripheralMsg together with
 * a QueryTask timeout. When a reply arrives, parsePeripheral cancels the pending timeout and, on a
 * normal response, opens ChooseUpgradeFileActivity to pick the upgrade file.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.f00f;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.donkingliang.imageselector.utils.StringUtils;
import com.cyreria.operation.R;
import com.cyreria.operation.cache.SplFileCache;
import com.cyreria.operation.frame.parse.MessageParserPeripheral;
import com.cyreria.operation.protocol.peripheral.ControlFieldPeripheral;
import com.cyreria.operation.protocol.peripheral.GDWPeripheral;
import com.cyreria.operation.protocol.peripheral.SEQPeripheral;
import com.cyreria.operation.protocol.peripheral.f001.F001F101;
import com.cyreria.operation.protocol.peripheral.function.Function0;
import com.cyreria.operation.protocol.util.ByteBufferUtil;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.ui.TitleFragment;
import com.cyreria.operation.ui.bluetooth.BasicPeripheralActivity;
import com.cyreria.operation.ui.bluetooth.peripheral.task.PeripheralTimeoutTask;
import com.cyreria.operation.ui.bluetooth.peripheral.view.GeneralItemView;
import com.cyreria.operation.utils.ButtonUtils;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.ToastUtils;

import java.nio.ByteBuffer;

public class UpgradeRequestActivity extends BasicPeripheralActivity {

    private static final String TAG = "OnlineUpgradeActivity";

    @BindView(R.id.upgrade_request_device_model)
    GeneralItemView upgradeRequestDeviceModelView;
    @BindView(R.id.upgrade_request_device_id)
    GeneralItemView upgradeRequestDeviceIdView;
    @BindView(R.id.upgrade_request_hardware_version)
    GeneralItemView upgradeRequestHardwareVersionView;
    @BindView(R.id.upgrade_request_hardware_version_date)
    GeneralItemView upgradeRequestHardwareVersionDateView;
    @BindView(R.id.upgrade_request_new_software_version)
    GeneralItemView upgradeRequestNewSoftwareVersionView;
    @BindView(R.id.upgrade_request_new_software_version_date)
    GeneralItemView upgradeRequestNewSoftwareVersionDateView;
    @BindView(R.id.upgrade_request_upgrade_password)
    GeneralItemView upgradeRequestUpgradePasswordView;
    @BindView(R.id.upgrade_request_set_result)
    GeneralItemView upgradeRequestSetResultView;

    /**
     * Written on every set tap before the empty check, so it holds whatever the password row
     * showed at the last attempt, even when that was empty; being static, it is shared by every
     * instance of this activity.
     */
    static String upgradePassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before ButterKnife.bind, which looks the views up in the
        // content, and both must precede initView and initData, which use the bound fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_request);
        ButterKnife.bind(this);
        initView();
        initData();
    }

    private void initView() {
        TitleFragment fragment = titleFragment(R.id.upgrade_request_title);
        fragment.setTitleText(R.string.upgrade_request);
        // The title's end text opens HPLCFlashUpgradeActivity, which is separate from the request
        // flow below.
        fragment.setEndTextListener(getStringRes(R.string.upgrade_flash), v -> {
            Intent intent = new Intent(mContext, HPLCFlashUpgradeActivity.class);
            startActivity(intent);
        });
    }

    private void initData() {
        // The rows are filled only here, from the device held by the application at creation time.
        F001F101 device = mApplication.peripheralDevice();
        upgradeRequestDeviceModelView.setPrefix(getStringRes(R.string.device_model) + ":");
        upgradeRequestDeviceModelView.setResult(device.modelString());

        upgradeRequestDeviceIdView.setPrefix(getStringRes(R.string.device_id) + ":");
        upgradeRequestDeviceIdView.setResult(device.idString());

        upgradeRequestHardwareVersionView.setPrefix(getStringRes(R.string.device_hardware_version) + ":");
        upgradeRequestHardwareVersionView.setResult(device.hardwareString());

        upgradeRequestHardwareVersionDateView.setPrefix(getStringRes(R.string.device_hardware_date) + ":");
        upgradeRequestHardwareVersionDateView.setResult(device.hardwareDateString());

        upgradeRequestNewSoftwareVersionView.setPrefix(getStringRes(R.string.upgrade_new_software_version));
        upgradeRequestNewSoftwareVersionView.setResult(device.softwareString());

        upgradeRequestNewSoftwareVersionDateView.setPrefix(getStringRes(R.string.upgrade_new_software_date));
        upgradeRequestNewSoftwareVersionDateView.setResult(device.softwareDateString());

        // The password row gets its value only from the dialog in editUpgradePassword.
        upgradeRequestUpgradePasswordView.setPrefix(getStringRes(R.string.upgrade_password) + ":");
        upgradeRequestSetResultView.setPrefix(getStringRes(R.string.result_set) + ":");
    }

    @OnClick(R.id.upgrade_request_upgrade_password)
    void editUpgradePassword() {
        // Ignores a second tap on the same id that comes too soon after the first, so only one
        // dialog opens.
        if (ButtonUtils.isFastDoubleClick(R.id.upgrade_request_upgrade_password))
            return;
        String resultStr = upgradeRequestUpgradePasswordView.getResultStr();
        // The dialog is prefilled with the current password; allowEmptyInput is false, so confirm
        // cannot be pressed on an empty field, and the input callback does nothing because the
        // value is read in onPositive.
        MaterialDialog dialog = new MaterialDialog.Builder(mContext)
                .title(R.string.upgrade_password)
                .input("", resultStr, false, (dialog1, input) -> {
                })
                .inputType(InputType.TYPE_CLASS_TEXT)
                .positiveText(R.string.confirm)
                .onPositive((dialog12, which) -> {
                    EditText inputEditText = dialog12.getInputEditText();
                    if (inputEditText != null) {
                        // Only trimmed text is stored; it is not checked here, and is converted
                        // from hex only when set is tapped.
                        String inputStr = inputEditText.getText().toString().trim();
                        upgradeRequestUpgradePasswordView.setResult(inputStr);
                    }
                    dialog12.dismiss();
                })
                .negativeText(R.string.cancel).build();
        listenInputDialogShow(dialog);
        dialog.show();
    }

    @OnClick(R.id.tv_upgrade_request_set)
    void dataTransparentTransmission() {
        // 防止快速点击
        if (ButtonUtils.isFastDoubleClick(R.id.tv_upgrade_request_set))
            return;
        // The second byte, 1, equals the dataUnitId passed to combiningFrames below, which keys
        // the QueryTask and selects the upgrade-request text in queryDes.
        byte[] params = new byte[]{
                Function0.ONLINE_UPGRADE.code(),
                1,
        };

        F001F101 device = mApplication.peripheralDevice();
        // array() returns the whole backing array however much was written, so bytes the puts
        // leave unfilled are sent as they were; puts beyond the capacity throw
        // BufferOverflowException.
        ByteBuffer byteBuffer = ByteBufferUtil.getByteBuffer(34);
        upgradePassword = upgradeRequestUpgradePasswordView.getResultStr();
        Log.i(TAG, "dataTransparentTransmission");
        // With no password a toast is shown and nothing is sent.
        if (StringUtils.isNotEmptyString(upgradePassword)) {
            byteBuffer
                    .put(device.getDeviceModel())
                    .put(device.idBytes())
                    .put(device.getHardwareVersion())
                    .put(device.getHardwareVersionDate())
                    .put(device.getSoftwareVersion())
                    .put(device.getSoftwareVersionDate())
                    .put(ConvertUtil.hexString2Bytes(upgradePassword));
            combiningFrames(params, (byte) 1, byteBuffer.array());
        } else {
            ToastUtils.showShort("升级密码缺失");
        }
    }

    private void combiningFrames(byte[] params, byte dataUnitId, byte[] dataUnit) {
        // The sequence number is cast to byte once and the same value goes into the frame,
        // sendPeripheralMsg and the QueryTask, so a reply or timeout refers to this request;
        // values above 127 wrap, for example 200 becomes -56.
        F001F101 device = mApplication.peripheralDevice();
        //序号
        int seq = SEQPeripheral.seq();
        //控制字
        ControlFieldPeripheral control = new ControlFieldPeripheral();

        GDWPeripheral peripheral = new GDWPeripheral(
                device.functionConfig(),
                device.idBytes(),
                control.field(),
                params,
                dataUnit,
                (byte) seq
        );

        // The request times out after 10000 ms, at which point QueryTask.onTimeout runs.
        sendPeripheralMsg(
                (byte) seq,
                dataUnitId,
                peripheral.toBytes(),
                new QueryTask(dataUnitId, (byte) seq),
                10000L);
    }

    /**
     * 功能 提供命令字描述
     */
    private String queryDes(byte key) {
        // Used only for the timeout toast: keys 1, 2 and 3 name request stages, -1 means an
        // invalid function code, and any other key falls back to the deny text.
        if (1 == key) {
            return getStringRes(R.string.upgrade_request);
        } else if (2 == key) {
            return getStringRes(R.string.file_transfer);
        } else if (3 == key) {
            return getStringRes(R.string.upgrade_start);
        } else if (-1 == key) {
            return getStringRes(R.string.invalid_function_code);
        } else {
            return getStringRes(R.string.deny_alternate);
        }
    }

    @Override
    protected void parsePeripheral(byte[] bytes) {
        // If the bytes cannot be parsed, a failure toast is shown and the pending QueryTask is
        // left running.
        GDWPeripheral peripheral = MessageParserPeripheral.parsePeripheral(bytes);
        if (peripheral == null) {
            ToastUtils.showShort(R.string.fail_operation);
            return;
        }
        byte fn1 = peripheral.fn()[1];

        // The timeout is cancelled, keyed by the decimal string of the reply's second function
        // byte (for example 1 gives "1"), before the status is checked, so an error reply does not
        // also produce a timeout toast.
        cancelTaskWithKeyThenRemove(Byte.toString(fn1));
        Log.i(TAG, "parsePeripheral: " + ConvertUtil.byte2Bits(peripheral.getControlField()));
        // Only a normal response moves on to choosing the upgrade file; otherwise the error is
        // logged and a failure toast shown.
        if (peripheral.isResponseNormal()) {
            oneKeyGetFromFile();
        } else {
            Log.d(TAG, peripheral.errorMsg());
            ToastUtils.showShort(R.string.fail_operation);
        }
    }

    private void oneKeyGetFromFile() {
        // Passes the config file directory to the chooser and starts it for a result with request
        // code 2019.
        Intent intent = new Intent(mContext, ChooseUpgradeFileActivity.class);
        intent.putExtra("config_file_dir", SplFileCache.getConfigFilesDir());
        startActivityForResult(intent, 2019);
    }

    /**
     * Holds the request's key and sequence number through PeripheralTimeoutTask; on timeout it
     * logs the key and shows the timeout text filled with queryDes(key), so key 1 shows the
     * upgrade-request name.
     */
    private class QueryTask extends PeripheralTimeoutTask {

        QueryTask(byte key, byte seq) {
            super(key, seq);
        }

        @Override
        public void onTimeout() {
            LogUtils.iTag(TAG, "f1 -> " + key);
            ToastUtils.showShort(String.format(getStringRes(R.string.timeout_reason), queryDes(key)));
        }
    }
}
