/*
 * Holds the terminal's own IP address, subnet mask, gateway and port as strings, along with a
 * nested proxy server setting. There is no constructor with arguments, so every field starts null
 * and is filled through the setters.
 */
package com.cyreria.operation.protocol.gdw3761.courts;

// 终端 IP 地址和端口
public class TerminalINetAddress {
    /**
     * All of these start null because no constructor sets them.
     */
    private String mIp;
    private String mSubnetMask;
    private String mGateway;
    private ProxyServerSPL mProxyServer;
    private String mPort;

    public String getIp() {
        return mIp;
    }

    public void setIp(String mIp) {
        this.mIp = mIp;
    }

    public String getSubnetMask() {
        return mSubnetMask;
    }

    public void setSubnetMask(String mSubnetMask) {
        this.mSubnetMask = mSubnetMask;
    }

    public String getGateway() {
        return mGateway;
    }

    public void setGateway(String mGateway) {
        this.mGateway = mGateway;
    }

    public ProxyServerSPL getProxyServer() {
        return mProxyServer;
    }

    /**
     * Stores the proxy object by reference, so later changes to it show up in this address's
     * toString.
     */
    public void setProxyServer(ProxyServerSPL mProxyServer) {
        this.mProxyServer = mProxyServer;
    }

    public String getPort() {
        return mPort;
    }

    public void setPort(String mPort) {
        this.mPort = mPort;
    }

    @Override
    public String toString() {
        // Prints the proxy through ProxyServerSPL.toString, or null if none is set.
        return "TerminalINetAddress{" +
                "mIp='" + mIp + '\'' +
                ", mSubnetMask='" + mSubnetMask + '\'' +
                ", mGateway='" + mGateway + '\'' +
                ", mProxyServer=" + mProxyServer +
                ", mPort='" + mPort + '\'' +
                '}';
    }
}
