/*
 * Application subclass holding process-wide state: static handles to itself and its context, a
 * main-thread Handler, and the current top activity, module id, Bluetooth device, peripheral
 * object and transparent-mode flag, all kept in plain fields behind setters and getters. spl() and
 * ctx() return null until onCreate has run. Work from any thread reaches the main thread through
 * mainRunnable or mainRunnableDelayed. When storage write permission is already granted at
 * startup, a crash handler is registered with the crash directory, and its callback opens the
 * module connection screen.
 */
package com.cyreria.operation;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.multidex.MultiDex;

import com.cyreria.operation.cache.FilePathUtil;
import com.cyreria.operation.protocol.peripheral.f001.F001F101;
import com.cyreria.operation.ui.ModuleConnectActivity;
import com.cyreria.operation.ui.basic.BasicActivity;
import com.cyreria.operation.utils.CrashUtils;
import com.cyreria.operation.utils.LogUtils;

/**
 * 功能：初始化
 */
public class SPLApplication extends Application {
    private static SPLApplication splApplication;
    private static Context splContext;
    private Handler mHandler;
    //当前dao对象Activity
    private BasicActivity mTopActivity;
    //当前连接的Module
    private String mCourtsId = "";
    //蓝牙设备,一直存在的时候该蓝牙连接对象
    private BluetoothDevice mConnectBluetooth;
    //通信模式
    private boolean inTransparent = false;
    private F001F101 mPeripheralDevice;
    @Override
    public void onCreate() {
        super.onCreate();
        splApplication = this;

        splContext = getApplicationContext();
        // Bound to the main looper so posted runnables always execute on the UI thread, whichever
        // thread posts them.
        mHandler = new Handler(Looper.getMainLooper());

        //分包支持
        MultiDex.install(this);
        //打印开关
        switchLogPrint(false);

        // Checked only once here; if permission is granted later, no crash handler is registered
        // during this process's lifetime.
        if (PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            CrashUtils.init(FilePathUtil.getSplCrashDir(), (logPath, e) -> toConnectActivity());
        }
    }

    /**
     * 跳转到模块连接页面
     */
    public void toConnectActivity() {
        Intent intent = new Intent(splContext, ModuleConnectActivity.class);
        // NEW_TASK is required because the start comes from the application context, which has no
        // activity task of its own.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void switchLogPrint(boolean printLog) {
        LogUtils.getConfig().setLogSwitch(printLog);
    }

    public static Context ctx() {
        return splContext;
    }

    public static SPLApplication spl() {
        return splApplication;
    }

    public void mainRunnable(Runnable runnable){
        // Already on the main thread the runnable executes immediately and synchronously;
        // otherwise it is queued and this call returns before it runs.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }

    public void mainRunnableDelayed(Runnable runnable, long delay){
        // Always queues, even from the main thread, so the runnable runs no sooner than delay
        // milliseconds later.
        mHandler.postDelayed(runnable, delay);
    }

    public void setTopActivity(Activity activity) {
        // The cast throws ClassCastException for any activity that is not a BasicActivity.
        this.mTopActivity = (BasicActivity) activity;
    }

    public Activity topActivity() {
        return mTopActivity;
    }

    public String courtsId() {
        return mCourtsId;
    }

    public void setCourtsId(String mCourtsId) {
        this.mCourtsId = mCourtsId;
    }

    public void setConnectBluetooth(BluetoothDevice bluetooth) {
        this.mConnectBluetooth = bluetooth;
    }

    public BluetoothDevice connectedBluetooth() {
        return mConnectBluetooth;
    }

    public void setPeripheralDevice(F001F101 peripheralDevice) {
        this.mPeripheralDevice = peripheralDevice;
    }

    public F001F101 peripheralDevice() {
        return mPeripheralDevice;
    }

    public void setInTransparent(boolean in) {
        inTransparent = in;
    }

    public boolean inTransparent() {
        return inTransparent;
    }

}
