/*
 * Adapts the native RS485 library to SoClient as a lazily created singleton; each method forwards
 * to RS485 and returns its result code unchanged. VelvotorClient selects it for VelvotorEnum.RS485.
 */
package com.cyreria.operation.connect.velvotor.driver;

import android.util.Log;

import velvotor.device.utils.RS485;

import com.cyreria.operation.cache.SplFileCache;

import java.util.Locale;

public class Rs485Client implements SoClient {

    private static final String TAG = "Rs485Client";

    private static class ClientHolder {
        private static final Rs485Client CLIENT = new Rs485Client();
    }

    public static Rs485Client getInstance() {
        return Rs485Client.ClientHolder.CLIENT;
    }

    private Rs485Client() {
    }

    @Override
    public int initSo() {
        return RS485.Init();
    }

    @Override
    public int config(int baudrate, int databits, int parity, int stopbits, int blockmode) {
        return RS485.Config(baudrate, databits, parity, stopbits, blockmode);
    }

    @Override
    public int setTimeout(int sendTimeout, int receiveTimeout) {
        return RS485.SetTimeOut(sendTimeout, receiveTimeout);
    }

    @Override
    public int sendData(byte[] msg) {
        // The send cache is emptied before each send; when that fails, the message is not sent and
        // the clear's non-zero code is returned.
        int clearSendResult = RS485.ClearSendCache();
        if (clearSendResult == 0) {
            int sendResult = RS485.SendData(msg, 0, msg.length);
            if (sendResult == 0) {
                Log.i(TAG, "send data success!");
            }
            return sendResult;
        } else {
            Log.w(TAG, "send cache clear failed!");
        }
        return clearSendResult;
    }

    @Override
    public int rcvData(byte[] buffer, int offset, int len) {
        return RS485.RecvData(buffer, offset, len);
    }

    @Override
    public int deInitSo() {
        // Both caches are cleared before DeInit and all three codes are logged and saved to the
        // file cache, but the caller gets only DeInit's code.
        int sendClearResult = RS485.ClearSendCache();
        int rcvClearResult = RS485.ClearRecvCache();
        int deInitCode = RS485.DeInit();
        String format = String.format(Locale.getDefault(), "send: %d, rcv: %d, deInit: %d...",
                sendClearResult, rcvClearResult, deInitCode);
        Log.i(TAG, format);
        SplFileCache.saveTranscriberExceptionMsg(format);
        return deInitCode;
    }
}
