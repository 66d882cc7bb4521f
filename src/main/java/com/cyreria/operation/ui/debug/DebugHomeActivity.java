/*
 * Shows the debug home screen for one courts ID and sends the user to other debug screens from two
 * grid menus. onCreate runs resolveIntent, then initView, then initData. initView binds the header
 * views and builds the concentrator and HPLC grids, and initData fills those views. Each grid
 * click is dispatched on the chosen HomeMenu's func byte, compared against FuncHPLC values. Some
 * entries first check the link or protocol reported by ClientManager. Leaving the screen by the
 * back button or by destruction closes the ClientManager connection unless it is a Bluetooth one.
 */
package com.cyreria.operation.ui.debug;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyreria.operation.R;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.ui.TitleFragment;
import com.cyreria.operation.ui.basic.BasicDebugActivity;
import com.cyreria.operation.ui.debug.adapter.GridMenuAdapter;
import com.cyreria.operation.ui.debug.model.FuncHPLC;
import com.cyreria.operation.ui.debug.model.HomeMenu;
import com.cyreria.operation.ui.debug.protocol3761.activity.QueryParameterActivity;
import com.cyreria.operation.ui.debug.protocol3761.activity.RequestTaskDataActivity;
import com.cyreria.operation.ui.debug.protocol698.TaskConfigurationGetActivity;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.ModelUtils;
import com.cyreria.operation.utils.ToastUtils;

import java.util.List;

public class DebugHomeActivity extends BasicDebugActivity {

    private static final String TAG = "DebugHomeActivity";

    /**
     * Comes from the "courts_id" intent extra, else from the application. It is passed on to the
     * one-key parameter screen.
     */
    private String mCourtsId;

