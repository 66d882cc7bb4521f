/*
 * Holds one entry of the peripheral function menu: a byte function code, a display name and an
 * icon resource id, all fixed at construction. Each field is read back through an accessor, and
 * toString prints all three.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.model;

/**
 * 周边功能菜单
 *
 */
public class PeripheralFunctionMenu {

    /** 功能码 */
    private byte functionCode;

    /** 功能图标 */
    private int functionIconRes;

    /** 功能名 */
    private String functionName;

    /**
     * The icon comes last in the argument list but is stored in functionIconRes, so callers pass
     * code, name, then icon.
     */
    public PeripheralFunctionMenu(byte functionCode, String functionName, int menuIconRes) {
        this.functionCode = functionCode;
        this.functionName = functionName;
        this.functionIconRes = menuIconRes;
    }

    /**
     * Returns the same field as functionCode(), so either accessor gives the same byte.
     */
    public byte function() {
        return functionCode;
    }

    public byte functionCode() {
        return functionCode;
    }

    public String functionName() {
        return functionName;
    }

    public int iconRes() {
        return functionIconRes;
    }

    @Override
    public String toString() {
        return "PeripheralFunctionMenu{" +
                "functionCode=" + functionCode +
                ", functionIconRes=" + functionIconRes +
                ", functionName='" + functionName + '\'' +
                '}';
    }
}
