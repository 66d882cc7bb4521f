/*
 * Holds the virtual private network user name and password as strings for the F16 parameter. The
 * setters store any value given.
 */
package com.cyreria.operation.protocol.gdw3761.courts;

// 虚拟专网用户名、密码（AFN04/AFN0A F16，各32字节）
public class VirtualPrivateNetwork {

    // 虚拟专网用户名
    private String mUsername;

    // 虚拟专网密码
    private String mPassword;

    /**
     * Both fields start as a fixed run of '0' characters, so the getters and toString see null
     * only if a setter passes null.
     */
    public VirtualPrivateNetwork() {
        this.mUsername = "000000000000000000000000000000000000000000000000000000000000000000000000";
        this.mPassword = "000000000000000000000000000000000000000000000000000000000000000000000000";
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String mUsername) {
        this.mUsername = mUsername;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String mPassword) {
        this.mPassword = mPassword;
    }

    @Override
    public String toString() {
        return "VirtualPrivateNetwork{" +
                "mUsername='" + mUsername + '\'' +
                ", mPassword='" + mPassword + '\'' +
                '}';
    }
}
