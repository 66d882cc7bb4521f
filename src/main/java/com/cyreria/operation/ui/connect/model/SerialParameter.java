/*
 * Holds one serial-port setting as the strings picked in the UI and turns them into the byte codes
 * a caller passes on. Setters store text without checking it, so a non-numeric value only fails,
 * with NumberFormatException, when a getter parses it.
 */
package com.cyreria.operation.ui.connect.model;

public class SerialParameter {

    private String baudrate = "9600";
    private String dataBit = "8";
    /**
     * checkBit and stopBit hold codes, not labels: "1" is what picking the even check-bit tag
     * stores, and "0" is what the 1 stop-bit tag stores.
     */
    private String checkBit = "1";
    private String stopBit = "0";

    public SerialParameter() {
    }

    // Baud rate encoded in units of 300.
    public byte getBaudrate() {
        // Integer division: 9600 / 300 gives 32, and a rate that is not a multiple of 300 loses
        // its remainder.
        return (byte) (Integer.parseInt(baudrate) / 300);
    }

    public int getBaudrateInt() {
        return Integer.parseInt(baudrate);
    }

    public void setBaudrate(String baudrate) {
        this.baudrate = baudrate;
    }

    public byte getDataBit() {
        return Byte.parseByte(dataBit);
    }

    public void setDataBit(String dataBit) {
        this.dataBit = dataBit;
    }

    public byte getCheckBit() {
        return Byte.parseByte(checkBit);
    }

    public void setCheckBit(String checkBit) {
        this.checkBit = checkBit;
    }

    public byte getStopBit() {
        return Byte.parseByte(stopBit);
    }

    public void setStopBit(String stopBit) {
        this.stopBit = stopBit;
    }

    @Override
    public String toString() {
        return "SerialParameter{" +
                "baudrate='" + baudrate + '\'' +
                ", dataBit='" + dataBit + '\'' +
                ", checkBit='" + checkBit + '\'' +
                ", stopBit='" + stopBit + '\'' +
                '}';
    }

}
