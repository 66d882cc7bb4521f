/*
 * Base activity shared by the app's screens. onCreate prepares the state subclasses read: the
 * context, the application, one reusable progress dialog and the connection type. onResume tells
 * the application which activity is on top. The remaining methods are helpers: resource lookups,
 * visibility and enabled-state toggles that also swap the background, device-model detection, and
 * navigation to debug or module-connect screens chosen from ClientManager's current state.
 * Subclasses must call super.onCreate before touching any protected field.
 */
package com.cyreria.operation.ui.basic;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cyreria.operation.R;
import com.cyreria.operation.SPLApplication;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.connect.ConnectEnum;
import com.cyreria.operation.ui.ModuleConnectActivity;
import com.cyreria.operation.ui.TitleFragment;
import com.cyreria.operation.ui.bluetooth.utils.PeripheralUtil;
import com.cyreria.operation.ui.debug.DebugHomeActivity;
import com.cyreria.operation.ui.debug.velvotor.InfraredMeterActivity;
import com.cyreria.operation.ui.debug.velvotor.SoDebugCourtsActivity;
import com.cyreria.operation.utils.DialogUtil;
import com.cyreria.operation.utils.LogUtils;

import java.util.Locale;

public class BasicActivity extends AppCompatActivity {

    private static final String TAG = "BasicActivity";

    /**
     * The same object as this, kept so helpers and lambdas can pass a Context.
     */
    protected Context mContext;

    protected SPLApplication mApplication;
    // Dialog
    protected ProgressDialog mProgressDialog;
    /**
     * Read once in onCreate, so it does not follow a connection change made after the activity was
     * created.
     */
    protected ConnectEnum mConnectType;
    /**
     * Always Locale.CHINA after onCreate, whatever the device locale is.
     */
    protected Locale L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        L = Locale.CHINA;

        mContext = this;
        mApplication = (SPLApplication) getApplication();
        mProgressDialog = DialogUtil.createProgressDialog(this);

        mConnectType = ClientManager.getManager().connectEnum(false);
    }

    @Override
    protected void onResume() {
        // Recorded before super.onResume, so the application already points at this activity when
        // its fragments resume.
        mApplication.setTopActivity(this);

        super.onResume();
    }

    /**
     * Returns null if no fragment has that id, and throws ClassCastException if the fragment is
     * not a TitleFragment.
     */
    protected TitleFragment titleFragment(int id) {
        return (TitleFragment) getSupportFragmentManager().findFragmentById(id);
    }

    protected Fragment findFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    protected String getStringRes(int id) {
        return getResources().getString(id);
    }

    protected int getColorRes(int id) {
        return getResources().getColor(id);
    }

    protected Drawable getDrawableRes(int id) {
        return getResources().getDrawable(id);
    }

    protected String[] getStringArrayRes(int id) {
        return getResources().getStringArray(id);
    }

    protected void showProgress(String msg) {
        DialogUtil.showProgressDialog(mProgressDialog, msg);
    }

    protected void dismissProgress() {
        DialogUtil.dismissProgressDialog(mProgressDialog);
    }

    /**
     * Covers both back-key cancel and outside taps. The dialog is shared, so the setting persists
     * for later showProgress calls.
     */
    protected void progressCancelable(boolean cancelable) {
        mProgressDialog.setCancelable(cancelable);
        mProgressDialog.setCanceledOnTouchOutside(cancelable);
    }

    protected void visibleView(int id) {
        findViewById(id).setVisibility(View.VISIBLE);
    }

    protected void visibleView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    protected void invisibleView(View view) {
        view.setVisibility(View.INVISIBLE);
    }

    protected void goneView(int id) {
        findViewById(id).setVisibility(View.GONE);
    }

    protected void goneView(View view) {
        view.setVisibility(View.GONE);
    }

    protected void disableView(int id) {
        disableView(findViewById(id));
    }

    /**
     * Disabling also swaps the background to a gray shape, and enableView restores the primary
     * shape. Use the two as a pair rather than mixing them with plain setEnabled.
     */
    protected void disableView(View view) {
        view.setEnabled(false);
        view.setClickable(false);
        view.setBackground(getResources().getDrawable(R.drawable.shape_gray_corner));
    }

    protected void enableView(int id) {
        enableView(findViewById(id));
    }

    protected void enableView(View view) {
        view.setEnabled(true);
        view.setClickable(true);
        view.setBackground(getResources().getDrawable(R.drawable.primary_corner));
    }

    /**
     * True when the model name is non-empty and contains any of the three substrings; for example,
     * a model containing "FOT" yields true. The model is logged on every call.
     */
    protected boolean supportSo() {
        String model = Build.MODEL;
        LogUtils.eTag(TAG, "mobile model: " + model);

        return !TextUtils.isEmpty(model) && (model.contains("S520") || model.contains("Km") || model.contains("FOT"));
    }

    /**
     * Picks the target from the client state. An So connection with a meter terminal opens
     * InfraredMeterActivity, any other So connection opens SoDebugCourtsActivity, and everything
     * else opens DebugHomeActivity. courtsId goes into the "courts_id" extra in all three cases.
     */
    protected void toDebugActivity(String courtsId) {
        Intent intent = new Intent();

        boolean so = ClientManager.getManager().isSo();
        if (so) {
            if (ClientManager.getManager().isMeterTerminal()) {
                intent.setClass(mContext, InfraredMeterActivity.class);
            } else {
                intent.setClass(mContext, SoDebugCourtsActivity.class);
            }
        } else {
            intent.setClass(mContext, DebugHomeActivity.class);
        }

        intent.putExtra("courts_id", courtsId);
        startActivity(intent);
    }

    /**
     * close shuts the current ClientManager connection before the module-connect screen opens.
     * finish decides whether this screen stays on the back stack.
     */
    protected void toBluetoothConnectActivity(boolean close, boolean finish) {
        if (close) {
            ClientManager.getManager().close();
        }

        startActivity(new Intent(mContext, ModuleConnectActivity.class));

        // 关闭当前界面
        if (finish) {
            finish();
        }
    }

    /**
     * Confirming the hint also dismisses the shared progress dialog, so a hint shown after an
     * operation clears the spinner as well.
     */
    protected void showHintDialog(String msg) {
        DialogUtil.showHintDialog(mContext, msg, (dialog, which) -> {
            dismissProgress();
            dialog.dismiss();
        });
    }

    /**
     * Same behaviour as the String overload, for styled text.
     */
    protected void showHintDialog(CharSequence msg) {
        DialogUtil.showHintDialog(mContext, msg, (dialog, which) -> {
            dismissProgress();
            dialog.dismiss();
        });
    }

    /**
     * Must be called before the dialog is shown. Once it is shown, the dialog's input field is
     * handed to PeripheralUtil.editTextSelection.
     */
    protected void listenInputDialogShow(MaterialDialog md) {
        md.setOnShowListener(dialogInterface -> PeripheralUtil.editTextSelection(md.getInputEditText()));
    }
}
