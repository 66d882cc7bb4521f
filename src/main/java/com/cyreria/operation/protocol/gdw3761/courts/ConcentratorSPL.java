/*
 * Mutable holder for one concentrator's identity, manufacturer and version strings, and its nested
 * communication settings. These are the master numbers, the master and terminal addresses, the
 * uplink mode and parameters, and the virtual private network. Each value is set on its own
 * through a setter, and nothing is checked or derived. A freshly built instance has every field
 * null until the matching setter runs. Nested objects are kept by reference, so one changed after
 * being set also changes what this concentrator reports.
 */
package com.cyreria.operation.protocol.gdw3761.courts;

public class ConcentratorSPL {

    /**
     * Identifier string. It is printed by toString but used by no other code here.
     */
    private String concentratorId;

    /**
     * 厂商代号
     */
    private String mManufacturerCode;

    /**
     * 设备版本信息
     */
    // 软件版本号
    private String mSoftwareVersion;

    // 软件发布日期
    private String mSoftwareReleaseDate;

    // 配置容量代码
    private String mConfigCapacityCode;

    // 通信规约版本号
    private String mCommunicationProtocol;

    // 硬件版本号
    private String mHardwareVersion;

    // 硬件发布日期
    private String mHardwareReleaseDate;

    // 主站电话号码或 SIM 卡号
    private MasterNumber masterNumber;

    // 主站 IP 地址和端口
    private MasterINetAddress masterInetAddress;

    // 终端 IP 地址和端口
    private TerminalINetAddress terminalINetAddress;

    // 终端上行通信
    private TerminalUplinkMode terminalUplinkMode;

    // 上行命令参数
    private TerminalUplinkParameter terminalUplinkParameter;

    // 虚拟专网
    private VirtualPrivateNetwork virtualPrivateNetwork;

    /**
     * Leaves every field null. Callers fill the fields one at a time, in any order.
     */
    public ConcentratorSPL() {
    }

    public String getConcentratorId() {
        return concentratorId;
    }

    public void setConcentratorId(String concentratorId) {
        this.concentratorId = concentratorId;
    }

    /**
     * Getter and setter names drop the m prefix that the backing fields carry.
     */
    public String getManufacturerCode() {
        return mManufacturerCode;
    }

    public void setManufacturerCode(String mManufacturerCode) {
        this.mManufacturerCode = mManufacturerCode;
    }

    public String getSoftwareVersion() {
        return mSoftwareVersion;
    }

    public void setSoftwareVersion(String mSoftwareVersion) {
        this.mSoftwareVersion = mSoftwareVersion;
    }

    public String getSoftwareReleaseDate() {
        return mSoftwareReleaseDate;
    }

    public void setSoftwareReleaseDate(String mSoftwareReleaseDate) {
        this.mSoftwareReleaseDate = mSoftwareReleaseDate;
    }

    public String getConfigCapacityCode() {
        return mConfigCapacityCode;
    }

    public void setConfigCapacityCode(String mConfigCapacityCode) {
        this.mConfigCapacityCode = mConfigCapacityCode;
    }

    public String getCommunicationProtocol() {
        return mCommunicationProtocol;
    }

    public void setCommunicationProtocol(String mCommunicationProtocol) {
        this.mCommunicationProtocol = mCommunicationProtocol;
    }

    public String getHardwareVersion() {
        return mHardwareVersion;
    }

    public void setHardwareVersion(String mHardwareVersion) {
        this.mHardwareVersion = mHardwareVersion;
    }

    public String getHardwareReleaseDate() {
        return mHardwareReleaseDate;
    }

    public void setHardwareReleaseDate(String mHardwareReleaseDate) {
        this.mHardwareReleaseDate = mHardwareReleaseDate;
    }

    /**
     * Returns the stored object itself, so changes made through it are seen by this concentrator.
     */
    public MasterNumber getMasterNumber() {
        return masterNumber;
    }

    /**
     * Stores the reference as given. Passing null clears the setting, and toString then prints
     * null for it.
     */
    public void setMasterNumber(MasterNumber masterNumber) {
        this.masterNumber = masterNumber;
    }

    public MasterINetAddress getMasterInetAddress() {
        return masterInetAddress;
    }

    public void setMasterInetAddress(MasterINetAddress masterInetAddress) {
        this.masterInetAddress = masterInetAddress;
    }

    public TerminalINetAddress getTerminalINetAddress() {
        return terminalINetAddress;
    }

    public void setTerminalINetAddress(TerminalINetAddress terminalINetAddress) {
        this.terminalINetAddress = terminalINetAddress;
    }

    public TerminalUplinkMode getTerminalUplinkMode() {
        return terminalUplinkMode;
    }

    public void setTerminalUplinkMode(TerminalUplinkMode terminalUplinkMode) {
        this.terminalUplinkMode = terminalUplinkMode;
    }

    public TerminalUplinkParameter getTerminalUplinkParameter() {
        return terminalUplinkParameter;
    }

    public void setTerminalUplinkParameter(TerminalUplinkParameter terminalUplinkParameter) {
        this.terminalUplinkParameter = terminalUplinkParameter;
    }

    public VirtualPrivateNetwork getVirtualPrivateNetwork() {
        return virtualPrivateNetwork;
    }

    public void setVirtualPrivateNetwork(VirtualPrivateNetwork virtualPrivateNetwork) {
        this.virtualPrivateNetwork = virtualPrivateNetwork;
    }

    @Override
    public String toString() {
        // Prints the id and the nested settings through their own toString methods. The
        // manufacturer, version, release date, capacity and protocol strings are left out. Any
        // field not yet set prints as null.
        return "ConcentratorSPL{" +
                "concentratorId='" + concentratorId + '\'' +
                ", masterNumber=" + masterNumber +
                ", masterInetAddress=" + masterInetAddress +
                ", terminalINetAddress=" + terminalINetAddress +
                ", terminalUplinkMode=" + terminalUplinkMode +
                ", terminalUplinkParameter=" + terminalUplinkParameter +
                ", virtualPrivateNetwork=" + virtualPrivateNetwork +
                '}';
    }
}
