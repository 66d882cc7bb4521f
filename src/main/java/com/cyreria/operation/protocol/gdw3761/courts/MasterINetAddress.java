/*
 * Holds the master station's primary and alternate IP address and port, plus an APN, all as
 * strings with no parsing or checks. Values come in either all at once through the five-argument
 * constructor or one by one through the setters.
 */
package com.cyreria.operation.protocol.gdw3761.courts;

// 主站 IP 地址和端口
public class MasterINetAddress {


    /**
     * Primary IP address in use, paired with mUsedPort.
     */
    private String mUsedIp;

    // 端口
    private String mUsedPort;

    // 备用 IP 地址
    private String mAlternateIp;

    // 备用端口
    private String mAlternatePort;

    // APN
    private String APN;

    /**
     * Leaves all five fields null until the setters run.
     */
    public MasterINetAddress() {
    }

    /**
     * Arguments follow the same order as the fields: primary IP, primary port, alternate IP,
     * alternate port, APN. Because every argument is a String, swapping two of them compiles
     * without error.
     */
    public MasterINetAddress(String usedIp, String usedPort, String alternateIp, String alternatePort, String APN) {
        mUsedIp = usedIp;
        mUsedPort = usedPort;
        mAlternateIp = alternateIp;
        mAlternatePort = alternatePort;
        this.APN = APN;
    }

    public String getUsedIp() {
        return mUsedIp;
    }

    public void setUsedIp(String mUsedIp) {
        this.mUsedIp = mUsedIp;
    }

    public String getUsedPort() {
        return mUsedPort;
    }

    public void setUsedPort(String mUsedPort) {
        this.mUsedPort = mUsedPort;
    }

    public String getAlternateIp() {
        return mAlternateIp;
    }

    public void setAlternateIp(String mAlternateIp) {
        this.mAlternateIp = mAlternateIp;
    }

    public String getAlternatePort() {
        return mAlternatePort;
    }

    public void setAlternatePort(String mAlternatePort) {
        this.mAlternatePort = mAlternatePort;
    }

    public String getAPN() {
        return APN;
    }

    public void setAPN(String APN) {
        this.APN = APN;
    }

    @Override
    public String toString() {
        // Prints every field quoted, so an unset field shows as 'null'.
        return "MasterINetAddress{" +
                "mUsedIp='" + mUsedIp + '\'' +
                ", mUsedPort='" + mUsedPort + '\'' +
                ", mAlternateIp='" + mAlternateIp + '\'' +
                ", mAlternatePort='" + mAlternatePort + '\'' +
                ", APN='" + APN + '\'' +
                '}';
    }
}
