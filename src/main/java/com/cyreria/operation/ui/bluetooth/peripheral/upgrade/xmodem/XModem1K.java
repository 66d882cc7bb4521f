/*
 * XModem-1K sender that drives a Modem with 1024-byte blocks, so every frame starts with STX. send
 * blocks the calling thread until the transfer ends. stop cancels only while a transfer is in
 * progress.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.upgrade.xmodem;

import com.cyreria.operation.ui.bluetooth.peripheral.upgrade.listener.OnUpgradeTransmitListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class XModem1K {

    private Modem modem;

    public XModem1K(InputStream in, OutputStream out, OnUpgradeTransmitListener transmitListener) {
        this.modem = new Modem(in, out);
        this.modem.setOnTransmitListener(transmitListener);
    }

    public void send(File file) throws IOException, InterruptedException {
        this.modem.send(file, true);
    }

    public void stop() {
        if (this.modem != null && this.modem.inTransmitting()) {
            this.modem.stopSend();
        }
    }
}
