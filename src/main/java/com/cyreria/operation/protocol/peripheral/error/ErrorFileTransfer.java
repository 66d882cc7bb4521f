/*
 * Wraps one file-transfer status byte and reports which of its low five bits are set, as messages
 * joined with no separator.
 */
package com.cyreria.operation.protocol.peripheral.error;

public class ErrorFileTransfer implements ERROR{
    private byte ERROR;

    public ErrorFileTransfer(byte ERROR) {
        this.ERROR = ERROR;
    }

    @Override
    public String errorMsg() {
        StringBuilder err = new StringBuilder();
        // Bits 5 to 7 are ignored; for example, 0x05 gives the CRC and write-file texts back to
        // back.
        if (((this.ERROR) & 0x01) == 0x01) {
            err.append("CRC校验错");
        }
        if ((((this.ERROR) >> 1) & 0x01) == 0x01) {
            err.append("长度错");
        }
        if ((((this.ERROR) >> 2) & 0x01) == 0x01) {
            err.append("写文件错");
        }
        if ((((this.ERROR) >> 3) & 0x01) == 0x01) {
            err.append("清空缓存区错");
        }
        if ((((this.ERROR) >> 4) & 0x01) == 0x01) {
            err.append("包序号错");
        }

        return err.toString();
    }
}
