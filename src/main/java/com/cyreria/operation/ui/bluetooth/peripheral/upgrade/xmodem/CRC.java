/*
 * Block checksum for Modem: calcCRC gives the value, and getCRCLength gives its size in bytes.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.upgrade.xmodem;

public interface CRC {

    long calcCRC(byte[] data);

    int getCRCLength();

}
