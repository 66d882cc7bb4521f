/*
 * Extends IClient with serial parameters and timeouts; VelvotorClient stores config values until
 * connect and forwards setTimeout to the chosen driver.
 */
package com.cyreria.operation.connect.velvotor;

import com.cyreria.operation.connect.IClient;

public interface IVelvotorClient extends IClient {

    //串口通信配置
    int config(int baudrate,//波特率
               int databits,//数据位
               int parity,//校验位
               int stopbits,//停止位,
               int blockmode//阻塞模式
    );

    /**
     * set send and receive data timeout
     *
     * @param sendTimeout    timeout of send data
     * @param receiveTimeout timeout of receive data
     * @return code != 0 is error
     */
    int setTimeout(int sendTimeout, int receiveTimeout);

}
