/*
 * Classic XModem sender that drives a Modem with 128-byte blocks, so every frame starts with SOH.
 * send runs the whole transfer on the caller's thread. stop cancels only while a transfer is in
 * progress.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.upgrade.xmodem;

import com.cyreria.operation.ui.bluetooth.peripheral.upgrade.listener.OnUpgradeTransmitListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 传送级别  SOH开始：每次128个字节（可以配合CRC8）
 * 扩展级别  STX开始：每次1K个字节
 */
public class XModem {

    private Modem modem;

    public XModem(InputStream in, OutputStream out, OnUpgradeTransmitListener transmitListener) {
        this.modem = new Modem(in, out);
        this.modem.setOnTransmitListener(transmitListener);
    }

    public void send(File file) throws IOException {
        this.modem.send(file, false);
    }

    public void stop() {
        if (this.modem != null && this.modem.inTransmitting()) {
            this.modem.stopSend();
        }
    }

}
