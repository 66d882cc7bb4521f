/*
 * Ethernet connection callbacks: success with no argument, and a hint text for an accept timeout.
 */
package com.cyreria.operation.connect.listener;

/**
 * @classname OnConnectListener
 * @Description 连接监听
 */
public interface OnConnectListener extends IConnectListener {
    void onConnect();
    void onAcceptTimeout(String hint);
}
