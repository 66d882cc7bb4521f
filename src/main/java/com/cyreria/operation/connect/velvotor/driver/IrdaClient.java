/*
 * Adapts the native IRDA library to SoClient as a lazily created singleton; each method makes a
 * direct call into IRDA and passes its result code back unchanged, so callers see the library's
 * own codes. VelvotorClient selects it for VelvotorEnum.IRDA.
 */
package com.cyreria.operation.connect.velvotor.driver;

import android.util.Log;

import velvotor.device.utils.IRDA;

import com.cyreria.operation.cache.SplFileCache;

import java.util.Locale;

public class IrdaClient implements SoClient {

    private static final String TAG = "IrdaClient";

    private static class ClientHolder {
        private static final IrdaClient CLIENT = new IrdaClient();
    }

    public static IrdaClient getInstance() {
        return IrdaClient.ClientHolder.CLIENT;
    }

    private IrdaClient() {
    }

    @Override
    public int initSo() {
        return IRDA.Init();
    }

    @Override
    public int config(int baudrate, int databits, int parity, int stopbits, int blockmode) {
        return IRDA.Config(baudrate, databits, parity, stopbits, blockmode);
    }

    @Override
    public int setTimeout(int sendTimeout, int receiveTimeout) {
        return IRDA.SetTimeOut(sendTimeout, receiveTimeout);
    }

    @Override
    public int sendData(byte[] msg) {
        // The send cache is cleared before every send; if clearing fails, nothing is sent and the
        // clear's code is returned in place of a send result.
        int clearSendResult = IRDA.ClearSendCache();
        if (clearSendResult == 0) {
            int sendResult = IRDA.SendData(msg, 0, msg.length);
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
        return IRDA.RecvData(buffer, offset, len);
    }

    @Override
    public int deInitSo() {
        // Both caches are cleared before DeInit and all three codes are logged and written to the
        // file cache, but only the DeInit code is returned, so a failed clear does not change the
        // caller's result.
        int sendClearResult = IRDA.ClearSendCache();
        int rcvClearResult = IRDA.ClearRecvCache();
        int deInitCode = IRDA.DeInit();
        String format = String.format(Locale.getDefault(), "send: %d, rcv: %d, deInit: %d...",
                sendClearResult, rcvClearResult, deInitCode);
        Log.i(TAG, format);
        SplFileCache.saveTranscriberExceptionMsg(format);
        return deInitCode;
    }

}
