/*
 * Carries an upgrade device type plus readable file and version descriptions, all set one by one
 * through setters.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.upgrade.model;

/**
 * With no constructor, the type starts at zero and both descriptions start as null until their
 * setters run.
 */
public class SimpleUpgradeFile {
    /** 升级设备类型*/
    private byte upgradeType;
    /** 升级文件类型描述*/
    private String fileDesc;
    /** 文件版本描述*/
    private String versionDesc;

    /**
     * The accessors drop the usual get prefix, so bean-style lookup by property name will not find
     * them.
     */
    public byte upgradeType() {
        return upgradeType;
    }

    /**
     * Setters store values unchecked, so any byte is accepted.
     */
    public void setUpgradeType(byte upgradeType) {
        this.upgradeType = upgradeType;
    }

    public String fileDesc() {
        return fileDesc;
    }

    public void setFileDesc(String fileDesc) {
        this.fileDesc = fileDesc;
    }

    public String versionDesc() {
        return versionDesc;
    }

    public void setVersionDesc(String versionDesc) {
        this.versionDesc = versionDesc;
    }

}
