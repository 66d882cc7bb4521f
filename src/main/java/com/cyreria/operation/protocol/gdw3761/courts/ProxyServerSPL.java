/*
 * Holds a proxy server's type, address, port, connection type, username and password. The two type
 * fields are ints with no mapping to names here. The address and port are kept as strings.
 */
package com.cyreria.operation.protocol.gdw3761.courts;

public class ProxyServerSPL {

    // 代理类型
    private int mProxyType;

    // 代理服务器地址
    private String mProxyAddress;

    // 代理服务器端口
    private String mProxyPort;

    // 代理连接方式
    private int mConnectType;

    // 代理服务器用户名
    private String mUsername;

    // 代理服务器密码
    private String mPassword;


    public ProxyServerSPL() {
        this.mProxyAddress = "0.0.0.0";
        this.mProxyPort = "0";
        this.mUsername = "";
        this.mPassword = "";
    }

    /**
     * Takes values in field order and stores them as given, so nulls are allowed here even though
     * the no-argument constructor avoids them.
     */
    public ProxyServerSPL(int mProxyType, String mProxyAddress, String mProxyPort, int mConnectType, String mUsername, String mPassword) {
        this.mProxyType = mProxyType;
        this.mProxyAddress = mProxyAddress;
        this.mProxyPort = mProxyPort;
        this.mConnectType = mConnectType;
        this.mUsername = mUsername;
        this.mPassword = mPassword;
    }

    /**
     * Getter and setter names keep the m prefix, unlike the other classes in this package.
     */
    public int getmProxyType() {
        return mProxyType;
    }

    public void setmProxyType(int mProxyType) {
        this.mProxyType = mProxyType;
    }

    public String getmProxyAddress() {
        return mProxyAddress;
    }

    public void setmProxyAddress(String mProxyAddress) {
        this.mProxyAddress = mProxyAddress;
    }

    public String getmProxyPort() {
        return mProxyPort;
    }

    public void setmProxyPort(String mProxyPort) {
        this.mProxyPort = mProxyPort;
    }

    /**
     * Returns the raw connection-type code. No translation to a name happens in this class.
     */
    public int getmConnectType() {
        return mConnectType;
    }

    public void setmConnectType(int mConnectType) {
        this.mConnectType = mConnectType;
    }

    public String getmUsername() {
        return mUsername;
    }

    public void setmUsername(String mUsername) {
        this.mUsername = mUsername;
    }

    public String getmPassword() {
        return mPassword;
    }

    public void setmPassword(String mPassword) {
        this.mPassword = mPassword;
    }

    @Override
    public String toString() {
        // Prints all six fields, with the strings quoted.
        return "ProxyServerSPL{" +
                "mProxyType=" + mProxyType +
                ", mProxyAddress='" + mProxyAddress + '\'' +
                ", mProxyPort='" + mProxyPort + '\'' +
                ", mConnectType=" + mConnectType +
                ", mUsername='" + mUsername + '\'' +
                ", mPassword='" + mPassword + '\'' +
                '}';
    }
}
