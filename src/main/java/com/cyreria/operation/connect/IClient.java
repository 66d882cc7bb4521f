/*
 * Contract every transport client meets for ClientManager: setProtocol on connect and on protocol
 * change, setDataListener to route received bytes, sendMsg to write, and disconnect on close.
 */
package com.cyreria.operation.connect;

import com.cyreria.operation.connect.listener.IConnectListener;
import com.cyreria.operation.connect.listener.OnDataListener;
import com.cyreria.operation.protocol.ProtocolEnum;

public interface IClient {
    /**
     * 连接
     */
    void connect();

    /**
     * 断开连接
     */
    void disconnect();

    /**
     * 发送消息
     *
     * @param msg 消息体
     */
    void sendMsg(byte[] msg);

    /**
     * 设置连接时回调
     *
     * @param listener listener
     */
    void setConnectListener(IConnectListener listener);

    /**
     * 设置数据接收回调
     *
     * @param dataListener 数据接收回调监听
     */
    void setDataListener(OnDataListener dataListener);

    /**
     * 设置协议枚举
     *
     * @param protocolEnum 协议枚举
     */
    void setProtocol(ProtocolEnum protocolEnum);

}
