/*
 * Implements IVelvotorClient with bodies that do nothing: setTimeout and config always return 0, and
 * connect, sendMsg, disconnect and the setters have no effect. It is a separate class from
 * IrdaLaserClient, which is what VelvotorClient uses for LaserIRDA.
 */
package com.cyreria.operation.connect.velvotor.driver;

import com.cyreria.operation.connect.velvotor.IVelvotorClient;
import com.cyreria.operation.connect.listener.IConnectListener;
import com.cyreria.operation.connect.listener.OnDataListener;
import com.cyreria.operation.protocol.ProtocolEnum;

public class LaserIrdaClient implements IVelvotorClient {

    @Override
    public int setTimeout(int sendTimeout, int receiveTimeout) {
        return 0;
    }

    @Override
    public int config(int baudrate, int databits, int parity, int stopbits, int blockmode) {
        return 0;
    }

    @Override
    public void connect() {
    }

    @Override
    public void sendMsg(byte[] byteMsg) {
    }

    @Override
    public void disconnect() {
    }

    @Override
    public void setProtocol(ProtocolEnum protocol) {
    }

    @Override
    public void setDataListener(OnDataListener listener) {
    }

    @Override
    public void setConnectListener(IConnectListener listener) {
    }
}