    private TextView mCourtsIdText;
    private TextView mCourtsIdGetText;
    private ImageView mConnectStateImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_home);

        // This order matters. initData writes into the header views that initView assigns through
        // initHeader, so calling initData first would dereference null fields. resolveIntent must
        // run before initData so an intent value takes precedence over the application's value.
        resolveIntent();
        initView();
        initData();
    }

    private void resolveIntent() {
        Intent intent = getIntent();
        // A missing intent or extra leaves mCourtsId null, and initData then falls back to the
        // application's ID.
        if (intent == null) {
            return;
        }
        if (intent.hasExtra("courts_id")) {
            mCourtsId = intent.getStringExtra("courts_id");
        }
    }

    private void initData() {
        // An empty string from the intent is treated like no extra and is also replaced.
        if (TextUtils.isEmpty(mCourtsId)) {
            mCourtsId = mApplication.courtsId();
        }
        // With no ID from either source, the header is left unchanged and only a hint to connect a
        // device is shown.
        if (TextUtils.isEmpty(mCourtsId)) {
            showHintDialog(getStringRes(R.string.first_hint_connect_device));
            return;
        }
        mCourtsIdText.setText(mCourtsId);
        // INVISIBLE hides the text but keeps its layout space, so the header does not shift.
        mCourtsIdGetText.setVisibility(View.INVISIBLE);
        boolean isConnected = ClientManager.getManager().isConnected();
        String connectState = isConnected ? getStringRes(R.string.connect_state_connected) : getStringRes(R.string.connect_state_ununited);
        // The status text uses the application's ID, which can differ from mCourtsId when the
        // intent supplied one.
        String courtsStateFormat = "ID: " + mApplication.courtsId() + ", " + getStringRes(R.string.prefix_connect_state) + connectState;
        // When connected, the status is only logged and the icon becomes online. Otherwise a toast
        // shows it and the icon keeps its layout default.
        if (isConnected) {
            LogUtils.iTag(TAG, courtsStateFormat);
            mConnectStateImage.setImageResource(R.mipmap.state_online);
        } else {
            ToastUtils.showShort(courtsStateFormat);
        }
    }

    private void initView() {
        TitleFragment titleFragment = titleFragment(R.id.fragment_debug_home);
        titleFragment.setTitleText(R.string.title_debug_home);
        titleFragment.setPreviousListener(v -> {
            // Non-Bluetooth links are closed when leaving this screen, while a Bluetooth link
            // stays open for the rest of the app.
            if (ClientManager.getManager().isConnected() && !ClientManager.getManager().isConnectBluetooth()) {
                ClientManager.getManager().close();
            }
            finish();
        });
        titleFragment.setTitleListener(v -> {
            // Opens the task data screen that fits the active protocol, 3761 or 698. With neither
            // protocol, the click does nothing.
            if (ClientManager.getManager().isProtocol3761()) {
                startActivity(new Intent(mContext, RequestTaskDataActivity.class));
            } else if (ClientManager.getManager().isProtocol698()) {
                startActivity(new Intent(mContext, TaskConfigurationGetActivity.class));
            }
        });

        initHeader();
        initConcentratorLayout();
        initHplcLayout();
    }

    private void initHeader() {
        mCourtsIdText = findViewById(R.id.tv_debug_home_courts_id);
        mCourtsIdGetText = findViewById(R.id.tv_debug_home_courts_id_get);
        mConnectStateImage = findViewById(R.id.iv_debug_home_state);
    }

    private void initConcentratorLayout() {
        LinearLayout ll = findViewById(R.id.ll_debug_home_concentrator);
        // When courts debugging is not allowed, the whole section is hidden and no adapter or
        // listener is set up.
        if (!ClientManager.getManager().canDebugCourts()) {
            ll.setVisibility(View.GONE);
            return;
        }

        RecyclerView rv = findViewById(R.id.rv_debug_home_concentrator_recycler);
        rv.setLayoutManager(new GridLayoutManager(mContext, 4));
        List<HomeMenu> menuList = ModelUtils.debugHomeCourtsMenu(mContext);
        GridMenuAdapter adapter = new GridMenuAdapter(menuList);
        rv.setAdapter(adapter);
        adapter.setOnItemClickListener((ad, vw, p) -> {
            // Every item needs a connected link (Bluetooth, USB, 485 or Ethernet). Without one, the
            // user goes to the connection screen.
            if (!ClientManager.getManager().isConnected()) {
                toBluetoothConnectActivity(true, true);
                return;
            }
            HomeMenu homeMenu = (HomeMenu) ad.getItem(p);
            if (homeMenu == null) {
                return;
            }
            // The branches match the item's func byte against the FuncHPLC codes. Any code without
            // a branch only shows an "unrealized function" toast.
            byte func = homeMenu.func();
            if (FuncHPLC.COURTS_MEASURE_POINT_GET.func() == func) {
                toReadMeasurePointActivity();
            } else if (FuncHPLC.COURTS_PARAMETER_ONE_KEY.func() == func) {
                toCourtsParameterActivity(mCourtsId);
            } else if (FuncHPLC.COURTS_TERMINAL_INFO.func() == func) {
                toCourtsInformationActivity();
            } else if (FuncHPLC.COURTS_MEASURE_POINT_WRITE.func() == func) {
                toWriteMeasurePointActivity();
            } else if (FuncHPLC.COURTS_PARAMETER_COMPARISION.func() == func) {
                // Parameter comparison and the task data test open only under protocol 3761. Any
                // other protocol gets a hint instead.
                if (!ClientManager.getManager().isProtocol3761()) {
                    showHintDialog(getStringRes(R.string.courts_support_3761_only));
                    return;
                }
                toComparisonCourtsActivity();
            } else if (FuncHPLC.COURTS_TASK_DATA_TEST.func() == func) {
                if (!ClientManager.getManager().isProtocol3761()) {
                    showHintDialog(getStringRes(R.string.courts_support_3761_only));
                    return;
                }
                startActivity(new Intent(mContext, QueryParameterActivity.class));
            } else {
                ToastUtils.showShort(R.string.unrealized_function);
            }
        });
    }

    private void initHplcLayout() {
        RecyclerView rv = findViewById(R.id.rv_debug_home_hplc_recycler);
        rv.setLayoutManager(new GridLayoutManager(mContext, 4));
        List<HomeMenu> menuList = ModelUtils.debugHomeHplcMenu(mContext);
        GridMenuAdapter adapter = new GridMenuAdapter(menuList);
        rv.setAdapter(adapter);
        // Same link gate as the concentrator grid, so no HPLC screen opens without a connected
        // link.
        adapter.setOnItemClickListener((ad, vw, p) -> {
            if (!ClientManager.getManager().isConnected()) {
                toBluetoothConnectActivity(true, true);
                return;
            }
            HomeMenu homeMenu = (HomeMenu) ad.getItem(p);
            if (homeMenu == null) {
                return;
            }
            byte func = homeMenu.func();
            if (FuncHPLC.HPLC_SUBNODE_GET.func() == func) {
                toSubNodeReadActivity();
            } else if (FuncHPLC.HPLC_TOPOLOGY.func() == func) {
                toTopologyActivity();
            } else if (FuncHPLC.HPLC_CONCURRENT_READ.func() == func) {
                toConcurrentMeterReadActivity();
            } else if (FuncHPLC.HPLC_FREQUENCY.func() == func) {
                toHplcFrequencyActivity();
            } else if (FuncHPLC.HPLC_PHASE.func() == func) {
                toPhaseActivity();
            } else if (FuncHPLC.HPLC_CHIP.func() == func) {
                toChipActivity();
            } else if (FuncHPLC.HPLC_MODULE_ID.func() == func) {
                toModuleIdActivity();
            } else if (FuncHPLC.HPLC_VERSION_PAGE.func() == func) {
                toVersionPageActivity();
            } else if (FuncHPLC.HPLC_MODULE_UPGRADE.func() == func) {
                toModuleUpgradeActivity();
            } else if (FuncHPLC.HPLC_SUBNODE_READ.func() == func) {
                // This check only refuses protocol 698, so any other protocol passes. The entries
                // below that use isProtocol3761 require 3761 itself.
                if (ClientManager.getManager().isProtocol698()) {
                    showHintDialog(getStringRes(R.string.courts_support_3761_only));
                    return;
                }
                toSubNodeOperationActivity();
            } else if (FuncHPLC.HPLC_REPORT.func() == func) {
                // Report debugging opens only when the link is a USB serial CCO.
                if (!ClientManager.getManager().isUsbSerialCCO()) {
                    showHintDialog(getStringRes(R.string.report_debug_support_usb_cco_only));
                    return;
                }
                toReportDebugActivity();
            } else if (FuncHPLC.HPLC_MULTI_NET.func() == func) {
                toMultiNetworkActivity();
            } else if (FuncHPLC.HPLC_COMPARISON_RECORD.func() == func) {
                toComparisonRecordActivity();
            } else if (FuncHPLC.HPLC_SUBNODE_ADD.func() == func) {
                toSubnodeAdditionActivity();
            } else if (FuncHPLC.HPLC_WHEEL_READ.func() == func) {
                toWheelMeterReadActivity();
            } else if (FuncHPLC.HPLC_VERSION_SINGLE.func() == func) {
                // The single-meter version screen requires protocol 3761.
                if (!ClientManager.getManager().isProtocol3761()) {
                    showHintDialog(getStringRes(R.string.courts_support_3761_only));
                    return;
                }
                toWheelMeterVersionActivity();
            } else {
                ToastUtils.showShort(R.string.unrealized_function);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Uses the same rule as the back button, so a non-Bluetooth link is also closed when the
        // screen is destroyed some other way.
        if (ClientManager.getManager().isConnected() && !ClientManager.getManager().isConnectBluetooth()) {
            ClientManager.getManager().close();
        }
        super.onDestroy();
    }
}
