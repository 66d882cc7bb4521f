/*
 * Adapts the native LaserIRDA library to SoClient as a lazily created singleton, following the
 * same pattern as IrdaClient; every method forwards to LaserIRDA and returns its code unchanged.
 * VelvotorClient selects it for VelvotorEnum.LaserIRDA.
 */
package com.cyreria.operation.connect.velvotor.driver;

import android.util.Log;

import velvotor.device.utils.LaserIRDA;

import com.cyreria.operation.cache.SplFileCache;

import java.util.Locale;

public class IrdaLaserClient implements SoClient {

    private static final String TAG = "IrdaLaserClient";

    private static class ClientHolder {
        private static final IrdaLaserClient CLIENT = new IrdaLaserClient();
    }

    public static IrdaLaserClient getInstance() {
        return IrdaLaserClient.ClientHolder.CLIENT;
    }

    private IrdaLaserClient() {
    }

    @Override
    public int initSo() {
        return LaserIRDA.Init();
    }

    @Override
    public int config(int baudrate, int databits, int parity, int stopbits, int blockmode) {
        return LaserIRDA.Config(baudrate, databits, parity, stopbits, blockmode);
    }

    @Override
    public int setTimeout(int sendTimeout, int receiveTimeout) {
        return LaserIRDA.SetTimeOut(sendTimeout, receiveTimeout);
    }

    @Override
    public int sendData(byte[] msg) {
        // Every send first empties the send cache; a failed clear skips the send and returns the
        // clear's code, so a non-zero result may come from either step.
        int clearSendResult = LaserIRDA.ClearSendCache();
        if (clearSendResult == 0) {
            int sendResult = LaserIRDA.SendData(msg, 0, msg.length);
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
        // Returns the byte count read or a negative error code, which the read loop treats as no
        // data.
        return LaserIRDA.RecvData(buffer, offset, len);
    }

    @Override
    public int deInitSo() {
        // Clears send and receive caches before DeInit; all three codes go to the log and the file
        // cache, while only DeInit's code is returned.
        int sendClearResult = LaserIRDA.ClearSendCache();
        int rcvClearResult = LaserIRDA.ClearRecvCache();
        int deInitCode = LaserIRDA.DeInit();
        String format = String.format(Locale.getDefault(), "send: %d, rcv: %d, deInit: %d...",
                sendClearResult, rcvClearResult, deInitCode);
        Log.i(TAG, format);
        SplFileCache.saveTranscriberExceptionMsg(format);
        return deInitCode;
    }
}
