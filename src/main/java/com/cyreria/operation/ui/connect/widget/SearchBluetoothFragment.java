/*
 * Shows a non-cancelable dialog that runs Bluetooth discovery, lists each device the system
 * announces, and hands the tapped device to an OnBluetoothSelectListener. show() starts discovery
 * before the dialog appears. A receiver registered in onCreate and removed in onDestroy fills the
 * list as ACTION_FOUND broadcasts arrive. Every way out (item tap, the dismiss text, dismiss())
 * cancels discovery, and isShowFragment keeps repeated show() calls from stacking dialogs or
 * restarting the scan.
 */
package com.cyreria.operation.ui.connect.widget;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyreria.operation.R;
import com.cyreria.operation.SPLApplication;
import com.cyreria.operation.ui.connect.adapter.BluetoothSearchAdapter;
import com.cyreria.operation.utils.ButtonUtils;
import com.cyreria.operation.utils.DisplayUtils;
import com.cyreria.operation.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchBluetoothFragment extends DialogFragment implements View.OnClickListener {

    private static final String TAG = "SearchBluetoothFragment";
    /**
     * True from show() until dismiss() or onDestroy(), so show() can ignore calls while the dialog
     * is already up.
     */
    private boolean isShowFragment;
    protected Context mContext;
    protected SPLApplication mApplication;

    private BluetoothSearchAdapter mAdapter;
    private RecyclerView mDataView;
    private List<BluetoothDevice> mBluetoothList;
    private OnBluetoothSelectListener mSelectListener;
    private BluetoothAdapter mBluetoothAdapter;

    @Override
    public void onAttach(Context context) {
        // Stored before super.onAttach so that onCreate can register the receiver on this context;
        // the same context must unregister it in onDestroy.
        mContext = context;
        mApplication = (SPLApplication) mContext.getApplicationContext();
        super.onAttach(context);
    }

    public void setOnBluetoothSelectListener(OnBluetoothSelectListener listener) {
        mSelectListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.bluetooth_dialog);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        // Registered once per fragment instance and paired with unregisterReceiver in onDestroy;
        // broadcasts for the discovery started in show() are handled by this receiver.
        mContext.registerReceiver(mBluetoothSearchReceiver,intentFilter);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bluetooth_search, container, false);
        initView(view);
        setCancelable(false);
        return view;
    }

    private void initView(View view){
        mDataView = view.findViewById(R.id.rv_bluetooth_search_result);
        mDataView.setLayoutManager(new LinearLayoutManager(mContext));
        mDataView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));

        // A fresh list backs the adapter each time the view is built, so devices from an earlier
        // showing are not kept; the receiver appends to this same list.
        mBluetoothList = new ArrayList<>();
        mAdapter = new BluetoothSearchAdapter(mBluetoothList);
        mAdapter.setOnItemClickListener((adapter, view1, position) -> {
            // Discovery is cancelled on any tap, even when no listener is set, and in that case
            // the dialog stays open.
            cancelDiscovery();
            if (mSelectListener == null) {
                return;
            }
            if (mBluetoothList.size() > position) {
                mSelectListener.onBluetoothSelect(mBluetoothList.get(position));
            }
            dismiss();
        });
        mDataView.setAdapter(mAdapter);

        TextView dismissView = view.findViewById(R.id.tv_bluetooth_search_dismiss);
        dismissView.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // The size is set in onResume, after the dialog window exists: the width is
                // DisplayUtils.getScreenWidth() less 180, and the height is DisplayUtils.dp2px for
                // 350 dp.
                window.setLayout(DisplayUtils.getScreenWidth()-180,DisplayUtils.dp2px(mContext,350.0F));
            }
        }
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        if (isShowFragment) {
            return;
        }
        isShowFragment = true;
        mBluetoothList = new ArrayList<>();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Any discovery already running is cancelled first so that startDiscovery begins a new
        // scan; ret is only logged, so a failed start still opens the dialog.
        cancelDiscovery();
        boolean ret = mBluetoothAdapter.startDiscovery();
        LogUtils.iTag(TAG,"start discovery: "+ret);
        super.show(manager, tag);
    }

    @Override
    public void dismiss() {
        // The flag is cleared after super.dismiss so that the next show() call is accepted.
        super.dismiss();
        isShowFragment = false;
        cancelDiscovery();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isShowFragment = false;
        mContext.unregisterReceiver(mBluetoothSearchReceiver);
    }

    /**
     * Does nothing before the first show(), because mBluetoothAdapter is only assigned there.
     */
    private void cancelDiscovery() {
        if (mBluetoothAdapter != null) {
            boolean val = mBluetoothAdapter.cancelDiscovery();
            Log.i(TAG,"is cancel: "+val);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Repeat clicks that ButtonUtils.isFastDoubleClick reports for this id are dropped.
        if (ButtonUtils.isFastDoubleClick(id)){
            return;
        }
        if (R.id.tv_bluetooth_search_dismiss == id) {
            cancelDiscovery();
            dismiss();
        }
    }

    private final BroadcastReceiver mBluetoothSearchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.wTag(TAG, TextUtils.isEmpty(action) ? "NULL ACTION!" : action);
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Log.i(TAG,"onReceive1: "+device);
                if (device == null) {
                    return;
                }
                // contains() relies on BluetoothDevice.equals, so a device announced again during
                // the same scan is listed once; notifyDataSetChanged redraws the whole list.
                if (!mBluetoothList.contains(device)) {
                    mBluetoothList.add(device);
                    mAdapter.notifyDataSetChanged();
                }
                LogUtils.iTag(TAG, device.getName() +" --- "+device.getAddress());
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                Log.w(TAG,"DISCOVERY_STARTED");
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                Log.e(TAG,"DISCOVERY_FINISHED");
            }
        }
    };

    /**
     * Called at most once per showing, with the tapped device, just before the dialog is
     * dismissed.
     */
    public interface OnBluetoothSelectListener {
        void onBluetoothSelect(BluetoothDevice bluetoothDevice);
    }
}
