/*
 * Contract every native driver adapter meets. VelvotorClient calls initSo, then config, then rcvData
 * in a loop and sendData per message, and deInitSo on disconnect or after a failed config.
 */
package com.cyreria.operation.connect.velvotor.driver;

public interface SoClient {

    /**
     * Returns 0 on success; VelvotorClient treats any other value as a failure to open the device.
     */
    int initSo();

    //串口通信配置
    int config(int baudrate,//波特率
               int databits,//数据位
               int parity,//校验位
               int stopbits,//停止位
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

    /**
     * @param msg data to send
     * @return 0 on success
     */
    int sendData(byte[] msg);

    /**
     * receive data from serial port(to byte array)
     *
     * @param buffer to store recv
     * @param offset offset
     * @param len    length to read
     * @return the actual number of bytes read, code < 0 is error.
     */
    int rcvData(byte[] buffer, int offset, int len);

    /**
     * @return result code of the de-initialization
     */
    int deInitSo();
}
